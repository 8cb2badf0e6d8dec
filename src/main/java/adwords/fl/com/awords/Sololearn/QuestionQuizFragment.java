/*
 * Shows one quiz question inside a pager-hosted quiz, either as up to four shuffled
 * multiple-choice options or as a typed answer, grades the reply and slides up a result panel. The
 * question arrives as a parcel in the arguments, and each onResume re-shows it through
 * showQuestions, which picks the layout. Grading marks the question passed or failed and updates
 * the correct and incorrect counters in the shared SessionData. When those counters add up to the
 * total, Continue turns into Finish, and a perfect shortcut run raises the stored unlock counter.
 * An EventBus registration, held from attach to detach, applies font-size changes.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Entity.QuestionSolo;
import adwords.fl.com.awords.Fragment.BaseFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.AdView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Collections;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionQuizFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the question and onViewCreated reads it back.
     */
    public static final String ARG_QUESTION = "solo_question";

    private ScrollView llMC;
    private LinearLayout llTyping;

    private TextView tv_question;
    private QuestionSolo currentQuestion;
    private RadioGroup radioGroupAnswer;
    private AppCompatRadioButton answer1, answer2, answer3, answer4;
    private TextView tvSoloContinueBtn;

    private LinearLayout llQuestionSoloResult;
    private LinearLayout llSoloGoBack;
    private LinearLayout llSoloContinue;
    private LinearLayout llSoloTryAgain;
    private ImageView ivIconResult;
    private TextView tvResult;
    private TextView tvQuestionTyping;
    private MaterialEditText edQuestionTyping;
    private TextView btCheck;
    private TextWatcher typingWatcher;
    private LinearLayout llAdView;
    private AdView mAdView;

    /**
     * Fixed layout order answer1..answer4, used to enable and disable the buttons and to find the
     * checked button while grading; showMCQuestion shuffles its own local list, not this array.
     */
    RadioButton[] radioButtons;
    /**
     * Returns a new instance of this fragment for the given question.
     */
    public static QuestionQuizFragment newInstance(QuestionSolo question) {
        // The question travels in the arguments Bundle, which the framework restores when it
        // recreates the fragment, unlike a plain field.
        Bundle args = new Bundle();
        args.putParcelable(ARG_QUESTION, question);
        QuestionQuizFragment fragment = new QuestionQuizFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to re-create the fragment, so setup goes
     * through newInstance.
     */
    public QuestionQuizFragment() {
    }

    /**
     * Empty marker posted on the EventBus at the end of every graded answer.
     */
    public static class QuizAnswerEvent {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is inherited, not declared here, and every lookup in initView reads it, so it
        // must be set here before onViewCreated runs.
        rootView = inflater.inflate(R.layout.fragment_question_quiz, container, false);
        setHasOptionsMenu(false);
        Utils.setupBannerAds(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Holds only when the fragment was built through newInstance; the question is first drawn
        // in onResume, not here.
        currentQuestion = getArguments().getParcelable(ARG_QUESTION);
        // The views must be looked up before initEvent attaches listeners to them.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        llMC = (ScrollView) rootView.findViewById(R.id.ll_multiple_choice);
        llTyping = (LinearLayout) rootView.findViewById(R.id.ll_typing);

        tv_question = (TextView) rootView.findViewById(R.id.tv_question);
        tvSoloContinueBtn = (TextView) rootView.findViewById(R.id.tv_questionsolo_continue);
        radioGroupAnswer = (RadioGroup) rootView.findViewById(R.id.radioGroupAnswer);
        answer1 = (AppCompatRadioButton) rootView.findViewById(R.id.answer1);
        answer2 = (AppCompatRadioButton) rootView.findViewById(R.id.answer2);
        answer3 = (AppCompatRadioButton) rootView.findViewById(R.id.answer3);
        answer4 = (AppCompatRadioButton) rootView.findViewById(R.id.answer4);
        llQuestionSoloResult = (LinearLayout) rootView.findViewById(R.id.ll_question_solo_result);
        llSoloContinue = (LinearLayout) rootView.findViewById(R.id.ll_solo_continue);
        llSoloGoBack = (LinearLayout) rootView.findViewById(R.id.ll_solo_goback);
        llSoloTryAgain = (LinearLayout) rootView.findViewById(R.id.ll_solo_tryagain);
        ivIconResult = (ImageView) rootView.findViewById(R.id.iv_icon_result);
        tvResult = (TextView) rootView.findViewById(R.id.tv_result);
        radioButtons = new RadioButton[]{answer1, answer2, answer3, answer4};

        tvQuestionTyping = (TextView) rootView.findViewById(R.id.tv_question_typing);
        edQuestionTyping = (MaterialEditText) rootView.findViewById(R.id.ed_question_typing);
        btCheck = (TextView) rootView.findViewById(R.id.btn_solo_check);
        // The Check button starts disabled, and only the typing watcher enables it, once the input
        // length matches the answer length.
        btCheck.setEnabled(false);
    }

    private void initEvent() {
        // Try Again refocuses the input and re-runs showQuestions, which hides the result and
        // re-enables the inputs; a multiple-choice question is shuffled again.
        llSoloTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edQuestionTyping.requestFocus();
                showQuestions(currentQuestion);
            }
        });
        llSoloGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SoloQuizActivity)getActivity()).viewPagerMovePrevious();
            }
        });

        llSoloContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SoloQuizActivity)getActivity()).viewPagerMoveNext();
            }
        });
    }

    /**
     * A question whose answer index is -1 is a typed question. The result is hidden and the inputs
     * are enabled first, so a repeated showing starts clean.
     */
    private void showQuestions(QuestionSolo question) {
        llQuestionSoloResult.setVisibility(View.GONE);
        enableLayout();
        if (question.getAnswer() == -1) {
            showTypingLayout();
            showTypingQuestion(question);
        } else {
            showMCLayout();
            showMCQuestion(question);
        }
    }

    /**
     * The parameter hides the field of the same name, and every caller passes that field.
     */
    private void showMCQuestion(final QuestionSolo currentQuestion) {
        Spanned spQuestion;
        Spanned spO1;
        Spanned spO2;
        Spanned spO3;
        Spanned spO4;
        // From API 24, fromHtml needs a mode flag, and legacy mode keeps the older parsing;
        // earlier versions use the one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spQuestion = Html.fromHtml(currentQuestion.getQuestion(), Html.FROM_HTML_MODE_LEGACY);
            spO1 = Html.fromHtml(currentQuestion.getO1(), Html.FROM_HTML_MODE_LEGACY);
            spO2 = Html.fromHtml(currentQuestion.getO2(), Html.FROM_HTML_MODE_LEGACY);
            spO3 = Html.fromHtml(currentQuestion.getO3(), Html.FROM_HTML_MODE_LEGACY);
            spO4 = Html.fromHtml(currentQuestion.getO4(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spQuestion = Html.fromHtml(currentQuestion.getQuestion());
            spO1 = Html.fromHtml(currentQuestion.getO1());
            spO2 = Html.fromHtml(currentQuestion.getO2());
            spO3 = Html.fromHtml(currentQuestion.getO3());
            spO4 = Html.fromHtml(currentQuestion.getO4());
        }

        tv_question.setText(spQuestion);

        // This local list hides the field. After the shuffle, option O1 goes to whichever button
        // lands first, so a shuffle of [answer3, answer1, answer4, answer2] puts O1 on answer3 and
        // O2 on answer1.
        LinkedList<RadioButton> radioButtons = new LinkedList<>();
        radioButtons.add(answer1);
        radioButtons.add(answer2);
        radioButtons.add(answer3);
        radioButtons.add(answer4);

        Collections.shuffle(radioButtons);
        radioButtons.get(0).setText(spO1);
        radioButtons.get(1).setText(spO2);
        radioButtons.get(2).setText(spO3);
        radioButtons.get(3).setText(spO4);

        // Tags keep the raw option strings, and grading compares these tags, not the displayed
        // HTML text, with the answer text.
        radioButtons.get(0).setTag(currentQuestion.getO1());
        radioButtons.get(1).setTag(currentQuestion.getO2());
        radioButtons.get(2).setTag(currentQuestion.getO3());
        radioButtons.get(3).setTag(currentQuestion.getO4());

        // An option that Utils.isEmptyString reports as empty hides its button, so a question can
        // show fewer than four choices.
        if (Utils.isEmptyString(currentQuestion.getO1())) {
            radioButtons.get(0).setVisibility(View.GONE);
        } else {
            radioButtons.get(0).setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(currentQuestion.getO2())) {
            radioButtons.get(1).setVisibility(View.GONE);
        } else {
            radioButtons.get(1).setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(currentQuestion.getO3())) {
            radioButtons.get(2).setVisibility(View.GONE);
        } else {
            radioButtons.get(2).setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(currentQuestion.getO4())) {
            radioButtons.get(3).setVisibility(View.GONE);
        } else {
            radioButtons.get(3).setVisibility(View.VISIBLE);
        }

        // The selection is cleared before the new listener goes on. Position -1 matches no 1-based
        // slot, so all four buttons return to the default color.
        radioGroupAnswer.clearCheck();
        setAnswerTextColor(answer1, answer2, answer3, answer4, -1, R.color.answerText, R.color.answerTextSelected);
        radioGroupAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Highlighting follows layout position (answer1 is 1), not the shuffled order of
                // the options.
                if (answer1.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 1, R.color.answerText, R.color.answerTextSelected);
                } else if (answer2.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 2, R.color.answerText, R.color.answerTextSelected);
                } else if (answer3.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 3, R.color.answerText, R.color.answerTextSelected);
                } else {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 4, R.color.answerText, R.color.answerTextSelected);
                }

                // -1 means the selection was cleared, so nothing is graded.
                if (checkedId != -1) {
                    RadioButton[] radioButtons = QuestionQuizFragment.this.radioButtons;
                    for (int i = 0; i < radioButtons.length; i++) {
                        if (radioButtons[i].getId() == checkedId) {
                            // The match is case-insensitive: a tag of "True" passes an answer text
                            // of "TRUE".
                            if (currentQuestion.getAnswerText().toUpperCase()
                                    .equalsIgnoreCase(((String) radioButtons[i].getTag()).toUpperCase())) {
                                currentQuestion.setPassed(1);
                                showResultLayout(true);
                            } else {
                                // The question is marked failed and the result shown only if some
                                // button's tag equals the answer text; if no tag matches, the
                                // wrong pick leaves the screen unchanged.
                                for (int j = 0; j < radioButtons.length; j++) {
                                    if (currentQuestion.getAnswerText().toUpperCase().equalsIgnoreCase(((String) radioButtons[j].getTag()).toUpperCase())) {
                                        currentQuestion.setPassed(0);
                                        showResultLayout(false);
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    private void showTypingQuestion(final QuestionSolo currentQuestion) {
        Spanned spQuestion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spQuestion = Html.fromHtml(currentQuestion.getQuestion(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spQuestion = Html.fromHtml(currentQuestion.getQuestion());
        }

        tvQuestionTyping.setText(spQuestion);

        // For typed questions, O1 holds the expected answer. Its trimmed length sets the counter
        // limit: " print " gives "print", a limit of 5.
        edQuestionTyping.setMaxCharacters(currentQuestion.getO1().trim().length());
        // The watcher of an earlier showing is taken off, so each keystroke runs just one.
        edQuestionTyping.removeTextChangedListener(typingWatcher);
        edQuestionTyping.addTextChangedListener(typingWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The raw input length is checked against the trimmed answer length: with "print",
                // the fifth character hides the keyboard and enables Check, and a sixth disables
                // it again.
                if (s.length() == currentQuestion.getO1().trim().length()) {
                    hideKeyboard();
                    btCheck.setEnabled(true);
                } else {
                    btCheck.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Replaces any earlier Check listener. Both sides are trimmed and case is ignored, so
        // "Print " matches "print".
        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(edQuestionTyping.getText().toString().trim().equalsIgnoreCase(currentQuestion.getO1().trim())){
                    currentQuestion.setPassed(1);
                    showResultLayout(true);
                }else{
                    currentQuestion.setPassed(0);
                    showResultLayout(false);
                }
            }
        });
    }

    /**
     * Colors the answer at 1-based position selectedPosition with selectedColor and the others with defaultColor.
     */
    private void setAnswerTextColor(RadioButton view1, RadioButton view2, RadioButton view3, RadioButton view4, int selectedPosition, int defaultColor, int selectedColor) {
        // Argument order sets the positions: view1 is position 1 and view4 is position 4.
        RadioButton[] arrRadioButton = new RadioButton[]{view1, view2, view3, view4};
        for (int i = 0; i < arrRadioButton.length; i++) {
            if (selectedPosition == (i + 1)) {
                arrRadioButton[i].setTextColor(ContextCompat.getColor(getActivity(), selectedColor));
            } else {
                arrRadioButton[i].setTextColor(ContextCompat.getColor(getActivity(), defaultColor));
            }
        }
    }

    /**
     * @param isCorrect whether the given answer was correct
     */
    private void showResultLayout(boolean isCorrect) {

        // Detaching the listener first stops later check changes from grading again and counting
        // the question twice.
        radioGroupAnswer.setOnCheckedChangeListener(null);
        // Locks every input, Check included, so only one answer is graded per showing.
        disableLayout();

        if (isCorrect) {

            Utils.logEvent("AnswerCorrect");
            // These counters live in the shared SessionData, and the completion check below
            // compares their sum with soloTotalQuestion.
            SessionData.getInstance().soloCorrectAnswers++;
            tvResult.setText(R.string.solo_question_correct);
            llQuestionSoloResult.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.soloCorrect));
            ivIconResult.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct_white));
            llSoloGoBack.setVisibility(View.GONE);
            llSoloTryAgain.setVisibility(View.GONE);
            llSoloContinue.setVisibility(View.VISIBLE);

        } else {

            Utils.logEvent("AnswerIncorrect");
            SessionData.getInstance().soloInCorrectAnswers++;

            tvResult.setText(R.string.solo_question_incorrect);
            llQuestionSoloResult.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.soloInCorrect));
            ivIconResult.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_incorrect_white));
            llSoloGoBack.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_solo_result_incorrect));
            llSoloTryAgain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_solo_result_incorrect));
            // In both branches only Continue is shown; Go Back and Try Again stay hidden.
            llSoloGoBack.setVisibility(View.GONE);
            llSoloTryAgain.setVisibility(View.GONE);
            llSoloContinue.setVisibility(View.VISIBLE);

            llSoloContinue.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.soloInCorrect));
        }

        // The parent's height is read once here, while the panel's own height is read on each
        // spring update.
        final int viewHeight = ((FrameLayout) llQuestionSoloResult.getParent()).getHeight();
        SpringSystem mSpringSystem = SpringSystem.create();
        Spring mSpring = mSpringSystem.createSpring();
        // Example: with a 1000px parent and a 300px panel, spring value 0 puts the panel's top at
        // 1000 (off the bottom), 0.5 at 850, and 1 at 700, which aligns its bottom with the
        // parent.
        mSpring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                // Slides the result panel up from the bottom of its parent as the spring goes from 0 to 1.
                float downScale = (float) spring.getCurrentValue();
                float startValue = viewHeight - (llQuestionSoloResult.getHeight() * downScale);
                llQuestionSoloResult.setY(startValue);
            }
        });
        // Clamping stops the spring at its end value instead of letting it pass 1, so the panel
        // never rises above its resting place.
        mSpring.setOvershootClampingEnabled(true);
        // A new spring starts at 0, so setting the end value to 1 starts the slide-in.
        mSpring.setEndValue(1f);
        llQuestionSoloResult.setVisibility(View.VISIBLE);

        // Completion is reached when the graded count equals the total: with 5 questions, 3
        // correct and 2 incorrect make 5.
        if (SessionData.getInstance().soloCorrectAnswers + SessionData.getInstance().soloInCorrectAnswers == SessionData.getInstance().soloTotalQuestion) {

            if(SessionData.getInstance().isTakingShortcutSection){
                Utils.logEvent("SHORTCUT_Finish", "" + SessionData.getInstance().soloCorrectAnswers);
            }else {
                // A total equal to Constant.GUIDE_QUIZ_NO is logged as the quiz finish, and any
                // other total as the final finish.
                if (SessionData.getInstance().soloTotalQuestion == Constant.GUIDE_QUIZ_NO) {
                    Utils.logEvent("QUIZ_Finish", ""+SessionData.getInstance().soloCorrectAnswers);
                } else {
                    Utils.logEvent("FINAL_Finish", ""+SessionData.getInstance().soloCorrectAnswers);
                }
            }

            tvSoloContinueBtn.setText(R.string.finish);
            // On the last question, this replaces the pager-advance listener from initEvent:
            // Finish posts the interstitial-ad event instead.
            llSoloContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new Utils.ShowInterAdsEvent());
                }
            });

            // Sections unlock only after a shortcut run with every question correct.
            if(SessionData.getInstance().isTakingShortcutSection &&
                    SessionData.getInstance().soloCorrectAnswers == SessionData.getInstance().soloTotalQuestion){
                Toast.makeText(getActivity(), "Sections unlocked!", Toast.LENGTH_SHORT).show();
                SoloQuizActivity soloQuizActivity = (SoloQuizActivity) getActivity();
                int totalSection;
                try {
                    // If reading the section list throws, the total falls back to 0, and 0 never
                    // exceeds the stored count plus one, so nothing is saved.
                    totalSection = soloQuizActivity.getSectionIdsList().size();
                } catch (Exception exp){
                    totalSection = 0;
                    exp.printStackTrace();

                }

                // The count is saved only when the total exceeds the stored value plus one: stored
                // 2 and total 5 gives 5 > 3, so 5 is saved; stored 4 and total 5 gives 5 > 5, so
                // nothing changes. A missing value reads as 0.
                if(totalSection > Utils.getInstance().readFromPreferencesInt(getActivity(),
                        "pref_section_unlocked_counter",0) +1){
                    Utils.getInstance().saveToPreferences(getActivity(),
                            "pref_section_unlocked_counter", totalSection);
                }
            }
        }

        // Posted after every graded answer, whether or not it is the last one.
        EventBus.getDefault().post(new QuizAnswerEvent());
    }

    private void disableLayout() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setEnabled(false);
        }
        edQuestionTyping.setEnabled(false);
        btCheck.setEnabled(false);
    }

    /**
     * Check is left disabled here; only the typing watcher turns it on.
     */
    private void enableLayout() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setEnabled(true);
        }
        edQuestionTyping.setEnabled(true);
    }

    /**
     * Runs on the main thread, so the text sizes can be changed directly; only FONT_SIZE events
     * act.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventContainer event) {
        if (event.getEventType() == EventContainer.EventType.FONT_SIZE) {
            changeTextSize();
        }
    }

    /**
     * Change text sizes of widgets and EditText
     */
    private void changeTextSize() {
        // Every size comes from SessionData.originTextSize in sp, so all the fragments share one
        // setting.
        tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);

        answer1.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
        answer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
        answer3.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
        answer4.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);

        tvQuestionTyping.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering on attach and unregistering on detach keeps exactly one EventBus
        // registration per attachment; EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The question is re-shown on every resume, which re-enables the inputs and reshuffles the
        // options, and the current font size is applied again.
        showQuestions(currentQuestion);
        changeTextSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any result and unlocks the inputs, so the next onResume starts from a clean state.
        llQuestionSoloResult.setVisibility(View.GONE);
        enableLayout();
    }

    /**
     * Opens the home activity in a new, cleared task.
     */
    private void gotoHomeActivity() {
        // NEW_TASK together with CLEAR_TASK clears the back stack, leaving the home activity as
        // the only screen.
        Intent intent = new Intent(getActivity(), SololearnHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Multiple choice question layout Visibility.
     */
    private void showMCLayout() {
        // Exactly one of the two answer layouts is visible at a time.
        llMC.setVisibility(View.VISIBLE);
        llTyping.setVisibility(View.GONE);
    }

    /**
     * Type the answer question layout Visibility.
     */
    private void showTypingLayout() {
        llMC.setVisibility(View.GONE);
        llTyping.setVisibility(View.VISIBLE);
    }

    private void initData() {
    }

    private void hideKeyboard() {
        // The input's window token tells the input method service which window's keyboard to
        // close.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edQuestionTyping.getWindowToken(), 0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the views exist, so the input is null-checked before it takes
        // focus.
        if (isVisibleToUser) {
            if (edQuestionTyping != null) {
                edQuestionTyping.requestFocus();
            }
        }
    }
}
