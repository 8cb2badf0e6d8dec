/*
 * Shows a finished matching game's score in seconds and compares it with the best score held in
 * SessionData, where lower is better. A strictly lower score becomes the new best. The back area
 * restarts MainActivity in a new task, while Play again only finishes this screen and returns to
 * the activity beneath it.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MatchingGameResultActivity extends BaseActivity {
    private TextView tvScore;
    private TextView tvHighestScore;
    private TextView tvScoreInfo;
    private Button btnPlayAgain;
    private LinearLayout llBack;
    public static final String EXTRA_SCORE = "extra_score";

    private boolean isPlayingFromSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching_game_result);
    }

    @Override
    protected void initView() {
        super.initView();
        tvScore = findViewById(R.id.tv_game_matching_score);
        tvHighestScore = findViewById(R.id.tv_game_matching_highest_score);
        tvScoreInfo = findViewById(R.id.tv_matching_game_score_info);
        btnPlayAgain = findViewById(R.id.btn_play_again);
        llBack = findViewById(R.id.ll_back);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainPageIntent = new Intent(MatchingGameResultActivity.this, MainActivity.class);
                mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MatchingGameResultActivity.this.startActivity(mainPageIntent);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        isPlayingFromSet = getIntent().getBooleanExtra(MatchingGameActivity.EXTRA_PLAY_FROM_SET, false);
        int score = getIntent().getIntExtra(EXTRA_SCORE, 0);
        // A negative score is clamped to 0 before display and comparison.
        if(score < 0){
            score = 0;
        }
        // Milliseconds become seconds; 45000 displays as "45.0 seconds".
        tvScore.setText((score * 1.0 / 1000) + " seconds");
        // Only a strictly smaller score replaces the stored best; an equal score just shows "Your
        // score:".
        if(score < SessionData.getInstance().getMatchingGameHighestScore()){
            tvScoreInfo.setText("New highest score!");
            SessionData.getInstance().setMatchingGameHighestScore(score);
        } else {
            tvScoreInfo.setText("Your score:");
        }
        tvHighestScore.setText((SessionData.getInstance().getMatchingGameHighestScore() * 1.0 / 1000) + " seconds");

        btnPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }
}
