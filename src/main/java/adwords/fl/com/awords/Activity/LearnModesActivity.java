/*
 * Shows a preview of one question set with its learning options, then starts the chosen learning
 * mode. initData reads the set index from the launching intent and loads the matching questions
 * from FlashcardDBHelper. It hands that list to SessionData as the in-memory list and shows it in
 * a RecyclerView. Each option control takes its starting state from SessionData in initView and
 * writes changes straight back in initEvent, so the next activity reads them through that
 * singleton. initView must run before initEvent and initData, which use the views it finds.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Adapter.QuestionAdapter;
import adwords.fl.com.awords.Entity.PracticeTest;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;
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

import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;

public class LearnModesActivity extends BaseActivity {

    /**
     * These are intent keys. EXTRA_PREVIEW_SET_INDEX carries the set to preview and is also
     * forwarded to LearnActivity.
     */
    public static String EXTRA_PREVIEW_DISPLAY_SCORE = "EXTRA_PREVIEW_DISPLAY_SCORE";
    public static String EXTRA_PREVIEW_CORRECT_ANSWER = "EXTRA_EXAM_PERCENT";
    public static String EXTRA_PREVIEW_SET_INDEX = "EXTRA_PREVIEW_SET_INDEX";
    public static String EXTRA_PREVIEW_FROM_GAME = "EXTRA_PREVIEW_FROM_GAME";
    private SeekArc scoreSeekArc;
    private QuestionRecycleView rvQuestions;
    /**
     * Questions of the previewed set. initData replaces this list and shares the same object with
     * SessionData, so changes made to it elsewhere show up here.
     */
    private ArrayList<Question> listQuestions = new ArrayList<>();
    private TextView tvPracticeTestTitle;
    private TextView tvScore;
    private TextView tvScoreDetail;
    private int percentFinished;
    private Button btnStartTest;
    private QuestionAdapter questionAdapter;
    private LinearLayout ll_back;
    private int setIndex;
    private int correctAnswer;
    private SwitchCompat swInstantFeedback, swStartwDefinition, swShowImage;
    private CheckBox cbMultipleChoice, cbTrueFalse;
    private LinearLayout llSetSetting, llLearnTypes;
    private AppCompatRadioButton rbTypeCard, rbTypeTF, rbTypeMC, rbTypeMatch;
    /**
     * Learning-type radio buttons in index order: card, true/false, multiple choice, matching.
     * SessionData.rbSelectedPosition holds an index into this array.
     */
    private AppCompatRadioButton[] arrRbType;
    private RelativeLayout rlTypeCard, rlTypeTF, rlTypeMC, rlTypeMatch;
    private RelativeLayout rlShowImage, rlStartWithDef;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_modes);

    }

    @Override
    protected void initView() {
        super.initView();

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        btnStartTest = (Button) findViewById(R.id.btnStartTest);
        tvPracticeTestTitle = (TextView) findViewById(R.id.tvSetNumber);
        rvQuestions = (QuestionRecycleView) findViewById(R.id.rvQuestions);
        rvQuestions.setLayoutManager(new LinearLayoutManager(this));
        rvQuestions.setNestedScrollingEnabled(false);
        // Draws the divider drawable resource under each question row, using the inner decoration
        // class.
        rvQuestions.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider));

        scoreSeekArc = (SeekArc) findViewById(R.id.score_seek_arc);

        tvScore = (TextView) findViewById(R.id.tv_score);
        tvScoreDetail = (TextView) findViewById(R.id.tvScoreDetail);
        llSetSetting = (LinearLayout) findViewById(R.id.ll_set_setting);
        llLearnTypes = (LinearLayout) findViewById(R.id.ll_learn_types2);
        cbMultipleChoice = (CheckBox) findViewById(R.id.cbMultipleChoice);
        cbTrueFalse = (CheckBox) findViewById(R.id.cbTrueFalse);
        // Each option control starts from the value kept in SessionData, so choices persist across
        // reopening this screen for as long as the singleton holds them.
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
        // Start-with-definition applies only to flashcard sets. For other sets the row is hidden
        // and the flag is forced off, so a value left from a flashcard session is not carried
        // over. Whether the type chooser shows depends on a separate Constant flag in each case.
        if (SessionData.getInstance().isLearningFlashcard) {
            rlStartWithDef.setVisibility(View.VISIBLE);
            if (Constant.SHOW_QUES_TYPE_FC) {
                llLearnTypes.setVisibility(View.VISIBLE);
            } else {
                llLearnTypes.setVisibility(View.GONE);
            }
        } else {
            rlStartWithDef.setVisibility(View.GONE);
            SessionData.getInstance().setStartWithDefinition(false);
            if (Constant.SHOW_QUES_TYPE) {
                llLearnTypes.setVisibility(View.VISIBLE);
            } else {
                llLearnTypes.setVisibility(View.GONE);
            }
        }
        rbTypeCard = (AppCompatRadioButton) findViewById(R.id.rbTypeCard);
        rbTypeTF = (AppCompatRadioButton) findViewById(R.id.rbTypeTF);
        rbTypeMC = (AppCompatRadioButton) findViewById(R.id.rbTypeMC);
        rbTypeMatch = (AppCompatRadioButton) findViewById(R.id.rbTypeMatching);
        // The array must be built before selectRbType, which walks it to check the saved type.
        arrRbType = new AppCompatRadioButton[]{rbTypeCard, rbTypeTF, rbTypeMC, rbTypeMatch};
        selectRbType(SessionData.getInstance().rbSelectedPosition);


        rlTypeCard = (RelativeLayout) findViewById(R.id.rlTypeCard);
        rlTypeTF = (RelativeLayout) findViewById(R.id.rlTypeTF);
        rlTypeMC = (RelativeLayout) findViewById(R.id.rlTypeMC);
        rlTypeMatch = (RelativeLayout) findViewById(R.id.rlTypeMatching);
        // The card and matching rows are made visible in both branches, so both types are offered
        // for every set.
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
                // The type index decides the next screen. Matching opens MatchingGameActivity
                // flagged as played from a set, and no set index is passed. Every other type opens
                // LearnActivity with LEARNING purpose and the set index.
                if (SessionData.getInstance().rbSelectedPosition == Constant.TYPE_MATCH) {
                    Intent intent = new Intent(LearnModesActivity.this, MatchingGameActivity.class);
                    intent.putExtra(MatchingGameActivity.EXTRA_PLAY_FROM_SET, true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LearnModesActivity.this, LearnActivity.class);
                    intent.putExtra(LearnActivity.EXTRA_USING_SET_PURPOSE, Config.USING_SET_PURPOSE.LEARNING);
                    intent.putExtra(EXTRA_PREVIEW_SET_INDEX, setIndex);
                    startActivity(intent);
                }
                // Logs the chosen type index as the event value. The event name tells flashcard
                // sets apart from test sets.
                if (SessionData.getInstance().isLearningFlashcard) {
                    Utils.logEvent("LearnCardMode", "" + SessionData.getInstance().rbSelectedPosition);
                } else {
                    Utils.logEvent("LearnTestMode", "" + SessionData.getInstance().rbSelectedPosition);
                }
            }
        });
        // This second listener replaces the one set above, since a view keeps one click listener.
        // It opens MainActivity as the root of a new task, clearing the current one. It starts
        // through the base context, which the NEW_TASK flag allows from outside an activity.
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LearnModesActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                getBaseContext().startActivity(intent);
            }
        });

        // With neither question-type box checked (count 0), Start is disabled and dimmed to half
        // alpha; a count of 1 or 2 restores it.
        cbMultipleChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SessionData.getInstance().setEnableMultipleChoice(isChecked);
                if (getNumberOfCheckedCheckbox() == 0) {
                    btnStartTest.setEnabled(false);
                    btnStartTest.setAlpha(0.5f);
                } else {
                    btnStartTest.setEnabled(true);
                    btnStartTest.setAlpha(1.0f);
                }
            }
        });
        // Same rule as the multiple-choice box, applied after storing the true/false flag.
        cbTrueFalse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SessionData.getInstance().setEnableTrueFalse(isChecked);
                if (getNumberOfCheckedCheckbox() == 0) {
                    btnStartTest.setEnabled(false);
                    btnStartTest.setAlpha(0.5f);
                } else {
                    btnStartTest.setEnabled(true);
                    btnStartTest.setAlpha(1.0f);
                }
            }
        });
        // The three switches only copy their state into SessionData; nothing on this screen reacts
        // to them.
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
        // position is copied into a final local so each anonymous listener keeps its own index. A
        // tap checks only that button, clears the other three and stores the index the start
        // button reads. The matching branch fires only when Constant.TYPE_MATCH equals the
        // matching button's index, 3.
        for (int i = 0; i < arrRbType.length; i++) {
            final int position = i;
            arrRbType[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectRbType(position);
                    SessionData.getInstance().rbSelectedPosition = position;
                }
            });
        }

    }

    @Override
    protected void initData() {
        super.initData();
        if (SessionData.getInstance().isLearningFlashcard) {
            btnStartTest.setText(R.string.preview_start_learning_fc);
        } else {
            btnStartTest.setText(R.string.preview_start_learning);
        }
        // A missing extra gives 0, which is then looked up like any other index.
        setIndex = getIntent().getIntExtra(EXTRA_PREVIEW_SET_INDEX, 0);
        FlashcardDBHelper flashcardDBHelper = FlashcardDBHelper.getInstance(this);
        listQuestions = new ArrayList<>();

        // Negative set indexes select special question lists instead of a numbered set
        try {
            // Missed and passed lists come from one filtered query, with true selecting missed and
            // false passed. Bookmarked and unanswered questions have their own queries.
            if (setIndex == ReviewFragment.SET_INDEX_MISSED) {
                listQuestions = flashcardDBHelper.getListOfFilteredQuestions(true);
            } else if (setIndex == ReviewFragment.SET_INDEX_PASSES) {
                listQuestions = flashcardDBHelper.getListOfFilteredQuestions(false);
            } else if (setIndex == ReviewFragment.SET_INDEX_BM) {
                listQuestions = flashcardDBHelper.getListOfBookmarkedQuestions();
            } else if (setIndex == ReviewFragment.SET_INDEX_UNANS) {
                listQuestions = flashcardDBHelper.getListOfUnansweredQuestions();
            } else {
                // Otherwise the index is a set id, and its questions are those whose ids fall in
                // the set's from–to range.
                PracticeTest set = flashcardDBHelper.getSetById(setIndex);
                listQuestions = flashcardDBHelper.getListOfQuestionsByRange(set.getFromQuestionID(), set.getToQuestionID());
            }

        } catch (Exception e) {
            // Any failure, including a lookup that yields no set, is only printed. listQuestions
            // then stays the empty list made above, so the screen shows no questions instead of
            // closing.
            e.printStackTrace();
        }
        // The same list object goes to SessionData, so the learning screens work on it and
        // onResume can redraw from it.
        SessionData.getInstance().listQuestionsOfInMemory = listQuestions;

        tvPracticeTestTitle.setText("Set preview");
        llSetSetting.setVisibility(View.VISIBLE);

        questionAdapter = new QuestionAdapter(listQuestions, this, false);
        rvQuestions.setAdapter(questionAdapter);
        // If both question types were off, both are turned back on in the session and on screen,
        // so at least one type is enabled when the screen opens.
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
     * Counts the checked question-type boxes, 0 to 2; 0 means no type is enabled.
     */
    private int getNumberOfCheckedCheckbox() {
        int checkedCount = 0;
        checkedCount += (cbMultipleChoice.isChecked()) ? 1 : 0;
        checkedCount += (cbTrueFalse.isChecked()) ? 1 : 0;
        return checkedCount;
    }

    /**
     * Checks the button at index and clears the others; an index outside 0..3 leaves all four
     * unchecked.
     */
    private void selectRbType(int index) {
        for (int i = 0; i < arrRbType.length; i++) {
            if (i == index) {
                arrRbType[i].setChecked(true);
            } else {
                arrRbType[i].setChecked(false);
            }
        }

    }

    @Override
    protected void onResume() {
        // questionAdapter is created in initData, which must have run before the first resume.
        super.onResume();
        // learning shuffles and may shorten the shared list: show it as it is now
        questionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first, then MainActivity is started as the root of a fresh
        // task.
        super.onBackPressed();
        clickBackHandler();
    }

    private void clickBackHandler() {
        // CLEAR_TASK together with NEW_TASK removes every activity of the current task and leaves
        // MainActivity as its only one.
        Intent intent = new Intent(LearnModesActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns true at the first question whose image field Utils.isEmptyString reports as
     * non-empty; an empty list gives false.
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
     * Draws a divider drawable across the list's padded width under every row currently laid out.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * The theme's listDivider attribute, read by the one-argument constructor.
         */
        private final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        private Drawable mDivider;

        /**
         * Default divider will be used
         */
        public DividerItemDecoration(Context context) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        /**
         * Custom divider will be used
         */
        public DividerItemDecoration(Context context, int resId) {
            // initView uses this constructor, with a drawable resource id instead of the theme
            // divider.
            mDivider = ContextCompat.getDrawable(context, resId);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the parent's width minus its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height. A bottom of 200, a margin of 8 and a height of 2
                // give a divider from 208 to 210.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
