/*
 * Shows the result of a finished exam: the date taken, the score as a percentage on a read-only
 * arc, a missed-count summary, and the question list through QuestionAdapter. The questions come
 * from SessionData's in-memory list, while score and date come from the Exam passed in the intent,
 * so a caller must set both before starting this screen. Rows are separated by a divider drawn by
 * the inner DividerItemDecoration.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Adapter.QuestionAdapter;
import adwords.fl.com.awords.Entity.Exam;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.view.QuestionRecycleView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;

public class ExamQuestionsActivity extends BaseActivity {
    /**
     * Intent key for the Exam object read in initData.
     */
    public static String EXTRA_EXAM = "EXTRA_EXAM_QUESTION_CORRECT_ANSWER";

    private QuestionRecycleView rvQuestions;
    private QuestionAdapter questionAdapter;
    private TextView tvScore, tvPracticeTestTitle, tvScoreDetail;
    private SeekArc scoreSeekArc;
    private LinearLayout ll_back;

    private ArrayList<Question> listQuestions;
    private int percentFinished, correctAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_questions);
    }

    @Override
    protected void initView() {
        super.initView();

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tvPracticeTestTitle = (TextView) findViewById(R.id.tvSetNumber);
        rvQuestions = (QuestionRecycleView) findViewById(R.id.rvQuestions);
        rvQuestions.setLayoutManager(new LinearLayoutManager(this));
        rvQuestions.setNestedScrollingEnabled(false);
        // The divider comes from the given drawable resource rather than the theme.
        rvQuestions.addItemDecoration(new DividerItemDecoration(ExamQuestionsActivity.this, R.drawable.divider));
        scoreSeekArc = (SeekArc) findViewById(R.id.score_seek_arc);
        tvScore = (TextView) findViewById(R.id.tv_score);
        tvScoreDetail = (TextView) findViewById(R.id.tvScoreDetail);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        listQuestions = SessionData.getInstance().listQuestionsOfInMemory;

        // The Exam extra is required, since it is dereferenced without a check.
        Exam exam = (Exam) getIntent().getSerializableExtra(EXTRA_EXAM);
        tvPracticeTestTitle.setText("Exam taken on " + exam.getDateTaken());

        percentFinished = exam.getTotalScore();

        int sizeOfListQuestions = listQuestions.size();
        correctAnswer = 0;
        // The correct count is worked back from the stored percentage: 75% of 20 questions gives
        // 15, so 5 missed; 33% of 10 gives 3.3, rounded to 3. An empty list leaves it at 0.
        if (sizeOfListQuestions > 0)
            correctAnswer = Math.round(percentFinished * sizeOfListQuestions * 1.0f / 100);

        scoreSeekArc.setProgress(percentFinished);
        tvScore.setText(percentFinished + "%");

        // The flashcard flag only picks which term string ends the summary.
        if (SessionData.getInstance().isLearningFlashcard)
            tvScoreDetail.setText("You missed " + (sizeOfListQuestions - correctAnswer) + " out of " + sizeOfListQuestions + " " + this.getString(R.string.fragment_sets_term_fc));
        else
            tvScoreDetail.setText("You missed " + (sizeOfListQuestions - correctAnswer) + " out of " + sizeOfListQuestions + " " + this.getString(R.string.fragment_sets_term));

        // The score arc is read-only: snap back to the score after the user drags it
        scoreSeekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
                scoreSeekArc.setProgress(percentFinished);
            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int i, boolean b) {

            }
        });

        questionAdapter = new QuestionAdapter(listQuestions, this, true);
        rvQuestions.setAdapter(questionAdapter);
    }

    /**
     * Draws a divider below every visible row, spanning the parent's width minus its left and
     * right padding. Only onDraw is overridden, so no extra space is reserved and the divider is
     * painted just under each child.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Theme attribute read by the constructor that takes no resource id.
         */
        private final int[] ATTRS = new int[]{android.R.attr.listDivider};

        private Drawable mDivider;

        public DividerItemDecoration(Context context, int dividerResId) {
            mDivider = ContextCompat.getDrawable(context, dividerResId);
        }

        public DividerItemDecoration(Context context) {
            // The theme's list divider is fetched and the TypedArray recycled right away, as it is
            // a pooled object.
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            mDivider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
