/*
 * Runs a timed pair-matching game on a grid. initData takes six questions, either from the
 * in-memory set or at random from the database, and appends each one's switched counterpart to
 * make twelve cells. It shuffles them and starts a 300000 ms countdown that ticks every 100 ms.
 * The grid click listener judges taps in pairs. Same-id cells are hidden; a mismatch resets them
 * and plays an animation that calls timer.addTime. The score is elapsed time, sent to
 * MatchingGameResultActivity when every cell is hidden or the countdown ends. initData needs the
 * views found in initView, and the lifecycle callbacks pause, resume and stop the timer.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.Adapter.MatchingGameAdapter;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.CountDownTimerWithPause;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatchingGameActivity extends BaseActivity {
    private LinearLayout llBack;
    private GridView gvMatchingGame;
    private TextView tvTimeCounter;

    private MatchingGameAdapter matchingGameAdapter;

    /**
     * The current tap pair: both null means nothing is selected, only selectedQuestion set means
     * one cell is waiting for its partner.
     */
    private Question selectedQuestion = null;
    private Question secondSelectedQuestion = null;
    private Handler handler = new Handler();
    private TextView tvAddTime;
    private boolean isPlayingFromSet = false;
    private CountDownTimerWithPause timer;

    /**
     * 300000 ms is a five-minute limit; twelve cells make six pairs.
     */
    public static final int MATCHING_GAME_TIME_BOX = 300000;
    public static final int NUMBER_OF_QUESTIONS = 12;
    public static final String EXTRA_PLAY_FROM_SET = "extra_play_from_set";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching_game);

    }

    @Override
    protected void initView() {
        super.initView();
        llBack = findViewById(R.id.ll_back);
        gvMatchingGame = findViewById(R.id.gvMatchingGame);
        tvTimeCounter = findViewById(R.id.tvTimeCounter);
        tvAddTime = findViewById(R.id.tv_add_time);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gvMatchingGame.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // First tap of a pair: remember the question and mark its cell as selected.
                if (selectedQuestion == null && secondSelectedQuestion == null) {
                    selectedQuestion = (Question) matchingGameAdapter.getItem(i);
                    matchingGameAdapter.setSelectedOnPosition(i);
                } else {
                    if (secondSelectedQuestion == null) {
                        secondSelectedQuestion = (Question) matchingGameAdapter.getItem(i);
                        // Reference equality: if the second tap yields the very same Question
                        // object as the first, no match or mismatch is scored and the pair is
                        // simply cleared below.
                        if (selectedQuestion == secondSelectedQuestion) {
                            matchingGameAdapter.setSelectedOnPosition(i);
                        } else {
                            // Taps are blocked while the outcome is shown and re-enabled by the
                            // runnable posted after this branch.
                            gvMatchingGame.setEnabled(false);
                            // Two different Question objects that share an id count as a match.
                            if (selectedQuestion.getId() == secondSelectedQuestion.getId()) {
                                matchingGameAdapter.setCorrectOnPosition(i);
                                //hide both views
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        /*
                            The hiding action will be processed at the cellView properties directly
                             */
                                        matchingGameAdapter.hideCorrect();
                                        //check if all items are hidden
                                        if (matchingGameAdapter.isAllCellInvisible()) {
                                            // Once the last pair is hidden the timer is stopped
                                            // and the score is taken from its remaining time.
                                            timer.stop();
                                            displayResultPage();
                                        }
                                    }
                                }, 1);
                            } else {
                                matchingGameAdapter.setInCorrectOnPosition(i);
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        matchingGameAdapter.resetIncorrect();
                                        animateWhenWrong();

                                    }
                                }, 1);
                            }
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gvMatchingGame.setEnabled(true);
                                }
                            }, 1);
                        }
                        // The pair is cleared after either outcome so the next tap starts a new
                        // pair.
                        selectedQuestion = null;
                        secondSelectedQuestion = null;
                    }

                }
            }
        });
    }

    /**
     * Plays the wrong-answer feedback. tvAddTime is placed centred on the grid and sent up past
     * the top edge and 300 px to the left over 700 ms. It fades out and shrinks to 0.3 scale on
     * the way, then the timer is given 1000 ms.
     */
    private void animateWhenWrong() {
        tvAddTime.setVisibility(View.VISIBLE);
        // Alpha and scale are reset each time because the previous run left the view at alpha 0
        // and scale 0.3.
        tvAddTime.setAlpha(1);
        float startY = gvMatchingGame.getHeight() / 2 - tvAddTime.getHeight();
        float startX = gvMatchingGame.getWidth() / 2 - tvAddTime.getWidth() / 2;
        tvAddTime.setY(startY);
        tvAddTime.setX(startX);
        tvAddTime.setScaleX(1);
        tvAddTime.setScaleY(1);

        tvAddTime.animate().alpha(0).y(0 - tvAddTime.getHeight()).x(startX - 300).scaleX(0.3f).scaleY(0.3f).setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The 1000 ms reaches the timer only after the animation ends, not when
                        // the wrong pair is tapped.
                        timer.addTime(1000);
                    }
                });

    }

    private void displayResultPage() {
        Intent intent = new Intent(this, MatchingGameResultActivity.class);
        //send score here
        int score = (MATCHING_GAME_TIME_BOX - timer.getTimeLeft());
        intent.putExtra(MatchingGameResultActivity.EXTRA_SCORE, score);
        intent.putExtra(EXTRA_PLAY_FROM_SET, isPlayingFromSet);
        startActivity(intent);
        // Finishing here means back from the result screen does not return to a finished game.
        finish();

    }


    @Override
    protected void initData() {
        super.initData();
        Intent intent = getIntent();
        isPlayingFromSet = intent.getBooleanExtra(EXTRA_PLAY_FROM_SET, false);
        List<Question> listQuestions = new ArrayList<>();
        if (isPlayingFromSet) {
            // Playing from a set needs at least six in-memory questions. With fewer, or none, the
            // screen closes before a timer is created, which is why the lifecycle methods
            // null-check the timer.
            if (SessionData.getInstance().listQuestionsOfInMemory == null
                    || SessionData.getInstance().listQuestionsOfInMemory.size() < (NUMBER_OF_QUESTIONS / 2)) {
                Toast.makeText(this, "Not enough questions for matching game", Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                // The shuffle reorders the shared session list in place, so the first six after it
                // are a random pick.
                Collections.shuffle(SessionData.getInstance().listQuestionsOfInMemory);
                for (int i = 0; i < NUMBER_OF_QUESTIONS / 2; i++) {
                    listQuestions.add(SessionData.getInstance().listQuestionsOfInMemory.get(i));
                }
            }
        } else {
            FlashcardDBHelper db = FlashcardDBHelper.getInstance(this);
            listQuestions = db.getListRandomQuestions(NUMBER_OF_QUESTIONS / 2);
        }
        // Indices 0 to 5 hold the originals; each switched counterpart is appended at 6 to 11,
        // giving twelve cells before the final shuffle.
        for(int i=0; i < NUMBER_OF_QUESTIONS / 2; i++){
            listQuestions.add(listQuestions.get(i).getSwitchedQuestion());
        }
        Collections.shuffle(listQuestions);
        matchingGameAdapter = new MatchingGameAdapter(gvMatchingGame, listQuestions, this);
        gvMatchingGame.setAdapter(matchingGameAdapter);
        timer = new CountDownTimerWithPause(this, MATCHING_GAME_TIME_BOX, 100) {
            @Override
            public void onTick(int timeCountInMilliSeconds) {
                // Shows the time box minus the reported count in seconds. For example, a count of
                // 297500 displays 2.5.
                tvTimeCounter.setText(((MATCHING_GAME_TIME_BOX - timeCountInMilliSeconds) * 1.0 / 1000) + "");
            }

            @Override
            public void onFinish() {
                // When time runs out the result page is shown with the score computed from the
                // timer.
                displayResultPage();
            }
        }.startCountDown();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (timer != null) {
            timer.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            timer.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null) {
            timer.stop();
        }
    }
}
