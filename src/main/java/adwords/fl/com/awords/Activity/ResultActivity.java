/*
 * Shows one of two screens in a single layout: a settings screen that chooses the question types
 * and game mode for a set, or a score screen after a game or exam. Which screen appears is decided
 * in initData from intent extras; the score screen hides the settings block and reads the finished
 * questions from the shared SessionData singleton. The settings checkboxes, switches and radio
 * buttons are loaded from SessionData in initView and written back to it by the listeners in
 * initEvent, so other activities see the choices. Leaving the screen may first show an
 * interstitial ad, and navigation then completes either at once or through an EventBus
 * AdsClosedEvent.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Adapter.QuestionAdapter;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.ExamDBHelper;
import adwords.fl.com.awords.view.QuestionRecycleView;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResultActivity extends BaseActivity {
    /**
     * Intent extra keys used by startLearningPreviewActivity and read in initData; the set index
     * is also forwarded to LearnActivity.
     */
    public static String EXTRA_PREVIEW_SET_INDEX = "EXTRA_PREVIEW_SET_INDEX";
    public static String EXTRA_PREVIEW_DISPLAY_SCORE = "EXTRA_PREVIEW_DISPLAY_SCORE";
    public static String EXTRA_PREVIEW_FROM_GAME = "EXTRA_PREVIEW_FROM_GAME";
    public static String EXTRA_PREVIEW_CORRECT_ANSWER = "EXTRA_EXAM_PERCENT";

    private LinearLayout ll_back;


    private TextView tvPracticeTestTitle;
    private QuestionAdapter questionAdapter;
    private QuestionRecycleView rvQuestions;

    private ArrayList<Question> listQuestions;

    private Button btnStartTest;
    private InterstitialAd mInterstitialAd;
    private SeekArc scoreSeekArc;
    private RelativeLayout rlScore;
    private TextView tvScore;
    private TextView tvScoreDetail;
    /**
     * Score as a whole percent, kept in a field so the score arc can be reset to it after the user
     * drags it.
     */
    private int percentFinished;
    /**
     * True for the score screen and false for the settings screen; it selects the start button's
     * action in initEvent.
     */
    private boolean isDisplayingScore = false;
    /**
     * True when the score follows an exam; it picks the button label, the exam record insert and
     * the home activity goBackToActivity opens.
     */
    private boolean isDisplayingFromExam = false;
    private LinearLayout llSetSetting;
    private LinearLayout llLearnTypes;
    private CheckBox cbMultipleChoice;
    private CheckBox cbTrueFalse;
    private SwitchCompat swStartwDefinition;
    private SwitchCompat swInstantFeedback;
    private SwitchCompat swShowImage;
    private RelativeLayout rlStartWithDef;
    /**
     * Game-mode radio buttons in a fixed order: 0 card, 1 true/false, 2 multiple choice, 3
     * matching. The index is stored as SessionData.rbSelectedPosition, and 3 starts the matching
     * game.
     */
    private AppCompatRadioButton[] arrRbType;
    private AppCompatRadioButton rbTypeCard;
    private AppCompatRadioButton rbTypeTF;
    private AppCompatRadioButton rbTypeMC;
    private AppCompatRadioButton rbTypeMatch;
    private RelativeLayout rlTypeCard;
    private RelativeLayout rlTypeTF;
    private RelativeLayout rlTypeMC;
    private RelativeLayout rlTypeMatch;
    private RelativeLayout rlShowImage;
    private int setIndex;
    private int correctAnswer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_setting);
        // The interstitial is prepared when the activity is created so it can be shown later by
        // clickBackHandler or the start button.
        mInterstitialAd = Utils.setupInterAds(this);
    }


    @Override
    protected void initView() {
        super.initView();
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btnStartTest = (Button) findViewById(R.id.btnStartTest);

        tvPracticeTestTitle = (TextView) findViewById(R.id.tvSetNumber);
        rvQuestions = (QuestionRecycleView) findViewById(R.id.rvQuestions);
        // Nested scrolling is turned off so the list scrolls together with the surrounding layout,
        // and a divider is drawn under each row.
        rvQuestions.setLayoutManager(new LinearLayoutManager(this));
        rvQuestions.setNestedScrollingEnabled(false);
        rvQuestions.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));

        scoreSeekArc = (SeekArc) findViewById(R.id.score_seek_arc);
        rlScore = (RelativeLayout) findViewById(R.id.rl_score);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvScoreDetail = (TextView) findViewById(R.id.tvScoreDetail);

        llSetSetting = (LinearLayout) findViewById(R.id.ll_set_setting);
        llLearnTypes = (LinearLayout) findViewById(R.id.ll_learn_types);
        cbMultipleChoice = (CheckBox) findViewById(R.id.cbMultipleChoice);
        cbTrueFalse = (CheckBox) findViewById(R.id.cbTrueFalse);
        cbMultipleChoice.setChecked(SessionData.getInstance().isEnableMultipleChoice());
        cbTrueFalse.setChecked(SessionData.getInstance().isEnableTrueFalse());
        swStartwDefinition = (SwitchCompat) findViewById(R.id.swStartwDefinition);
        swStartwDefinition.setChecked(SessionData.getInstance().isStartWithDefinition());
        swInstantFeedback = (SwitchCompat) findViewById(R.id.swInstantFeedback);
        swInstantFeedback.setChecked(SessionData.getInstance().isInstantFeedBack());
        swShowImage = (SwitchCompat) findViewById(R.id.swShowImage);
        swShowImage.setChecked(SessionData.getInstance().isShowImage());
        rlShowImage = (RelativeLayout) findViewById(R.id.rl_show_image);
        rlStartWithDef = (RelativeLayout) findViewById(R.id.rl_start_with_def);
        // The start-with-definition option only applies to flashcards; for other content the row
        // is hidden and the setting is forced to false, so a stale true value cannot carry over.
        if (SessionData.getInstance().isLearningFlashcard) {
            rlStartWithDef.setVisibility(View.VISIBLE);
        } else {
            rlStartWithDef.setVisibility(View.GONE);
            SessionData.getInstance().setStartWithDefinition(false);
        }
        rbTypeCard = (AppCompatRadioButton) findViewById(R.id.rbTypeCard);
        rbTypeTF = (AppCompatRadioButton) findViewById(R.id.rbTypeTF);
        rbTypeMC = (AppCompatRadioButton) findViewById(R.id.rbTypeMC);
        rbTypeMatch = (AppCompatRadioButton) findViewById(R.id.rbTypeMatching);
        arrRbType = new AppCompatRadioButton[] {rbTypeCard, rbTypeTF, rbTypeMC, rbTypeMatch};
        // Restores the mode chosen last time, so exactly one radio button is checked when the
        // screen opens.
        selectRbType(SessionData.getInstance().rbSelectedPosition);

        rlTypeCard = (RelativeLayout) findViewById(R.id.rlTypeCard);
        rlTypeTF = (RelativeLayout) findViewById(R.id.rlTypeTF);
        rlTypeMC = (RelativeLayout) findViewById(R.id.rlTypeMC);
        rlTypeMatch = (RelativeLayout) findViewById(R.id.rlTypeMatching);
        if (SessionData.getInstance().isLearningFlashcard) {
            rlTypeCard.setVisibility(View.VISIBLE);
            rlTypeMatch.setVisibility(View.VISIBLE);
        } else {
            rlTypeCard.setVisibility(View.VISIBLE);
            rlTypeMatch.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBackHandler();
            }
        });

        btnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Score screen after an exam: the ad-then-home path, the same as back. Score
                // screen otherwise: just close. Settings screen: start the chosen game.
                if (isDisplayingScore) {
                    if (isDisplayingFromExam) {
                        if(SessionData.getInstance().isDisplayingMyAds) {
                            // The house ad is used once: the flag is cleared whether or not the ad
                            // showed. When an ad is shown, navigation waits for onMessageEvent.
                            if (!Utils.showMyInterAds(ResultActivity.this)) {
                                goBackToActivity();
                            }
                            SessionData.getInstance().isDisplayingMyAds = false;
                        } else {
                            if (!Utils.showInterAds(mInterstitialAd)) {
                                goBackToActivity();
                            }
                        }
                    } else {
                        finish();
                    }
                } else {
                    if (SessionData.getInstance().rbSelectedPosition == Constant.TYPE_MATCH) { //  Match type => Start MatchingGame
                        Intent intent = new Intent(ResultActivity.this, MatchingGameActivity.class);
                        intent.putExtra(MatchingGameActivity.EXTRA_PLAY_FROM_SET, true);
                        startActivity(intent);
                    } else {    //  Start Learn Game
                        Intent intent = new Intent(ResultActivity.this, LearnActivity.class);
                        // Every mode other than matching uses LearnActivity, and the set index is
                        // passed on under this activity's own extra key.
                        intent.putExtra(LearnActivity.EXTRA_USING_SET_PURPOSE, (Config.USING_SET_PURPOSE.LEARNING));
                        intent.putExtra(ResultActivity.EXTRA_PREVIEW_SET_INDEX, setIndex);
                        startActivity(intent);
                    }
                }
            }
        });

        cbMultipleChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionData.getInstance().setEnableMultipleChoice(b);
                // At least one question type must stay selected; with both boxes unchecked the
                // start button is disabled and dimmed to half opacity.
                if (getNumberOfCheckedCheckbox() == 0) {
                    btnStartTest.setEnabled(false);
                    btnStartTest.setAlpha(0.5f);
                } else {
                    btnStartTest.setEnabled(true);
                    btnStartTest.setAlpha(1f);
                }
            }
        });

        cbTrueFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionData.getInstance().setEnableTrueFalse(b);
                if (getNumberOfCheckedCheckbox() == 0) {
                    btnStartTest.setEnabled(false);
                    btnStartTest.setAlpha(0.5f);
                } else {
                    btnStartTest.setEnabled(true);
                    btnStartTest.setAlpha(1f);
                }
            }
        });

        swStartwDefinition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionData.getInstance().setStartWithDefinition(b);
            }
        });

        swShowImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionData.getInstance().setShowImage(b);
            }
        });

        swInstantFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SessionData.getInstance().setInstantFeedBack(b);
            }
        });

        // The final copy of i lets each anonymous listener keep its own index; the buttons are
        // grouped by hand, so selectRbType unchecks the others.
        for (int i = 0; i < arrRbType.length; i++) {
            final int position = i;
            arrRbType[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectRbType(position);
                    SessionData.getInstance().rbSelectedPosition = position;

                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
        isDisplayingScore = getIntent().getBooleanExtra(EXTRA_PREVIEW_DISPLAY_SCORE, false);
        isDisplayingFromExam = getIntent().getBooleanExtra(EXTRA_PREVIEW_FROM_GAME, false);
        setIndex = getIntent().getIntExtra(EXTRA_PREVIEW_SET_INDEX, 0);
        listQuestions = SessionData.getInstance().listQuestionsOfInMemory;

        if (isDisplayingScore) {
            // Scores the in-memory questions from the last game; the score is counted from each
            // question's isAnsweredCorrectly flag.
            correctAnswer = getNoCorrectAnswer();

            int totalQuestion = listQuestions.size();
            // With nothing left to retry, either all correct or an empty list, the button is
            // hidden.
            if (correctAnswer == totalQuestion || totalQuestion == 0){
                btnStartTest.setVisibility(View.GONE);
            } else{
                btnStartTest.setVisibility(View.VISIBLE);
            }

            if (isDisplayingFromExam) {
                btnStartTest.setText(R.string.preview_restart_game);
            } else {
                if (SessionData.getInstance().isLearningFlashcard) {
                    btnStartTest.setText(R.string.preview_continue_fc);
                } else {
                    btnStartTest.setText(R.string.preview_continue);
                }
            }
            tvPracticeTestTitle.setText("Your Score");
            rlScore.setVisibility(View.VISIBLE);
            percentFinished = 0;
            // Multiplying before dividing keeps integer precision: 7 correct of 9 gives 700 / 9 =
            // 77, while 7 / 9 * 100 would be 0. The size check avoids dividing by zero and leaves
            // 0% for an empty list.
            if (totalQuestion > 0) {
                percentFinished = correctAnswer * 100 / totalQuestion;
            }
            scoreSeekArc.setProgress(percentFinished);
            tvScore.setText(percentFinished + "%");
            if (SessionData.getInstance().isLearningFlashcard) {

                // The missed count is total minus correct, for example 9 - 7 = 2 gives "You missed
                // 2 out of 9", followed by the flashcard or normal term label.
                tvScoreDetail.setText("You missed " + (totalQuestion - correctAnswer) + " out of " + totalQuestion + " " + getString(R.string.fragment_sets_term_fc));
            } else {
                tvScoreDetail.setText("You missed " + (totalQuestion - correctAnswer) + " out of " + totalQuestion + " " + getString(R.string.fragment_sets_term));
            }
            scoreSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
                @Override
                public void onProgressChanged(SeekArc seekArc, int i, boolean b) {


                }

                @Override
                public void onStartTrackingTouch(SeekArc seekArc) {

                }

                @Override
                public void onStopTrackingTouch(SeekArc seekArc) {
                    // Score arc is read-only: snap back after touch
                    scoreSeekArc.setProgress(percentFinished);
                }
            });
            llSetSetting.setVisibility(View.GONE);

            // Each time an exam result is shown, a new exam row is created with the date and
            // percent, and the value insertExam returns is passed with the question list to
            // insertExamQuestion.
            if (isDisplayingFromExam) {
                ExamDBHelper examDBHelper = ExamDBHelper.getInstance(this);
                examDBHelper.insertExamQuestion(examDBHelper.insertExam(Utils.getCurrentDateToString(), percentFinished), SessionData.getInstance().listQuestionsOfInMemory);
            }

        }

        // The adapter gets the score flag so it can render rows for the score view or the settings
        // view.
        questionAdapter = new QuestionAdapter(listQuestions, this, isDisplayingScore);
        rvQuestions.setAdapter(questionAdapter);

        // If both types are unchecked when the screen opens, both are switched back on in
        // SessionData and in the checkboxes, so the start button is not left with nothing to play.
        if (getNumberOfCheckedCheckbox() == 0) {
            SessionData.getInstance().setEnableMultipleChoice(true);
            cbMultipleChoice.setChecked(true);
            SessionData.getInstance().setEnableTrueFalse(true);
            cbTrueFalse.setChecked(true);
        }

        // The show-image switch is offered only when at least one question has an image.
        if (questionsContainImage()) {
            rlShowImage.setVisibility(View.VISIBLE);
        } else {
            rlShowImage.setVisibility(View.GONE);
        }
    }

    /**
     * Counts questions marked as answered correctly; an empty list gives 0.
     */
    private int getNoCorrectAnswer() {
        int count = 0;
        for (Question question : listQuestions) {
            if (question.isAnsweredCorrectly()) {
                count ++;
            }
        }
        return count;
    }

    /**
     * Builds the intent with all four extras. Only when keepBackStack is false are NEW_TASK and
     * CLEAR_TASK set, which makes this activity the only one in a fresh task.
     */
    public static void startLearningPreviewActivity(Context context, boolean keepBackStack, int setIndex, boolean isDisplayingScore, boolean isDisplayingFromExam, int correctAnswer) {
        Intent intent = new Intent(context, ResultActivity.class);
        if (!keepBackStack) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra(EXTRA_PREVIEW_SET_INDEX, setIndex);
        intent.putExtra(EXTRA_PREVIEW_DISPLAY_SCORE, isDisplayingScore);
        intent.putExtra(EXTRA_PREVIEW_FROM_GAME, isDisplayingFromExam);
        intent.putExtra(EXTRA_PREVIEW_CORRECT_ANSWER, correctAnswer);
        context.startActivity(intent);
    }

    /**
     * Returns 0, 1 or 2 for the checked question-type boxes; the start button and the guard in
     * initData rely on it.
     */
    private int getNumberOfCheckedCheckbox() {
        int count = 0;
        if (cbMultipleChoice.isChecked()) {
            count ++;
        }
        if (cbTrueFalse.isChecked()) {
            count ++;
        }
        return count;
    }

    /**
     * Checks the button at position and unchecks the rest; a position outside 0 to 3 leaves all of
     * them unchecked.
     */
    private void selectRbType(int position) {
        for (int i = 0; i < arrRbType.length; i++) {
            if (i == position) {
                arrRbType[i].setChecked(true);
            } else {
                arrRbType[i].setChecked(false);
            }
        }
    }

    /**
     * Stops at the first question whose image string is not empty and returns false when none has
     * one.
     */
    private boolean questionsContainImage() {
        for (Question question : listQuestions) {
            if (!Utils.isEmptyString(question.getImage())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws a drawable line under each visible row of the question list, across the list's width
     * minus its padding.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private Drawable mDivider;

        private final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        /**
         * Uses the theme's listDivider drawable; the TypedArray is recycled once the drawable has
         * been read.
         */
        public DividerItemDecoration(Context context) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        /**
         * Uses a given drawable resource; this is the constructor initView uses.
         */
        public DividerItemDecoration(Context context, int resId) {
            mDivider = ContextCompat.getDrawable(context, resId);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height; no item offsets are added, so the line is drawn in
                // that gap and does not push rows apart.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }


    }

    @Override
    public void onBackPressed() {
        clickBackHandler();
    }

    /**
     * Shows the house ad if SessionData requests it, otherwise the prepared interstitial. If the
     * show call returns false, navigation happens at once; otherwise it waits for AdsClosedEvent.
     */
    private void clickBackHandler() {
        if (SessionData.getInstance().isDisplayingMyAds) {
            if (!Utils.showMyInterAds(ResultActivity.this)) {
                goBackToActivity();
            }
            SessionData.getInstance().isDisplayingMyAds = false;
        } else {
            if (!Utils.showInterAds(mInterstitialAd)) {
                goBackToActivity();
            }
        }
    }

    /**
     * Both targets clear the task, so the result screen and the game screens before it are
     * removed. After an exam it goes to SololearnHomeActivity, otherwise to MainActivity.
     */
    private void goBackToActivity() {
        Intent intent;
        if (isDisplayingFromExam) {
            intent = new Intent(this, SololearnHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.AdsClosedEvent adsClosedEvent) {
        goBackToActivity();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means an ad-closed event posted while the
        // activity is stopped does not navigate from it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
