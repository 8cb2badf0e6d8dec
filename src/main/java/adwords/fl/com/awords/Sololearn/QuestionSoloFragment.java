/*
 * Shows one quiz question on a page of a pager hosted by SolorlearnActivity. The question is shown
 * either as up to four shuffled radio options or as a typed answer, depending on whether
 * getAnswer() returns -1. newInstance stores the arguments, and onViewCreated reads them and wires
 * the views. onResume rebuilds the question every time and sets the lock overlay from the
 * activity's progress list. A radio pick or a Check click grades the answer, marks the question
 * passed or failed, and slides up a result panel with a spring; a correct answer also updates the
 * session counter, the database and the activity's progress so the next page unlocks. EventBus
 * delivers font-size and reload events between onAttach and onDetach.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Entity.QuestionSolo;
import adwords.fl.com.awords.Fragment.BaseFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.content.Intent;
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

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.google.android.gms.ads.AdView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuestionSoloFragment extends BaseFragment {
    /**
     * Bundle keys for the question and the page index. The section index is stored under a literal
     * key that onViewCreated reads back with the same literal, so both places must change
     * together.
     */
    public static final String ARG_QUESTION = "solo_question";
    public static final String ARG_POSITION = "solo_position";
    private QuestionSolo currentQuestion;
    private TextView tv_question;

    /**
     * Index of this page in the activity's progress list; it decides the lock state, which page
     * gets unlocked next and whether this is the last question.
     */
    private int position;
    /**
     * Compared with the stored unlocked-section counter when the last question's Finish is
     * clicked.
     */
    private int sectionPosition;

    private TextView tvSoloContinueBtn;

    private LinearLayout llAdView;
    private AdView mAdView;
    private FrameLayout flLock;

    private AppCompatRadioButton answer1;
    private AppCompatRadioButton answer2;
    private AppCompatRadioButton answer3;
    private AppCompatRadioButton answer4;
    private RadioGroup radioGroupAnswer;

    // typing layout
    private TextView tvQuestionTyping;
    private MaterialEditText edQuestionTyping;
    private TextView btCheck;
    /**
     * Kept so the next showTypingQuestion can remove this watcher before adding a fresh one.
     */
    private TextWatcher typingWatcher;
    /**
     * Fixed order answer1..answer4, unlike the shuffled list in showMCQuestion; grading finds the
     * checked button here by view id, and enableLayout and disableLayout loop over it.
     */
    RadioButton[] radioButtons;
    private ScrollView llMC;
    private LinearLayout llTyping;

    private LinearLayout llQuestionSoloResult;
    private LinearLayout llSoloTryAgain;
    private LinearLayout llSoloGoBack;
    private LinearLayout llSoloContinue;
    private ImageView ivIconResult;
    private TextView tvResult;

    /**
     * The values go into the arguments Bundle rather than fields, so they are still there when the
     * system recreates the fragment; the question must therefore be Parcelable.
     */
    public static QuestionSoloFragment newInstance(int position, QuestionSolo tbQuestion, int sectionPosition) {
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt("extra_section_pos", sectionPosition);
        args.putParcelable(ARG_QUESTION, tbQuestion);
        QuestionSoloFragment fragment = new QuestionSoloFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in rootView, which initView searches for every widget.
        rootView = inflater.inflate(R.layout.fragment_question_solo, container, false);
        setHasOptionsMenu(false);
        Utils.setupBannerAds(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The question is only read and wired here; it is first drawn in onResume. initView must
        // run before initEvent because the listeners go on views that initView finds.
        currentQuestion = getArguments().getParcelable(ARG_QUESTION);
        position = getArguments().getInt(ARG_POSITION);
        sectionPosition = getArguments().getInt("extra_section_pos");
        initView();
        initEvent();
        initData();
    }

    private void initData() {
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

        // Built only after the four buttons are found, so the array holds the real views.
        radioButtons = new RadioButton[]{answer1, answer2, answer3, answer4};

        // Type the question
        tvQuestionTyping = (TextView) rootView.findViewById(R.id.tv_question_typing);
        edQuestionTyping = (MaterialEditText) rootView.findViewById(R.id.ed_question_typing);
        btCheck = (TextView) rootView.findViewById(R.id.btn_solo_check);
        // disable button
        btCheck.setEnabled(false);

        // Overlay shown or hidden by showLockLayout according to the activity's progress entry for
        // this page.
        flLock = (FrameLayout) rootView.findViewById(R.id.fl_lock);
    }

    private void initEvent() {
        llSoloTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilding the question hides the result panel and re-enables the inputs; for
                // multiple choice it also reshuffles the options and clears the pick.
                edQuestionTyping.requestFocus();
                showQuestions(currentQuestion);
            }
        });

        // Go back and Continue only ask the activity to move the pager; on the last page
        // showResultLayout later replaces Continue's listener with the Finish action.
        llSoloGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SolorlearnActivity) getActivity()).viewPagerMovePrevious();
            }
        });

        llSoloContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SolorlearnActivity) getActivity()).viewPagerMoveNext();
            }
        });
    }

    /**
     * The result panel is hidden and the inputs re-enabled first, so a previous result never stays
     * on screen. A getAnswer() of -1 selects the typing layout and any other value selects
     * multiple choice; grading itself compares answer texts, not this number.
     */
    private void showQuestions(QuestionSolo currentQuestion) {
        llQuestionSoloResult.setVisibility(View.GONE);
        enableLayout();
        // Show layout
        if (currentQuestion.getAnswer() == -1) {
            // Show typing layout
            showTypingLayout();
            // show data
            showTypingQuestion(currentQuestion);
        } else {
            // show multiple choice layout
            showMCLayout();
            // show data
            showMCQuestion(currentQuestion);
        }
    }

    private void showMCQuestion(final QuestionSolo currentQuestion) {
        Spanned spQuestion = null;
        Spanned spO1 = null;
        Spanned spO2 = null;
        Spanned spO3 = null;
        Spanned spO4 = null;

        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists only from API 24 (N), so
        // older devices use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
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

        // The buttons are shuffled, not the options: O1..O4 always go to list slots 0..3, so each
        // option lands on a random button. For example, if the shuffle gives [answer3, answer1,
        // answer4, answer2], O1 is shown on answer3 and O4 on answer2.
        List<RadioButton> list = new LinkedList<>();
        list.add(answer1);
        list.add(answer2);
        list.add(answer3);
        list.add(answer4);

        Collections.shuffle(list);

        list.get(0).setText(spO1);
        list.get(1).setText(spO2);
        list.get(2).setText(spO3);
        list.get(3).setText(spO4);

        // Each tag holds the raw option string, not the parsed Spanned shown on screen, and the
        // grading listener compares this tag with getAnswerText().
        list.get(0).setTag(currentQuestion.getO1());
        list.get(1).setTag(currentQuestion.getO2());
        list.get(2).setTag(currentQuestion.getO3());
        list.get(3).setTag(currentQuestion.getO4());

        // An empty option hides its button, so a question can have fewer than four choices. Every
        // button is set to VISIBLE or GONE explicitly because the same buttons are reused on each
        // showing.
        if (Utils.isEmptyString(currentQuestion.getO1())) {
            list.get(0).setVisibility(View.GONE);
        } else {
            list.get(0).setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(currentQuestion.getO2())) {
            list.get(1).setVisibility(View.GONE);
        } else {
            list.get(1).setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(currentQuestion.getO3())) {
            list.get(2).setVisibility(View.GONE);
        } else {
            list.get(2).setVisibility(View.VISIBLE);
        }

        if (Utils.isEmptyString(currentQuestion.getO4())) {
            list.get(3).setVisibility(View.GONE);
        } else {
            list.get(3).setVisibility(View.VISIBLE);
        }


        // The text colours are reset to default only after clearCheck, so no highlight from an
        // earlier pick remains; a clickPos of -1 highlights no button.
        radioGroupAnswer.clearCheck();
        setAnswerTextColor(answer1, answer2, answer3, answer4, -1, R.color.answerText, R.color.answerTextSelected);
        radioGroupAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // change color when select option
                if (answer1.getId() == checkedId) {
                    // Highlighting goes by fixed button identity (answer1 is 1 … answer4 is 4),
                    // not by shuffled slot, so the colour follows the button the user actually
                    // touched.
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 1, R.color.answerText, R.color.answerTextSelected);
                } else if (answer2.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 2, R.color.answerText, R.color.answerTextSelected);
                } else if (answer3.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 3, R.color.answerText, R.color.answerTextSelected);
                } else {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 4, R.color.answerText, R.color.answerTextSelected);
                }
                // check answered correct
                // Compare the tag of the checked option with the answer text
                if (checkedId != -1) {
                    // Looks up the checked button in radioButtons by id and compares its tag with
                    // getAnswerText() ignoring case; for example, an answer text of "int" matches
                    // a tag of "INT". A wrong pick is graded only if some tag equals the answer
                    // text; if none does, nothing happens and the question stays open. Each graded
                    // path returns at once.
                    for (int i = 0; i < radioButtons.length; i++) {
                        if (radioButtons[i].getId() == checkedId) {
                            // Compare both
                            if (currentQuestion.getAnswerText().toUpperCase().equalsIgnoreCase(((String) radioButtons[i].getTag()).toUpperCase())) {
                                // Correct
                                currentQuestion.setPassed(1);
                                // showResultLayout detaches this listener before changing
                                // anything, so the disabled buttons cannot trigger another
                                // grading.
                                showResultLayout(true);
                                return;
                            } else {
                                // Wrong
                                for (int j = 0; j < radioButtons.length; j++) {
                                    if (currentQuestion.getAnswerText().toUpperCase().equalsIgnoreCase(((String) radioButtons[j].getTag()).toUpperCase())) {
                                        currentQuestion.setPassed(0);
                                        showResultLayout(false);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * For typed questions the expected answer is O1, trimmed. Its length becomes the field's
     * character limit, so the counter matches the answer.
     */
    private void showTypingQuestion(final QuestionSolo currentQuestion) {
        Spanned spQuestion = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            spQuestion = Html.fromHtml(currentQuestion.getQuestion(), Html.FROM_HTML_MODE_LEGACY);
        } else {
            spQuestion = Html.fromHtml(currentQuestion.getQuestion());
        }
        tvQuestionTyping.setText(spQuestion);
        edQuestionTyping.setMaxCharacters(currentQuestion.getO1().trim().length());

        // The watcher of an earlier showing is taken off, so each keystroke runs just one.
        edQuestionTyping.removeTextChangedListener(typingWatcher);
        // The assignment inside the call keeps the new watcher in typingWatcher, where the next
        // showing removes it.
        edQuestionTyping.addTextChangedListener(typingWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Untrimmed input is counted against the trimmed answer. For example, with O1 of "
                // main " the target is 4, so "main" enables Check and hides the keyboard, while
                // "mai" or "main " (5 characters) keeps it disabled.
                if (s.length() == currentQuestion.getO1().trim().length()) {
                    // hide the keyboard
                    hideKeyboard();
                    // enable the button
                    btCheck.setEnabled(true);
                } else {
                    // disable the button
                    btCheck.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // setOnClickListener keeps a single listener, so each showing replaces the previous one.
        // The click compares the trimmed input with the trimmed O1, ignoring case.
        btCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (edQuestionTyping.getText().toString().trim().equalsIgnoreCase(currentQuestion.getO1().trim())) {
                    // Correct
                    currentQuestion.setPassed(1);
                    showResultLayout(true);
                } else {
                    // Wrong
                    currentQuestion.setPassed(0);
                    showResultLayout(false);
                }
            }
        });
    }

    public void showLockLayout(boolean isShow) {
        if (isShow) {
            flLock.setVisibility(View.VISIBLE);
        } else {
            flLock.setVisibility(View.GONE);
        }
    }

    // clickPos: begins from 1, -1 for none selected
    private void setAnswerTextColor(RadioButton answer1View, RadioButton answer2View, RadioButton answer3View, RadioButton answer4View, int clickPos, int defaultColor, int colorSelected) {
        RadioButton[] arrayRBtn = new RadioButton[]{answer1View, answer2View, answer3View, answer4View};
        for (int i = 0; i < arrayRBtn.length; i++) {
            // click position
            if (clickPos == (i + 1)) {
                arrayRBtn[i].setTextColor(ContextCompat.getColor(getActivity(), colorSelected));
            } else {
                // change color all to default
                arrayRBtn[i].setTextColor(ContextCompat.getColor(getActivity(), defaultColor));
            }
        }
    }

    // this method will show result
    private void showResultLayout(boolean isCorrect) {
        // Update question is done
        radioGroupAnswer.setOnCheckedChangeListener(null);
        // The inputs stay disabled while the result is shown, until showQuestions or onPause calls
        // enableLayout.
        disableLayout();

        if (isCorrect) {
            // Correct branch: adds one to the shared session counter, shows only Continue, saves
            // the passed state through updatePassedQuestion and updates the activity's progress.
            Utils.logEvent("AnswerCorrect");
            // increase solo correct answer counter
            SessionData.getInstance().soloCorrectAnswers++;
            tvResult.setText(R.string.solo_question_correct);
            llQuestionSoloResult.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.soloCorrect));
            ivIconResult.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_correct_white));

            llSoloGoBack.setVisibility(View.GONE);
            llSoloTryAgain.setVisibility(View.GONE);
            llSoloContinue.setVisibility(View.VISIBLE);

            // Store the passed state in the database
            TextBookDBHelper.getInstance(getActivity()).updatePassedQuestion(currentQuestion.getId(), true);
            SolorlearnActivity activity = (SolorlearnActivity) getActivity();
            // Marks this page as done, then sets the next page's progress entry to 1 unless this
            // is the last page. onResume and RELOAD_FRAGMENT read that entry to hide the lock;
            // with five pages, positions 0..3 unlock position + 1 and position 4 unlocks nothing.
            activity.updateProgressStateList(position, 1);

            // Set progress list position + 1
            if (position < activity.getProgressListSize() - 1) // if 4, only to 3
                activity.setProgressListAtPos(position + 1, 1);
            // update section questionNoPassed
            activity.updateSectionQuestionNoPassed(currentQuestion.getId());
        } else {
            Utils.logEvent("AnswerIncorrect");
            tvResult.setText(R.string.solo_question_incorrect);
            llQuestionSoloResult.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.soloInCorrect));
            ivIconResult.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_incorrect_white));

            // Wrong branch: shows Go back and Try again with the incorrect-style background and
            // hides Continue.
            llSoloGoBack.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_solo_result_incorrect));
            llSoloTryAgain.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.selector_solo_result_incorrect));
            llSoloGoBack.setVisibility(View.VISIBLE);
            llSoloTryAgain.setVisibility(View.VISIBLE);
            llSoloContinue.setVisibility(View.GONE);
        }

        // The parent frame's height is read once; each spring update places the panel at
        // viewHeight minus its height times the spring value. For example, with a parent of 1000
        // px, a panel of 200 px and a value of 0.5, y is 900; at 1 the panel's bottom meets the
        // parent's bottom.
        final int viewHeight = ((FrameLayout) llQuestionSoloResult.getParent()).getHeight();

        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.addListener(new SimpleSpringListener() {

            @Override
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                float value = (float) spring.getCurrentValue();
                float y = viewHeight - llQuestionSoloResult.getHeight() * value;
                llQuestionSoloResult.setY(y);
            }
        });
        // Clamping stops the spring at the end value of 1 instead of bouncing past it, so the
        // panel never rises above its resting place.
        spring.setOvershootClampingEnabled(true);
        spring.setEndValue(1);
        llQuestionSoloResult.setVisibility(View.VISIBLE);

        // register event, if last question
        SolorlearnActivity activity = (SolorlearnActivity) getActivity();
        // On the last page Continue becomes Finish and its pager listener is replaced. The click
        // posts an interstitial-ad event and raises the unlocked-section counter only when this
        // section's index equals the stored counter, which defaults to 0. For example, with a
        // counter of 2, finishing section 2 raises it, while replaying section 1 leaves it
        // unchanged.
        if (position == (activity.getProgressListSize() - 1)) {
            tvSoloContinueBtn.setText(R.string.finish);
            llSoloContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.logEvent("FinishSection");
                    EventBus.getDefault().post(new Utils.ShowInterAdsEvent());

                    int soloUnlockedCounter = Utils.getInstance().readFromPreferencesInt(getActivity(), "pref_section_unlocked_counter", 0);
                    if (sectionPosition == soloUnlockedCounter) {
                        Utils.incrementUnlockedSectionCounter(getActivity());
                    }
                }
            });
        }

    }

    /**
     * Disables every option and the text field; btCheck is not touched here.
     */
    private void disableLayout() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setEnabled(false);
        }
        edQuestionTyping.setEnabled(false);
    }

    private void enableLayout() {
        for (RadioButton radioButton : radioButtons) {
            radioButton.setEnabled(true);
        }
        edQuestionTyping.setEnabled(true);
    }

    /**
     * Runs on the main thread because both branches touch views. FONT_SIZE reapplies the session
     * text size. RELOAD_FRAGMENT re-reads this page's progress entry: 1 hides the lock, and any
     * other value shows it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventContainer e) {
        if (e.getEventType() == EventContainer.EventType.FONT_SIZE) {
            changeTextSize();
        } else if (e.getEventType() == EventContainer.EventType.RELOAD_FRAGMENT) {
            if (((SolorlearnActivity) getActivity()).getProgressListAtPos(position) == 1) {
                showLockLayout(false);
            } else {
                showLockLayout(true);
            }
        }
    }

    /**
     * Sets the question and option texts in sp from the shared session value. onResume calls it
     * too, so a size change made while the page was paused still takes effect.
     */
    private void changeTextSize() {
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
        // Registering here and unregistering in onDetach keeps delivery to the time the fragment
        // is attached; EventBus holds registered subscribers until they are unregistered.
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
        // The lock is set first, then the question is rebuilt with a new shuffle and a cleared
        // answer, then the text size is applied; any answer shown before the pause is therefore
        // reset.
        if (((SolorlearnActivity) getActivity()).getProgressListAtPos(position) == 1) {
            showLockLayout(false);
        } else {
            showLockLayout(true);
        }
        showQuestions(currentQuestion);
        changeTextSize();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page hides the result and re-enables the inputs, so the page does not come
        // back showing a graded state.
        llQuestionSoloResult.setVisibility(View.GONE);
        enableLayout();
    }

    private void gotoHomeActivity() {
        Intent i = new Intent(getActivity(), SololearnHomeActivity.class);
        // These flags clear the current task, so the home activity becomes the only one in it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    ////////////////// MC LAYOUT ///////////////////////
    private void showMCLayout() {
        llMC.setVisibility(View.VISIBLE);
        llTyping.setVisibility(View.GONE);
    }

    ////////////////// TYPING LAYOUT ///////////////////
    private void showTypingLayout() {
        llMC.setVisibility(View.GONE);
        llTyping.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the text field's window token. Any exception, such as getActivity() returning null
     * while detached, is caught and printed rather than thrown.
     */
    private void hideKeyboard() {
        try {
            if (edQuestionTyping != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edQuestionTyping.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when this page becomes the current one or stops being it. A visible page focuses the
     * field; otherwise the keyboard is hidden. Before the view exists, edQuestionTyping is null,
     * so the else branch runs and hideKeyboard's null check skips the work.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && edQuestionTyping != null) {
            edQuestionTyping.requestFocus();
        } else {
            hideKeyboard();
        }
    }
}
