/*
 * Runs a question session in one of two modes, which an intent extra selects: LEARNING drills a
 * stored set round by round until every question has been answered correctly, and PLAYING is a
 * timed exam over a list built in memory. initData loads and shuffles the question list that it
 * shares with SessionData, and sets the title, the progress colours and the text size.
 * nextQuestion animates the views out and back in, and between the two it calls
 * onPresentAnimationInNextQuestionFinished. That method either hands off to ResultActivity or
 * picks the next pending question and renders it as multiple choice, true/false or flashcard. Each
 * answer goes through showResultLayout, or through nextCardQuestion for flashcards. These update
 * the tallies, the per-question flags and the database statistics that the next pick and the
 * finishing checks read.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Entity.PracticeTest;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.CountDownTimerWithPause;
import adwords.fl.com.awords.Utils.ImageAnimator;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static android.text.Html.FROM_HTML_MODE_LEGACY;

/**
 * The view fields must be bound by initView before initData or any listener runs, because those
 * methods use them without null checks.
 */
public class LearnActivity extends BaseActivity {
    private TextView tv_test, tvExplain;
    private TextView tv_question_index;
    private ImageView iv_display;
    private GifImageView imv_gif_display;
    private TextView tv_time_left, tv_learn_question_answer;
    private TextView tv_result, btn_learn_dontknow, btn_learn_know, btn_learn_see_answer, tv_learn_question_content;
    private TextView tv_question;
    private ScrollView llMultipleChoice;
    private LinearLayout ll_result_sub_test_view, llNextQuestion;
    private LinearLayout result_view, llAdView, llExplain, ll_next_btn, llBack, ll_question_gif_information;
    private LinearLayout llFlagQuestion;
    private TextView next_btn;
    private ImageView iv_icon_result, iv_display_TF, iv_learn_question_card, iv_learn_question_card_gif;
    private ImageView ivStarQuestion;
    private LinearLayout llStarQuestion, llTimer, llTextFormat, ll_learn_card_answer;
    private View separator1, separator2;
    RoundCornerProgressBar roundCornerProgressBar;
    private AppCompatRadioButton answer1;
    private AppCompatRadioButton answer2;
    private AppCompatRadioButton answer3;
    private AppCompatRadioButton answer4;
    private RadioGroup radioGroupAnswer;
    private TextView tvQuestionTF, tvAnswerTF, tvButtonTrue, tvButtonFalse;
    private LinearLayout llQuestionTrueFalse, llTrueFalse, llCard;
    private GifImageView imv_gif_expanded_display, imv_gif_display_TF;
    private PhotoView imv_expanded_display;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Flips a coin for each true/false question to decide whether the statement shows the correct
     * answer or a wrong one.
     */
    private Random random = new Random();
    /**
     * Working list of questions for the session. It is often the very same list object as
     * SessionData.listQuestionsOfInMemory, so shuffles, flag changes and removals made here are
     * seen through SessionData too, until a fresh list replaces it.
     */
    private ArrayList<Question> listQuestions = new ArrayList<>();
    /**
     * Set id taken from the intent in LEARNING; otherwise it stays 0. It is compared with
     * ReviewFragment's special set constants for the title, and passed to the database counters
     * and to ResultActivity.
     */
    private int setIndex = 0;
    private Question currentQuestion;
    /**
     * Position of the shown question in listQuestions. initData sets it to -1 so that the first
     * advance, (-1 + 1) % total, lands on 0.
     */
    private int currentQuestionIndex;
    /**
     * Exam timer, created only by startCounter in PLAYING. The lifecycle methods pause, resume and
     * stop it, and each of them checks for null first.
     */
    public CountDownTimerWithPause counter;
    /**
     * Session tallies. The progress bar draws correct answers as its primary progress and correct
     * plus incorrect as its secondary progress, and LEARNING ends once the correct count reaches
     * the question count.
     */
    public int correctAnswer, incorrectAnswer;
    /**
     * Key of the intent extra that holds a Config.USING_SET_PURPOSE. Several methods read the
     * extra again each time instead of caching it.
     */
    public static String EXTRA_USING_SET_PURPOSE = "EXTRA_USING_SET_PURPOSE";
    /**
     * The four answer buttons in fixed layout order answer1 to answer4. An index into this array
     * is the choice number passed to showResultLayout and showFeedback.
     */
    RadioButton[] radioButtons;
    /**
     * Recomputed from listQuestions before each question is shown, so hiding a question through
     * the flag dialog shrinks the total used for the modulo and for the progress bar.
     */
    int totalNumberOfQuestions = 0;
    private PracticeTest setOfQuestions;
    /**
     * True until the first nextQuestion call. That call has nothing on screen to animate out, so
     * it renders at once.
     */
    private boolean isFirstAnimated = true;
    /**
     * These two handlers hold the delayed runnables of a question transition. They are cleared
     * before each new transition and in onDestroy, so a stale runnable cannot swap questions or
     * clear the busy flag later.
     */
    private Handler animationOutScheduler = new Handler();
    private Handler animationInScheduler = new Handler();
    /**
     * Busy flag for a running transition. While it is set, nextQuestion calls are dropped; a
     * delayed runnable clears it after the last staggered animation has started.
     */
    private boolean isViewsAnimating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn);
        Utils.setupBannerAds(this);
        // Keeps the interstitial ad so that clickBackHandler can try to show it before the
        // activity closes.
        mInterstitialAd = Utils.setupInterAds(this);
    }

    @Override
    protected void initView() {
        super.initView();
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tv_test = (TextView) findViewById(R.id.tv_test);
        tv_question_index = (TextView) findViewById(R.id.tv_question_index);
        tv_question = (TextView) findViewById(R.id.tv_question);
        radioGroupAnswer = (RadioGroup) findViewById(R.id.radioGroupAnswer);
        answer1 = (AppCompatRadioButton) findViewById(R.id.answer1);
        answer2 = (AppCompatRadioButton) findViewById(R.id.answer2);
        answer3 = (AppCompatRadioButton) findViewById(R.id.answer3);
        answer4 = (AppCompatRadioButton) findViewById(R.id.answer4);
        tv_time_left = (TextView) findViewById(R.id.tv_time_left);
        llNextQuestion = (LinearLayout) findViewById(R.id.ll_next_question);
        ll_result_sub_test_view = (LinearLayout) findViewById(R.id.ll_question_solo_result);
        result_view = (LinearLayout) findViewById(R.id.result_view);
        iv_icon_result = (ImageView) findViewById(R.id.iv_icon_result);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tvExplain = (TextView) findViewById(R.id.tv_explain_content);
        llExplain = (LinearLayout) findViewById(R.id.ll_explain_content);
        next_btn = (TextView) findViewById(R.id.next_btn);
        ll_next_btn = (LinearLayout) findViewById(R.id.ll_next_btn);
        separator1 = findViewById(R.id.separator1);
        separator2 = findViewById(R.id.separator2);
        imv_gif_display = (GifImageView) findViewById(R.id.imv_gif_display);
        iv_display = (ImageView) findViewById(R.id.iv_display);
        imv_gif_expanded_display = (GifImageView) findViewById(R.id.imv_gif_expanded_display);
        imv_expanded_display = (PhotoView) findViewById(R.id.imv_expanded_display);
        ll_question_gif_information = (LinearLayout) findViewById(R.id.ll_question_gif_information);
        // Built after all four buttons are bound, so each slot holds a live view; the order here
        // defines the choice indexes used elsewhere.
        radioButtons = new RadioButton[]{answer1, answer2, answer3, answer4};
        tvButtonTrue = (TextView) findViewById(R.id.tv_button_true);
        tvButtonFalse = (TextView) findViewById(R.id.tv_button_false);
        tvQuestionTF = (TextView) findViewById(R.id.tv_question_true_false);
        tvAnswerTF = (TextView) findViewById(R.id.tv_answer_true_false);
        imv_gif_display_TF = (GifImageView) findViewById(R.id.imv_gif_display_true_false);
        iv_display_TF = (ImageView) findViewById(R.id.iv_display_true_false);
        llQuestionTrueFalse = (LinearLayout) findViewById(R.id.ll_question_true_false);
        llMultipleChoice = (ScrollView) findViewById(R.id.ll_multiple_choice);
        llTrueFalse = (LinearLayout) findViewById(R.id.ll_true_false);
        llCard = (LinearLayout) findViewById(R.id.ll_card);
        llTimer = (LinearLayout) findViewById(R.id.ll_learn_timer);
        llTextFormat = (LinearLayout) findViewById(R.id.ll_text_format);
        llStarQuestion = (LinearLayout) findViewById(R.id.ll_star_question);
        ivStarQuestion = (ImageView) findViewById(R.id.iv_stared_question);
        llFlagQuestion = (LinearLayout) findViewById(R.id.ll_flag_question);
        // Shown by default; initData hides it again for PLAYING.
        llFlagQuestion.setVisibility(View.VISIBLE);
        iv_learn_question_card = (ImageView) findViewById(R.id.iv_learn_question_card);
        iv_learn_question_card_gif = (ImageView) findViewById(R.id.iv_learn_question_card_gif);
        tv_learn_question_content = (TextView) findViewById(R.id.tv_learn_question_content);
        btn_learn_see_answer = (TextView) findViewById(R.id.btn_learn_see_answer);
        ll_learn_card_answer = (LinearLayout) findViewById(R.id.ll_learn_card_answer);
        btn_learn_know = (TextView) findViewById(R.id.btn_learn_know);
        btn_learn_dontknow = (TextView) findViewById(R.id.btn_learn_dontknow);
        tv_learn_question_answer = (TextView) findViewById(R.id.tv_learn_question_answer);

        // Lets a long flashcard answer scroll inside its own TextView; showCardQuestion scrolls it
        // back to the top for each new card.
        tv_learn_question_answer.setMovementMethod(new ScrollingMovementMethod());
        roundCornerProgressBar = (RoundCornerProgressBar) findViewById(R.id.progressbar_practice);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBackHandler();
            }
        });

        // Skips to the next question without the calculate step, so the result panel is not sprung
        // back down.
        llNextQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion(false);
            }
        });

        // Opens the explanation of the question on screen in a plain dialog, using the text size
        // the user last chose.
        llExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.logEvent("QUESTION_see_why");
                final Dialog dialog = new Dialog(LearnActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater factory = dialog.getLayoutInflater();
                View content = factory.inflate(R.layout.dialog_explanation, null);
                HtmlTextView explain = (HtmlTextView) content.findViewById(R.id.tv_explain_content);
                explain.setTextSize(TypedValue.COMPLEX_UNIT_SP, SessionData.getInstance().originTextSize);
                // Reads currentQuestion when the button is clicked, so it always shows the
                // explanation of the question on screen, not of the question that was shown when
                // the listener was set.
                explain.setHtml(currentQuestion.getExplanation());

                TextView close = (TextView) content.findViewById(R.id.tv_close_dialog);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setContentView(content);
                dialog.show();
            }
        });

        // The button inside the result panel advances with calculate set, which also springs the
        // panel back below its parent.
        ll_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextQuestion(true);
            }
        });
        llFlagQuestion.setOnClickListener(new View.OnClickListener() {
            // Index of the reason picked in the dialog, kept as a field of this listener; -1 means
            // no reason has been chosen.
            int chooseItem = -1;

            @Override
            public void onClick(View v) {
                Utils.logEvent("QUESTION_flag");
                // Array order matches the which index that the dialog reports, so chooseItem
                // indexes straight into it.
                final String[] reportOptions = new String[]{"Typos", "Grammatical errors", "Incorrect content", "Other"};

                // A ColorStateList takes the first state set that matches: a checked radio is
                // drawn in the primary colour and an unchecked one in white.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_checked}, // checked
                        new int[]{-android.R.attr.state_checked}, // unchecked
                };

                int[] colors = new int[]{
                        ContextCompat.getColor(LearnActivity.this, R.color.colorPrimary),
                        ContextCompat.getColor(LearnActivity.this, R.color.colorWhite)
                };

                ColorStateList myList = new ColorStateList(states, colors);
                new MaterialDialog.Builder(LearnActivity.this)
                        .title(R.string.hide_question)
                        .content(R.string.hide_reason)
                        .items(reportOptions)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                chooseItem = which;
                                // Returning true keeps the tapped item selected.
                                // alwaysCallSingleChoiceCallback makes this run on every tap
                                // instead of only when Confirm is pressed, so chooseItem is
                                // current before onPositive reads it.
                                return true; // allow selection
                            }
                        })
                        .alwaysCallSingleChoiceCallback()
                        .negativeText("Cancel")
                        .positiveText("Confirm")
                        .negativeColor(ContextCompat.getColor(LearnActivity.this, R.color.gray1))
                        .positiveColor(ContextCompat.getColor(LearnActivity.this, R.color.colorPrimary))
                        .choiceWidgetColor(myList)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(LearnActivity.this);
                                // Confirm with no reason chosen does nothing and the question
                                // stays.
                                if (chooseItem >= 0) {
                                    Utils.logEvent("QUESTION_flag", "HIDE-" + reportOptions[chooseItem] + "-" + currentQuestion.getQuestion());
                                    // The row is deleted in the database first. Then every list
                                    // entry with the same id is removed through the iterator,
                                    // which avoids the ConcurrentModificationException that
                                    // removing inside a for-each would raise.
                                    dbHelper.deleteQuestion(currentQuestion.getId());
                                    Iterator<Question> iterator = listQuestions.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next().getId() == currentQuestion.getId()) {
                                            iterator.remove();
                                        }
                                    }
                                    // Republishes the trimmed list so that SessionData holds the
                                    // same contents. The following nextQuestion recounts
                                    // totalNumberOfQuestions from the smaller list.
                                    SessionData.getInstance().listQuestionsOfInMemory = listQuestions;
                                    nextQuestion(false);
                                }
                            }
                        })
                        .show();
            }
        });
        // While this overlay is visible it consumes every touch;
        // onPresentAnimationInNextQuestionFinished hides it once a question has been rendered.
        findViewById(R.id.disable_touch_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // Flashcard buttons: "see answer" reveals the answer panel, and know / don't know record
        // the result and advance.
        btn_learn_see_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCardAnswer();
            }
        });
        btn_learn_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextCardQuestion(true);
            }
        });
        btn_learn_dontknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextCardQuestion(false);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Declared final so that the star listener below can capture it.
        final FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(getBaseContext());
        // Any exception thrown in this block is printed and swallowed, which leaves the screen
        // only partly set up rather than closing it.
        try {
            listQuestions.clear();
            currentQuestionIndex = -1;
            // Resets the list, the position and both tallies every time this method runs.
            correctAnswer = incorrectAnswer = 0;
            // reset list and index every time entering here

            Config.USING_SET_PURPOSE purpose = (Config.USING_SET_PURPOSE) getIntent().getSerializableExtra(EXTRA_USING_SET_PURPOSE);
            // With no purpose extra neither case runs and totalNumberOfQuestions stays 0. The
            // visibility block below then treats the screen like LEARNING.
            if (purpose != null) {
                switch (purpose) {
                    case LEARNING:
                        // Set id from the extra that ResultActivity defines, with 0 as the
                        // default.
                        setIndex = getIntent().getIntExtra(ResultActivity.EXTRA_PREVIEW_SET_INDEX, 0);
                        listQuestions = SessionData.getInstance().listQuestionsOfInMemory;
                        // An empty shared list is refilled from the database with the id range of
                        // the set, then stored back into SessionData for later screens.
                        if (listQuestions.size() == 0) {
                            setOfQuestions = dbHelper.getSetById(setIndex);
                            listQuestions = dbHelper.getListOfQuestionsByRange(setOfQuestions.getFromQuestionID(), setOfQuestions.getToQuestionID());
                            SessionData.getInstance().listQuestionsOfInMemory = listQuestions;
                            Log.d("abc", "LearnActivity: Something wrong");
                        }

                        // reset isAnsweredCorrectly and isAnsweredInOneRound
                        for (Question item : listQuestions) {
                            item.setAnsweredCorrectly(false);
                            item.setAnsweredInOneRound(false);
                        }

                        // Reset correct number
                        dbHelper.resetCorrectNumber(setIndex);

                        // shuffle list of questions
                        Collections.shuffle(listQuestions);

                        // Question and answer mode
                        if (SessionData.getInstance().isStartWithDefinition()) {
                            // Produces new Question objects in which the definition becomes the
                            // prompt; the new list must be stored back in SessionData because it
                            // is no longer the shared one.
                            listQuestions = reverseQuestionsContent(listQuestions);
                            SessionData.getInstance().listQuestionsOfInMemory = listQuestions;
                        }

                        // The three ReviewFragment constants pick a fixed title. Any other set
                        // gets a title numbered from 1, so setIndex 0 reads "... 1"; the flashcard
                        // branch uses its own strings.
                        if (SessionData.getInstance().isLearningFlashcard) {
                            if (setIndex == ReviewFragment.SET_INDEX_MISSED) {
                                tv_test.setText(getString(R.string.review_missed_title_fc));
                            } else if (setIndex == ReviewFragment.SET_INDEX_PASSES) {
                                tv_test.setText(getString(R.string.review_passed_title_fc));
                            } else if (setIndex == ReviewFragment.SET_INDEX_BM) {
                                tv_test.setText(getString(R.string.bookmarked));
                            } else
                                tv_test.setText(getString(R.string.preview_set_fc) + " " + (setIndex + 1));
                        } else {
                            if (setIndex == ReviewFragment.SET_INDEX_MISSED) {
                                tv_test.setText(getString(R.string.review_missed_title));
                            } else if (setIndex == ReviewFragment.SET_INDEX_PASSES) {
                                tv_test.setText(getString(R.string.review_passed_title));
                            } else if (setIndex == ReviewFragment.SET_INDEX_BM) {
                                tv_test.setText(getString(R.string.bookmarked));
                            } else
                                tv_test.setText(getString(R.string.preview_set) + " " + (setIndex + 1));
                        }
                        // With instant feedback the bar shows correct and incorrect in their own
                        // colours. Without it both layers use the neutral colour, so the bar gives
                        // away nothing about correctness.
                        if (SessionData.getInstance().isInstantFeedBack()) {
                            roundCornerProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.soloCorrect));
                            roundCornerProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, R.color.soloInCorrect));
                        } else {
                            roundCornerProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.resultBackgroundNeutral));
                            roundCornerProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, R.color.resultBackgroundNeutral));
                        }
                        // First call, with isFirstAnimated still true, so the first question is
                        // rendered without waiting for an out animation.
                        nextQuestion(false);
                        break;
                    case PLAYING:
                        // Exam mode always forces multiple choice, whatever display type was
                        // chosen before. This is also why the card path is never reached in
                        // PLAYING.
                        SessionData.getInstance().rbSelectedPosition = Constant.TYPE_MC;
                        listQuestions = SessionData.getInstance().listQuestionsOfInMemory;
                        // With nothing to examine, the user is sent back to the exam builder, and
                        // the task is cleared so this screen is not left on the back stack.
                        if (listQuestions == null || listQuestions.size() == 0) {
                            Toast.makeText(this, "Build exam again!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(this, ExamBuilderActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            break;
                        }
                        tv_test.setText(R.string.learn_title);
                        Collections.shuffle(listQuestions);
                        // Starts the exam clock before the first question appears.
                        startCounter();
                        if (SessionData.getInstance().isExamShowAnswers()) {
                            roundCornerProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.soloCorrect));
                            roundCornerProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, R.color.soloInCorrect));
                        } else {
                            roundCornerProgressBar.setProgressColor(ContextCompat.getColor(this, R.color.resultBackgroundNeutral));
                            roundCornerProgressBar.setSecondaryProgressColor(ContextCompat.getColor(this, R.color.resultBackgroundNeutral));
                        }
                        nextQuestion(false);
                        break;
                }
                // Counted after any reversal or reload, so it matches the list that is actually in
                // use.
                totalNumberOfQuestions = listQuestions.size();
            }

            // The timer shows only in the exam; the bookmark and hide controls show in every other
            // case.
            if (purpose == Config.USING_SET_PURPOSE.PLAYING) {
                llTimer.setVisibility(View.VISIBLE);
                llStarQuestion.setVisibility(View.GONE);
                llFlagQuestion.setVisibility(View.GONE);
            } else {
                llTimer.setVisibility(View.GONE);
                llStarQuestion.setVisibility(View.VISIBLE);
                llFlagQuestion.setVisibility(View.VISIBLE);
            }
            llStarQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.logEvent("QUESTION_bookmark");
                    // Inverts the stored star status of the question on screen. The icon and toast
                    // follow the new value, and onPresentAnimationInNextQuestionFinished sets the
                    // icon again for each question.
                    boolean isStarred = !dbHelper.getQuestionStaredStatus(currentQuestion.getId());
                    dbHelper.toggleStaredQuestion(currentQuestion.getId(), isStarred);
                    if (isStarred) {
                        ivStarQuestion.setImageResource(R.drawable.ic_bm_selected);
                        Toast.makeText(LearnActivity.this, "Bookmarked", Toast.LENGTH_SHORT).show();
                    } else {
                        ivStarQuestion.setImageResource(R.drawable.ic_bm);
                        Toast.makeText(LearnActivity.this, "Un-bookmarked", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            llTextFormat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.logEvent("QUESTION_font");
                    int originTextSize = SessionData.getInstance().originTextSize;
                    // Each tap grows the size by 15 percent, truncated to an int, and wraps to 16
                    // once it passes 35. From 16 the steps are 18, 20, 23, 26, 29, 33, and then 37
                    // becomes 16.
                    originTextSize = originTextSize + (int) (originTextSize * 0.15);
                    if (originTextSize > 35) {
                        originTextSize = 16;
                    }
                    tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    answer1.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    answer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    answer3.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    answer4.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    tvQuestionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    tvAnswerTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    tv_learn_question_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    tv_learn_question_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
                    // Stored in SessionData, so the explanation dialog and later sessions use the
                    // same size.
                    SessionData.getInstance().originTextSize = originTextSize;
                }
            });
            // Applies the size the user last chose to every question and answer view before the
            // first one is read.
            int originTextSize = SessionData.getInstance().originTextSize;
            tv_question.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            answer1.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            answer2.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            answer3.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            answer4.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            tvQuestionTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            tvAnswerTF.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            tv_learn_question_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
            tv_learn_question_answer.setTextSize(TypedValue.COMPLEX_UNIT_SP, originTextSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list in which each item's answer text becomes its prompt and its prompt becomes
     * the correct option. The three wrong options are the prompts of the next three items,
     * wrapping around the list. For example, with five items the item at i = 3 takes its wrong
     * options from items 4, 0 and 1.
     */
    private ArrayList<Question> reverseQuestionsContent(ArrayList<Question> list) {
        ArrayList<Question> ret = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Keeps the original id, so statistics, bookmarks and deletion still point at the
            // stored question.
            int id = list.get(i).getId();
            String imageLink = list.get(i).getImage();
            String expl = list.get(i).getExplanation();
            //reverse here
            String question = list.get(i).getAnswerText();
            String ans = list.get(i).getQuestion();
            // A set of fewer than four leaves the options that would wrap to this question empty.
            String wrongAns1 = size > 1 ? list.get((i + 1) % size).getQuestion() : "";
            String wrongAns2 = size > 2 ? list.get((i + 2) % size).getQuestion() : "";
            String wrongAns3 = size > 3 ? list.get((i + 3) % size).getQuestion() : "";
            ret.add(new Question(id, question, ans, wrongAns1, wrongAns2, wrongAns3, 1, expl, imageLink));
        }
        return ret;
    }

    /**
     * When calculate is true, the result panel is also sprung from its shown position back below
     * its parent.
     */
    private void nextQuestion(boolean calculate) {
        // Runs before the busy check below, so the answer controls are re-enabled even when this
        // call is then dropped.
        enableLayout();
        // Views that slide out, in this order; each one's position sets its start delay.
        final View[] views = new View[]{
                ll_question_gif_information, answer1, answer2, answer3, answer4, llQuestionTrueFalse
        };
        if (isViewsAnimating)
            return;

        isViewsAnimating = true;
        // Cancels any pending step of an earlier transition, so only the newest sequence can swap
        // the question or clear the busy flag.
        if (animationOutScheduler != null)
            animationOutScheduler.removeCallbacksAndMessages(null);
        if (animationInScheduler != null)
            animationInScheduler.removeCallbacksAndMessages(null);
        if (isFirstAnimated) {
            isFirstAnimated = false;
            // On the first call the question is rendered at once and then slid in. The offsets are
            // 0, 100, ... 500 ms for the six views, and the busy flag clears after 600 ms.
            onPresentAnimationInNextQuestionFinished();
            for (int i = 0; i < views.length; i++) {
                animationIn(views[i], i * 100);
            }
            animationInScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isViewsAnimating = false;
                }
            }, views.length * 100);
        } else {
            // Later calls slide the current views out with the same 100 ms stagger. After 600 ms
            // the content is swapped while the views are still off screen, then the views slide
            // back in.
            for (int i = 0; i < views.length; i++) {
                animationOut(views[i], i * 100);
            }
            animationOutScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPresentAnimationInNextQuestionFinished();
                    // The list for sliding in also includes the card container, so seven views get
                    // offsets 0 to 600 ms and the busy flag clears after 700 ms.
                    View[] newViews = new View[]{
                            ll_question_gif_information, answer1, answer2, answer3, answer4, llQuestionTrueFalse, llCard
                    };
                    for (int i = 0; i < newViews.length; i++) {
                        animationIn(newViews[i], i * 100);
                    }
                    animationInScheduler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isViewsAnimating = false;
                        }
                    }, newViews.length * 100);
                }
            }, views.length * 100);
        }
        if (calculate) {
            final int viewHeight = ((FrameLayout) ll_result_sub_test_view.getParent()).getHeight();
            // A new spring starts at value 0. The listener maps the value to y = parentHeight -
            // panelHeight * (1 - value), so with a 1000 px parent and a 300 px panel, y moves from
            // 700 (fully shown) to 1000 (just below the parent) as the value reaches 1.
            Spring spring = SpringSystem.create().createSpring();
            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring spring) {
                    // You can observe the updates in the spring
                    // state by asking its current value in onSpringUpdate.
                    float val = (float) spring.getCurrentValue();
                    float newY = viewHeight - ll_result_sub_test_view.getHeight() * (1.0f - val);
                    ll_result_sub_test_view.setY(newY);
                }
            });
            spring.setEndValue(1);
        }
    }

    private void onPresentAnimationInNextQuestionFinished() {
        // Either ends the session by opening ResultActivity or chooses and renders the next
        // pending question. The purpose is read again from the intent here.
        Config.USING_SET_PURPOSE purpose = (Config.USING_SET_PURPOSE) getIntent().getSerializableExtra(EXTRA_USING_SET_PURPOSE);
        try {
            // check list changes
            totalNumberOfQuestions = listQuestions.size();
            // Clears the green highlight that showFeedback put on the correct option; the text
            // colours are reset later by showMultipleChoiceQuestion.
            for (int i = 0; i < radioButtons.length; i++) {
                radioButtons[i].setBackgroundColor(Color.TRANSPARENT);
            }
            // check if all question in set was answered
            // then go to result activity
            if (purpose == Config.USING_SET_PURPOSE.PLAYING) {

                // In PLAYING every answer marks its question as answered, so the exam ends once
                // each question has had one answer, right or wrong.
                boolean allAnswered = true;
                for (Question item : listQuestions) {
                    if (!item.isAnswered()) {
                        allAnswered = false;
                        break;
                    }
                }

                if (allAnswered) {
                    ResultActivity.startLearningPreviewActivity(this, false, setIndex, true, true, correctAnswer);
                    return;
                }
            } else {
                // In every mode other than PLAYING the session ends once the correct count reaches
                // the current number of questions. For example, the tenth correct answer in a
                // ten-question set opens the results.
                if (correctAnswer >= totalNumberOfQuestions) {
                    ResultActivity.startLearningPreviewActivity(this, true, setIndex, true, false, correctAnswer);
                    return;
                }
            }

            if (purpose == Config.USING_SET_PURPOSE.LEARNING) {
                // A round is over when every question carries the round flag. An interim
                // ResultActivity is started, and each question not yet answered correctly gets its
                // round flag cleared, so only those come back in the next round.
                boolean allAnsweredInRound = true;
                for (Question item : listQuestions) {
                    if (!item.isAnsweredInOneRound()) {
                        allAnsweredInRound = false;
                        break;
                    }
                }
                // There is no return here, so the next question of the new round is still prepared
                // under the interim results screen.
                if (allAnsweredInRound) {
                    ResultActivity.startLearningPreviewActivity(this, true, setIndex, true, false, correctAnswer);
                    for (Question item : listQuestions) {
                        if (!item.isAnswered()) {
                            item.setAnsweredInOneRound(false);
                        }
                    }
                }
            }

            if (purpose == Config.USING_SET_PURPOSE.LEARNING) {
                // Moves forward in a circle and skips questions already seen in this round. With 4
                // questions and the position at 3, the next candidate is 0. An empty list makes
                // the modulo divide by zero, which the catch below swallows, so nothing is shown.
                currentQuestionIndex = (currentQuestionIndex + 1) % totalNumberOfQuestions;
                while (listQuestions.get(currentQuestionIndex).isAnsweredInOneRound()) {
                    currentQuestionIndex = (currentQuestionIndex + 1) % totalNumberOfQuestions;
                }
            } else {
                // In the exam, questions are skipped only once they have been answered, whatever
                // the round flag says.
                currentQuestionIndex = (currentQuestionIndex + 1) % totalNumberOfQuestions;
                while (listQuestions.get(currentQuestionIndex).isAnswered()) {
                    currentQuestionIndex = (currentQuestionIndex + 1) % totalNumberOfQuestions;
                }
            }

            // next question
            if (currentQuestionIndex < totalNumberOfQuestions) {
                // Shares the position number with the view that renders it, because each view
                // prints currentQuestionIndex + 1 in front of the prompt.
                currentQuestion = listQuestions.get(currentQuestionIndex);
                // The exam and LEARNING with instant feedback show "position/total"; LEARNING
                // without feedback shows only "?/total".
                if (purpose == Config.USING_SET_PURPOSE.PLAYING) {
                    if (SessionData.getInstance().isLearningFlashcard)
                        tv_question_index.setText((currentQuestionIndex + 1) + "/" + totalNumberOfQuestions);
                    else tv_question_index.setText((currentQuestionIndex + 1) + "/" + totalNumberOfQuestions);
                } else if (SessionData.getInstance().isInstantFeedBack())
                    tv_question_index.setText((currentQuestionIndex + 1) + "/" + totalNumberOfQuestions + " ");
                else
                    tv_question_index.setText("?/" + totalNumberOfQuestions + " ");
                // Keeps the bar's maximum in step with a list that may have shrunk, before both
                // progress layers are set from the tallies.
                roundCornerProgressBar.setMax(totalNumberOfQuestions);
                roundCornerProgressBar.setProgress(correctAnswer);
                roundCornerProgressBar.setSecondaryProgress(correctAnswer + incorrectAnswer);

                // The display type comes from SessionData; any value other than the card and
                // true/false types falls back to multiple choice.
                switch (SessionData.getInstance().rbSelectedPosition) {
                    case Constant.TYPE_CARD: {
                        showCardQuestion(currentQuestion);
                        break;
                    }
                    case Constant.TYPE_TF: {
                        showTrueFalseQuestion(currentQuestion);
                        break;
                    }
                    case Constant.TYPE_MC: {
                        showMultipleChoiceQuestion(currentQuestion);
                        break;
                    }
                    default:
                        showMultipleChoiceQuestion(currentQuestion);
                }
                // Restores the skip button that showResultLayout dimmed and disabled after the
                // last answer, and removes the touch-blocking overlay.
                llNextQuestion.setAlpha(1f);
                llNextQuestion.setEnabled(true);
                findViewById(R.id.disable_touch_view).setVisibility(View.GONE);
                // The bookmark icon is read from the database for each question, so a change made
                // on an earlier question is not carried over.
                if (FlashcardDBHelper.getInstance(this).getQuestionStaredStatus(currentQuestion.getId())) {
                    ivStarQuestion.setImageResource(R.drawable.ic_bm_selected);
                } else {
                    ivStarQuestion.setImageResource(R.drawable.ic_bm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a statement built from the prompt plus either the correct answer or a wrong candidate,
     * and the user judges whether it is true. The button listeners are replaced for every
     * question, so each one captures the current question and coin flip.
     */
    private void showTrueFalseQuestion(final Question q) {
        llTrueFalse.setVisibility(View.VISIBLE);
        llMultipleChoice.setVisibility(View.GONE);
        llCard.setVisibility(View.GONE);
        final String wrongAnswerForTFQuestion = q.getWrongAnswerForTFQuestion();
        Spanned textQuestion;
        Spanned correctAns;
        Spanned wrongAns;
        // The flags overload of fromHtml needs API 24; older devices use the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textQuestion = Html.fromHtml(q.getQuestion(), FROM_HTML_MODE_LEGACY);
            correctAns = Html.fromHtml(q.getAnswerText(), FROM_HTML_MODE_LEGACY);
            wrongAns = Html.fromHtml(wrongAnswerForTFQuestion, FROM_HTML_MODE_LEGACY);
        } else {
            textQuestion = Html.fromHtml(q.getQuestion());
            correctAns = Html.fromHtml(q.getAnswerText());
            wrongAns = Html.fromHtml(wrongAnswerForTFQuestion);
        }
        tvQuestionTF.setText((currentQuestionIndex + 1) + ". ");
        tvQuestionTF.append(textQuestion);
        // About half of the statements show the correct answer and half show the wrong candidate
        // from getWrongAnswerForTFQuestion.
        final boolean isATrueQuestion = random.nextBoolean();
        if (isATrueQuestion) {
            tvAnswerTF.setText(correctAns);
        } else {
            tvAnswerTF.setText(wrongAns);
        }
        if (SessionData.getInstance().isShowImage()) {
            iv_display_TF.setVisibility(View.VISIBLE);
            imv_gif_display_TF.setVisibility(View.VISIBLE);
            ImageAnimator.bindImagesFromResources(this, q, iv_display_TF, imv_expanded_display,
                    imv_gif_display_TF, imv_gif_expanded_display);
        } else {
            iv_display_TF.setVisibility(View.GONE);
            imv_gif_display_TF.setVisibility(View.GONE);
        }


        tvButtonTrue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pressing True is correct only when the statement showed the correct answer.
                // Choice 0 is passed because there is no separate option to highlight.
                if (isATrueQuestion)
                    showResultLayout(0, true);
                else showResultLayout(0, false);
                // Records the result; when a false statement was accepted as true, the wrong text
                // shown is stored as the user's answer.
                q.setAnsweredCorrectly(isATrueQuestion);
                if (!isATrueQuestion) {
                    q.setAnswerFromUser(wrongAnswerForTFQuestion);
                }
            }
        });
        tvButtonFalse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isATrueQuestion)
                    showResultLayout(0, true);
                else showResultLayout(0, false);
                // Pressing False is correct exactly when the statement showed the wrong candidate.
                q.setAnsweredCorrectly(!isATrueQuestion);
            }
        });
    }

    /**
     * Shows the prompt and up to four options in a random order and grades the first option the
     * user checks.
     */
    private void showMultipleChoiceQuestion(final Question q) {
        llMultipleChoice.setVisibility(View.VISIBLE);
        llTrueFalse.setVisibility(View.GONE);
        llCard.setVisibility(View.GONE);
        Spanned textQuestion;
        Spanned textAnswer1, textAnswer2, textAnswer3, textAnswer4;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textQuestion = Html.fromHtml(q.getQuestion(), FROM_HTML_MODE_LEGACY);
            textAnswer1 = Html.fromHtml(q.getO1(), FROM_HTML_MODE_LEGACY);
            textAnswer2 = Html.fromHtml(q.getO2(), FROM_HTML_MODE_LEGACY);
            textAnswer3 = Html.fromHtml(q.getO3(), FROM_HTML_MODE_LEGACY);
            textAnswer4 = Html.fromHtml(q.getO4(), FROM_HTML_MODE_LEGACY);
        } else {
            textQuestion = Html.fromHtml(q.getQuestion());
            textAnswer1 = Html.fromHtml(q.getO1());
            textAnswer2 = Html.fromHtml(q.getO2());
            textAnswer3 = Html.fromHtml(q.getO3());
            textAnswer4 = Html.fromHtml(q.getO4());
        }
        tv_question.setText((currentQuestionIndex + 1) + ". ");
        tv_question.append(textQuestion);

        if (SessionData.getInstance().isShowImage()) {
            iv_display.setVisibility(View.VISIBLE);
            imv_gif_display.setVisibility(View.VISIBLE);
            ImageAnimator.bindImagesFromResources(this, q, iv_display, imv_expanded_display,
                    imv_gif_display, imv_gif_expanded_display);
        } else {
            iv_display.setVisibility(View.GONE);
            imv_gif_display.setVisibility(View.GONE);
        }

        // The buttons are shuffled, not the texts: O1 to O4 are written to the buttons in the new
        // order. For example, an order of answer3, answer1, answer4, answer2 puts O1 on answer3.
        // The tag holds the raw option text that grading compares.
        List<AppCompatRadioButton> answers = new LinkedList<>();
        answers.add(answer1);
        answers.add(answer2);
        answers.add(answer3);
        answers.add(answer4);

        Collections.shuffle(answers);

        answers.get(0).setText(textAnswer1);
        answers.get(1).setText(textAnswer2);
        answers.get(2).setText(textAnswer3);
        answers.get(3).setText(textAnswer4);
        answers.get(0).setTag(q.getO1());
        answers.get(1).setTag(q.getO2());
        answers.get(2).setTag(q.getO3());
        answers.get(3).setTag(q.getO4());

        // An empty option hides its button, which happens in reversed sets with fewer than four
        // questions.
        if (q.getO1().equalsIgnoreCase("")) answers.get(0).setVisibility(View.GONE);
        else answers.get(0).setVisibility(View.VISIBLE);

        if (q.getO2().equalsIgnoreCase("")) answers.get(1).setVisibility(View.GONE);
        else answers.get(1).setVisibility(View.VISIBLE);

        if (q.getO3().equalsIgnoreCase("")) answers.get(2).setVisibility(View.GONE);
        else answers.get(2).setVisibility(View.VISIBLE);

        if (q.getO4().equalsIgnoreCase("")) answers.get(3).setVisibility(View.GONE);
        else answers.get(3).setVisibility(View.VISIBLE);

        // Cleared before the new listener is attached, so resetting the check is not counted as an
        // answer; showResultLayout also detaches the listener after each answer.
        radioGroupAnswer.clearCheck();



        // Position -1 matches no button, so all four get the normal answer colour.
        setAnswerTextColor(answer1, answer2, answer3, answer4, -1, R.color.answerText, R.color.answerTextSelected);

        radioGroupAnswer.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Gives the checked button the selected colour, looked up by layout position from
                // 1 to 4.
                if (answer1.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 1, R.color.answerText, R.color.answerTextSelected);
                } else if (answer2.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 2, R.color.answerText, R.color.answerTextSelected);
                } else if (answer3.getId() == checkedId) {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 3, R.color.answerText, R.color.answerTextSelected);
                } else {
                    setAnswerTextColor(answer1, answer2, answer3, answer4, 4, R.color.answerText, R.color.answerTextSelected);
                }


                // Finds the checked button's index in layout order, which is the index that
                // feedback highlights.
                if (checkedId != -1) {
                    for (int i = 0; i < radioButtons.length; i++) {
                        if (radioButtons[i].getId() == checkedId) {
                            // the tag holds the raw answer text of the chosen option
                            q.setAnswerFromUser(radioButtons[i].getTag().toString());

                            // Correct when the tag equals the answer text, ignoring case; the
                            // checked button's own index goes to showResultLayout.
                            if (q.getAnswerText().toUpperCase().equalsIgnoreCase(((String) radioButtons[i].getTag()).toUpperCase())) {
                                q.setAnsweredCorrectly(true);
                                showResultLayout(i, true);
                            } else {
                                // On a wrong pick, the loop searches for the button whose tag
                                // holds the correct answer and passes that index, so feedback
                                // highlights the right option instead of the wrong one. If no tag
                                // matches, nothing is recorded and the choices stay enabled.
                                for (int j = 0; j < radioButtons.length; j++) {
                                    if ((q.getAnswerText()).toUpperCase().equalsIgnoreCase(((String) radioButtons[j].getTag()).toUpperCase())) {
                                        q.setAnsweredCorrectly(false);
                                        showResultLayout(j, false);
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

    /**
     * Fills the flashcard with the prompt, the hidden answer and an optional image, then folds the
     * answer away until "see answer" is tapped.
     */
    private void showCardQuestion(Question q) {
        llCard.setVisibility(View.VISIBLE);
        llMultipleChoice.setVisibility(View.GONE);
        llTrueFalse.setVisibility(View.GONE);
        Spanned textQuestion;
        Spanned textAnswer1;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            textQuestion = Html.fromHtml(q.getQuestion(), FROM_HTML_MODE_LEGACY);
            textAnswer1 = Html.fromHtml(q.getAnswerText(), FROM_HTML_MODE_LEGACY);
        } else {
            textQuestion = Html.fromHtml(q.getQuestion());
            textAnswer1 = Html.fromHtml(q.getAnswerText());
        }
        // A new card starts with its answer scrolled to the top, not where the last card's answer
        // was left.
        tv_learn_question_answer.scrollTo(0, 0);
        tv_learn_question_content.setText((currentQuestionIndex + 1) + ". ");
        tv_learn_question_content.append(textQuestion);
        tv_learn_question_answer.setText(textAnswer1);
        // With no image name both image views are hidden, whatever the show-image setting says.
        if (Utils.isEmptyString(q.getImage())) {
            iv_learn_question_card.setVisibility(View.GONE);
            iv_learn_question_card_gif.setVisibility(View.GONE);
        } else if (SessionData.getInstance().isShowImage()) {
            iv_learn_question_card.setVisibility(View.VISIBLE);
            iv_learn_question_card_gif.setVisibility(View.VISIBLE);
            try {
                // First tries to decode assets/images/<name> as a GIF. If that throws an
                // IOException, the catch loads a still bitmap sized to the real screen width
                // instead, and exactly one of the two views stays visible.
                String imagePath = String.format("images/%s", q.getImage());
                GifDrawable gifFromAssets = new GifDrawable(getAssets(), imagePath);
                iv_learn_question_card_gif.setImageDrawable(gifFromAssets);
                iv_learn_question_card_gif.setVisibility(View.VISIBLE);
                iv_learn_question_card.setVisibility(View.GONE);
            } catch (IOException e) {
                Bitmap bitmap = ImageAnimator.getImageBitmapFromAssets(this, q, Utils.getRealScreenWidth(this));
                iv_learn_question_card.setImageBitmap(bitmap);
                iv_learn_question_card.setVisibility(View.VISIBLE);
                iv_learn_question_card_gif.setVisibility(View.GONE);
            }
        } else {
            iv_learn_question_card.setVisibility(View.GONE);
            iv_learn_question_card_gif.setVisibility(View.GONE);
        }
        // Every card starts with its answer hidden.
        hideCardAnswer();
    }

    /**
     * Records one answer and slides the result panel up. choice is the index in radioButtons that
     * feedback highlights when the answer is wrong.
     */
    void showResultLayout(int choice, boolean isCorrect) {
        // Locks every input for the current question and detaches the radio listener, so a second
        // tap cannot grade the same question again.
        disableLayout();
        radioGroupAnswer.setOnCheckedChangeListener(null);
        // The skip button stays dimmed and disabled until the next question is rendered, so the
        // user moves on through the result panel's next button.
        llNextQuestion.setAlpha(0.5f);
        llNextQuestion.setEnabled(false);
        Config.USING_SET_PURPOSE purpose = (Config.USING_SET_PURPOSE) getIntent().getSerializableExtra(EXTRA_USING_SET_PURPOSE);
        // Whether the verdict is shown depends on the mode: the exam's show-answers setting in
        // PLAYING, and the instant-feedback setting otherwise.
        if (purpose == Config.USING_SET_PURPOSE.PLAYING) {
            if (SessionData.getInstance().isExamShowAnswers()) {
                showFeedback(choice, isCorrect);
            } else hideFeedback();
        } else {
            if (SessionData.getInstance().isInstantFeedBack()) {
                showFeedback(choice, isCorrect);
            } else hideFeedback();
        }

        if (isCorrect) {
            correctAnswer++;
        } else {
            incorrectAnswer++;
        }

        int questionID = currentQuestion.getId();
        FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(getBaseContext());

        // Only correct answers in LEARNING raise the set's correct counter in the database, the
        // counter that initData reset.
        if (purpose == Config.USING_SET_PURPOSE.LEARNING && isCorrect)
            try {
                dbHelper.incrementCorrectNumberOfSet(setIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Exam answers leave the per-question statistics unchanged; every other answer updates
        // them.
        if (purpose != Config.USING_SET_PURPOSE.PLAYING) {
            try {
                if (isCorrect) {
                    dbHelper.updateQuestionStatistic(questionID, true);
                } else {
                    dbHelper.updateQuestionStatistic(questionID, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An exam answer always closes its question. In other modes only a correct answer does, so
        // a missed question comes back in a later round.
        if (purpose == Config.USING_SET_PURPOSE.PLAYING)
            currentQuestion.setAnswered(true);
        else if (isCorrect) {
            currentQuestion.setAnswered(true);
        }
        // Every answer closes the question for the current round, which is the flag the round
        // logic in onPresentAnimationInNextQuestionFinished checks.
        currentQuestion.setAnsweredInOneRound(true);

        final int viewHeight = ((FrameLayout) ll_result_sub_test_view.getParent()).getHeight();
        // This is the opposite of the spring in nextQuestion: y = parentHeight - panelHeight *
        // value moves the panel from just below its parent up to fully shown. Overshoot clamping
        // stops it at the end value instead of bouncing past it.
        Spring spring = SpringSystem.create().createSpring();
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // You can observe the updates in the spring
                // state by asking its current value in onSpringUpdate.
                float val = (float) spring.getCurrentValue();
                float newY = viewHeight - ll_result_sub_test_view.getHeight() * val;
                ll_result_sub_test_view.setY(newY);
            }
        });
        spring.setOvershootClampingEnabled(true);
        spring.setEndValue(1);
        ll_result_sub_test_view.setVisibility(View.VISIBLE);

        // Updates the bar at once with the new tallies, without waiting for the next question.
        roundCornerProgressBar.setMax(totalNumberOfQuestions);
        roundCornerProgressBar.setProgress(correctAnswer);
        roundCornerProgressBar.setSecondaryProgress(correctAnswer + incorrectAnswer);
    }

    /**
     * Shows the result panel in the neutral colour with the verdict, icon, explanation and
     * separators hidden, so correctness is not revealed.
     */
    private void hideFeedback() {
        result_view.setBackgroundColor(ContextCompat.getColor(this, R.color.resultBackgroundNeutral));
        tv_result.setVisibility(View.GONE);
        llExplain.setVisibility(View.GONE);
        iv_icon_result.setVisibility(View.GONE);
        separator1.setVisibility(View.GONE);
        separator2.setVisibility(View.GONE);
    }

    /**
     * Colours the panel by the verdict. On a wrong answer the button at choice, which holds the
     * correct option, is painted green with white text; the next question clears the background
     * and resets the text colour.
     */
    private void showFeedback(int choice, boolean isCorrect) {
        if (isCorrect) {
            result_view.setBackgroundColor(ContextCompat.getColor(this, R.color.soloCorrect));
            tv_result.setText(R.string.solo_question_correct);
            iv_icon_result.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_correct_white));
        } else {
            result_view.setBackgroundColor(ContextCompat.getColor(this, R.color.soloInCorrect));
            tv_result.setText(R.string.solo_question_incorrect);
            iv_icon_result.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_incorrect_white));
            radioButtons[choice].setBackgroundColor(ContextCompat.getColor(this, R.color.soloCorrect));
            radioButtons[choice].setTextColor(ContextCompat.getColor(this, R.color.colorWhite));

        }
        // The "see why" control appears only when the question has an explanation.
        if (Utils.isEmptyString(currentQuestion.getExplanation()))
            llExplain.setVisibility(View.GONE);
        else llExplain.setVisibility(View.VISIBLE);
    }

    public void startCounter() {
        // Stops any earlier timer, so that only one countdown ever drives the display and the
        // finish.
        if (counter != null) {
            counter.stop();
            counter = null;
        }
        // Exam time is given in minutes and turned into milliseconds, with one second added to the
        // duration, so a 30-minute exam runs for 1,801,000 ms and ticks every 50 ms.
        int time = SessionData.getInstance().getExamTime() * 1000 * 60;
        counter = new CountDownTimerWithPause(this, time + 1000, 50) {
            @Override
            public void onTick(int millisUntilFinished) {
                // Splits the remaining time into h:mm:ss with zero-padded minutes and seconds. For
                // example, 3,725,400 ms gives 3725 s, so 5 seconds, 2 minutes and 1 hour, shown as
                // "1:02:05".
                int secondsLeft = (millisUntilFinished / 1000) % 60;
                int minutesLeft = (millisUntilFinished / (1000 * 60)) % 60;
                int hoursLeft = (millisUntilFinished / (1000 * 60 * 60)) % 24;
                String seconds = (secondsLeft < 10 ? "0" : "") + (secondsLeft);
                String minutes = (minutesLeft < 10 ? "0" : "") + (minutesLeft);
                String hours = (hoursLeft + "");
                tv_time_left.setText(String.format("%s:%s:%s", hours, minutes, seconds));
            }

            @Override
            public void onFinish() {
                tv_time_left.setText("0:00:00");
                ResultActivity.startLearningPreviewActivity(LearnActivity.this, false, setIndex, true, true, correctAnswer);
            }
        }.startCountDown();
    }

    @Override
    protected void onResume() {
        // The countdown runs only while the activity is in the foreground: onPause pauses it and
        // this resumes it.
        super.onResume();
        if (counter != null)
            counter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (counter != null)
            counter.pause();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops pending transition steps, so that no callback touches the
        // views after the activity is destroyed.
        super.onDestroy();
        if (counter != null) {
            counter.stop();
            counter = null;
        }
        if (animationInScheduler != null)
            animationInScheduler.removeCallbacksAndMessages(null);
        if (animationOutScheduler != null)
            animationOutScheduler.removeCallbacksAndMessages(null);
    }

    /**
     * Slides a view out to the left after the given delay and keeps it at its end position until
     * animationIn replaces it. Null or GONE views are skipped, but each view's delay still comes
     * from its index.
     */
    public void animationOut(View v, long duration) {
        if (v == null)
            return;
        if (v.getVisibility() == View.GONE)
            return;
        Animation outAnim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.animation_leave_center_to_left);
        outAnim.setFillAfter(true);
        outAnim.setStartOffset(duration);
        v.startAnimation(outAnim);
    }

    /**
     * Slides a view in from the right after the given delay and keeps its final position; null and
     * GONE views are skipped.
     */
    public void animationIn(View v, long duration) {
        if (v == null)
            return;
        if (v.getVisibility() == View.GONE)
            return;
        Animation inAnim = AnimationUtils.loadAnimation(this.getBaseContext(), R.anim.animation_enter_right_to_center);
        inAnim.setFillAfter(true);
        inAnim.setStartOffset(duration);
        v.startAnimation(inAnim);
    }

    /**
     * position counts from 1 in the order of the arguments; any value outside 1 to 4, such as -1,
     * gives all four buttons the normal colour.
     */
    public void setAnswerTextColor(RadioButton ans1, RadioButton ans2, RadioButton ans3, RadioButton ans4, int position, int answerText, int selectedText) {
        RadioButton[] radioButtons = new RadioButton[]{ans1, ans2, ans3, ans4};
        for (int i = 0; i < 4; i++) {
            if (position == i + 1) {
                radioButtons[i].setTextColor(ContextCompat.getColor(this, selectedText));
            } else radioButtons[i].setTextColor(ContextCompat.getColor(this, answerText));
        }
    }

    /**
     * Reveals the know / don't know panel together with the answer, and hides the reveal button.
     */
    private void showCardAnswer() {
        ll_learn_card_answer.setVisibility(View.VISIBLE);
        btn_learn_see_answer.setVisibility(View.GONE);
    }

    private void hideCardAnswer() {
        ll_learn_card_answer.setVisibility(View.GONE);
        btn_learn_see_answer.setVisibility(View.VISIBLE);
    }

    /**
     * Grades a flashcard with the user's own verdict, with no result panel. Only "know" marks the
     * card as answered and raises the set counter, so a "don't know" card comes back in a later
     * round.
     */
    private void nextCardQuestion(boolean isCorrect) {
        FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(getBaseContext());
        int questionID;
        // A tap before any card has been shown is ignored.
        if (currentQuestion == null) return;
        else questionID = currentQuestion.getId();
        if (isCorrect) {
            correctAnswer++;
            currentQuestion.setAnswered(true);
            currentQuestion.setAnsweredCorrectly(true);
            dbHelper.incrementCorrectNumberOfSet(setIndex);
            dbHelper.updateQuestionStatistic(questionID, true);
        } else {
            incorrectAnswer++;
            dbHelper.updateQuestionStatistic(questionID, false);
            currentQuestion.setAnsweredCorrectly(false);
        }
        currentQuestion.setAnsweredInOneRound(true);
        // Advances with calculate set, just as the result panel's next button does.
        nextQuestion(true);
    }

    /**
     * Armed by the first back press and disarmed again after 2 seconds, so leaving the screen
     * needs two presses within that time.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // While an image is zoomed, back closes the zoom and leaves the session running.
        if (SessionData.getInstance().isZoomingImage()) {
            ((ImageView) findViewById(R.id.iv_expand_background)).setVisibility(View.GONE);
            imv_expanded_display.setVisibility(View.GONE);
            SessionData.getInstance().setZoomingImage(false);
        } else {
            if (doubleBackToExitPressedOnce) {
                clickBackHandler();
            } else {
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * With no correct answers the activity finishes at once. Otherwise an ad is tried first, and
     * finish() runs here only when none is shown; when one is shown, onMessageEvent finishes the
     * activity after it closes.
     */
    private void clickBackHandler() {
        if (correctAnswer < 1) {
            finish();
            return;
        }

        if (SessionData.getInstance().isDisplayingMyAds) {
            if (!Utils.showMyInterAds(this)) {
                finish();
            }
            // The SessionData flag is cleared after one attempt, so later exits go straight to the
            // interstitial path.
            SessionData.getInstance().isDisplayingMyAds = false;
        } else if (!Utils.showInterAds(mInterstitialAd)) {
            finish();
        }
    }

    /**
     * Disables all four options and both true/false buttons together, so no input can change an
     * answer that has already been graded.
     */
    private void disableLayout() {
        for (RadioButton choice : radioButtons) {
            choice.setEnabled(false);
        }
        tvButtonTrue.setEnabled(false);
        tvButtonFalse.setEnabled(false);
    }

    private void enableLayout() {
        for (RadioButton choice : radioButtons) {
            choice.setEnabled(true);
        }
        tvButtonTrue.setEnabled(true);
        tvButtonFalse.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Utils.AdsClosedEvent event) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is registered only between onStart and onStop, so an ad-closed event is
        // delivered only while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
