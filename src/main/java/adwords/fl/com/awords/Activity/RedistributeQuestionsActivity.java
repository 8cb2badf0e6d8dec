/*
 * Lets the user choose how many questions go into each set and, if the current exam is purchased,
 * rebuilds all sets in the database at that size. The seek bar listener keeps
 * newNumberOfQuestionsPerSet at 6 or more and mirrors it in a label. The redistribute button reads
 * that field, and for unpaid exams it sends the user to PurchaseActivity instead.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class RedistributeQuestionsActivity extends BaseActivity {

    private LinearLayout llBack;
    private AppCompatSeekBar sbQuestionPerSet;
    private TextView tvQuestionPerSet;
    private TextView tvRedistribute;
    /**
     * Set size used by the redistribute button. It starts at 1 and the seek bar listener only ever
     * writes 6 or more, so the division and modulo below never see zero.
     */
    private int newNumberOfQuestionsPerSet = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redistribute_questions);
    }

    @Override
    protected void initView() {
        super.initView();

        tvQuestionPerSet = (TextView) findViewById(R.id.tv_question_per_set);
        tvRedistribute = (TextView) findViewById(R.id.tv_btn_redistribute);
        sbQuestionPerSet = (AppCompatSeekBar) findViewById(R.id.seekBarQuestionPerSet);
        llBack = (LinearLayout) findViewById(R.id.ll_back);

    }

    @Override
    protected void initData() {
        super.initData();

        // setProgress runs before setMax(50), so the stored size is clamped first to the bar's
        // earlier max and then to 50, while the label shows the stored number as is.
        sbQuestionPerSet.setProgress(SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET);
        sbQuestionPerSet.setMax(50);
        tvQuestionPerSet.setText(SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET + "");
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

        tvRedistribute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Utils.logEvent("RedisQues", newNumberOfQuestionsPerSet + "");

                    // The purchase flag is looked up by the current exam name. A missing entry
                    // makes the unboxing throw, and the catch below then shows the retry toast.
                    boolean isPurchase = SessionData.getInstance().hmIsPurchase.get(
                            SessionData.getInstance().currentExamName
                    );
                    if(isPurchase){// user has purchased full version
                        SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET = newNumberOfQuestionsPerSet;

                        FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(
                                RedistributeQuestionsActivity.this
                        );

                        // Existing sets are deleted before new ones are inserted. For example, 95
                        // questions at 20 per set give 4 full sets and a rest of 15, which are
                        // passed to insertManySets.
                        dbHelper.deleteAllSets();

                        int numberOfQuestions = (int) dbHelper.getNumberOfQuestions();

                        int fullSet = numberOfQuestions / newNumberOfQuestionsPerSet;

                        int rest = numberOfQuestions % newNumberOfQuestionsPerSet;

                        dbHelper.insertManySets(fullSet, newNumberOfQuestionsPerSet, rest);

                        // Starting MainActivity with NEW_TASK and CLEAR_TASK drops the current
                        // back stack, so the main screen is rebuilt with the new set layout.
                        Intent it = new Intent(RedistributeQuestionsActivity.this, MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(it);

                    }else {// user has not purchased
                        Toast.makeText(RedistributeQuestionsActivity.this,
                                "Buy full version to change number of questions each test", Toast.LENGTH_SHORT).show();
                        Intent it = new Intent(RedistributeQuestionsActivity.this,
                                PurchaseActivity.class);
                        startActivity(it);
                    }
                }catch (Exception e){
                    Toast.makeText(RedistributeQuestionsActivity.this,
                            "Please try again!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            }
        });

        sbQuestionPerSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // at least 6 questions per set
                int val = 6;
                // Progress below 6 is raised to 6, so moving the bar to 3 shows and stores 6.
                if(progress >= 6){
                    val = progress;
                }

                tvQuestionPerSet.setText(val + "");

                newNumberOfQuestionsPerSet = val;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // When the drag ends, the bar snaps to the stored value, so it cannot stay below
                // 6.
                sbQuestionPerSet.setProgress(newNumberOfQuestionsPerSet);
            }
        });
    }
}
