/*
 * The exams taken: their count and average score, then one row per saved exam with its date and
 * score. A tapped exam's questions go to SessionData's in-memory list, which
 * ExamQuestionsActivity shows along with the Exam passed in the intent.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Entity.Exam;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.ExamDBHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * listExams is loaded in initData and read straight from the field by ExamAdapter for the count,
 * each bound row and each tap, so a later database change is not shown unless the list is reloaded
 * and the adapter notified.
 */
public class ProgressActivity extends BaseActivity {

    private LinearLayout llBack;
    private TextView tvExamCount, tvAverageScore, tvEmpty;
    private RecyclerView rvExams;

    private ExamDBHelper examDBHelper;
    /**
     * Adapter positions index this list directly, so row order is the order getListOfExams
     * returns.
     */
    private ArrayList<Exam> listExams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);
        Utils.setupBannerAds(this);
    }

    @Override
    protected void initView() {
        super.initView();

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        tvExamCount = (TextView) findViewById(R.id.tv_progress_exam_count);
        tvAverageScore = (TextView) findViewById(R.id.tv_progress_average_score);
        tvEmpty = (TextView) findViewById(R.id.tv_progress_empty);
        rvExams = (RecyclerView) findViewById(R.id.rv_progress_exams);
        rvExams.setLayoutManager(new LinearLayoutManager(this));
        rvExams.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        examDBHelper = ExamDBHelper.getInstance(this);
        listExams = examDBHelper.getListOfExams();

        // The count and the average come from their own database queries, not from listExams.
        tvExamCount.setText(getString(R.string.progress_exam_count, examDBHelper.getNumberOfExams()));
        tvAverageScore.setText(getString(R.string.progress_average_score, examDBHelper.getAverageExamScore()));
        // The empty message shows only when no exam row was loaded; the count and average are set
        // either way.
        tvEmpty.setVisibility(listExams.isEmpty() ? View.VISIBLE : View.GONE);

        // The adapter is set only after listExams is filled, because getItemCount and
        // onBindViewHolder read that field.
        rvExams.setAdapter(new ExamAdapter());
    }

    private void openExam(Exam exam) {
        // The questions are put into the shared in-memory list before the activity starts, so they
        // are in place when ExamQuestionsActivity opens; each later openExam replaces them.
        SessionData.getInstance().listQuestionsOfInMemory = examDBHelper.getQuestionOfExam(exam.getId());

        Intent intent = new Intent(this, ExamQuestionsActivity.class);
        // putExtra only accepts the Exam because it is Parcelable or Serializable; the questions
        // travel through SessionData instead.
        intent.putExtra(ExamQuestionsActivity.EXTRA_EXAM, exam);
        startActivity(intent);
    }

    private class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {

        @Override
        public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, so the RecyclerView adds the row itself while the
            // parent still supplies its layout params.
            View view = getLayoutInflater().inflate(R.layout.item_progress_exam, parent, false);
            return new ExamViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ExamViewHolder holder, int position) {
            Exam exam = listExams.get(position);
            holder.tvDate.setText(getString(R.string.progress_exam_date, exam.getDateTaken()));
            holder.tvScore.setText(getString(R.string.progress_exam_score, exam.getTotalScore()));
        }

        @Override
        public int getItemCount() {
            return listExams.size();
        }

        class ExamViewHolder extends RecyclerView.ViewHolder {
            TextView tvDate, tvScore;

            ExamViewHolder(View itemView) {
                super(itemView);
                tvDate = (TextView) itemView.findViewById(R.id.tv_progress_exam_date);
                tvScore = (TextView) itemView.findViewById(R.id.tv_progress_exam_score);
                // The listener is set once per holder, in the constructor, and not in
                // onBindViewHolder, even though holders are reused for other positions.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at tap time, so a recycled holder opens the
                        // exam it shows now, not the one it was first bound to.
                        openExam(listExams.get(getAdapterPosition()));
                    }
                });
            }
        }
    }
}
