/*
 * Lets the user pick a test time limit and a question count with two seek bars, each stepping in
 * fives from 5 to 100. initView finds the views and must run before initEvent and initData, which
 * use them. initData sets the bar ranges and labels, then places each bar from the shared
 * "time|questionCount" string in SessionData. The bar listeners write each user change to
 * preferences and to that string, replacing only their own half.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.SoundPlayerUtils;
import adwords.fl.com.awords.Utils.Utils;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class GameSettingActivity extends BaseActivity {

    /**
     * Each range is 5..100 in steps of 5, so with these numbers a bar has 20 positions, 0 to 19.
     */
    public static int MAX_TIME_VALUE = 100;
    public static int MIN_TIME_VALUE = 5;
    public static int INTERVAL_SEEKBAR_TIME = 5;
    public static int MAX_QUESTION_VALUE = 100;
    public static int MIN_QUESTION_VALUE = 5;
    public static int INTERVAL_SEEKBAR_NUM = 5;

    private TextView tv_test_time_min;
    private TextView tv_test_time_max;
    private TextView tv_test_question_min;
    private TextView tv_test_question_max;
    private TextView tv_test_time_display;
    private TextView tv_test_question_display;
    private LinearLayout ll_back;
    private AppCompatSeekBar seekBarTime, seekBarQuestionNum;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_setting);

    }

    @Override
    protected void initView() {
        super.initView();

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_test_time_min = (TextView) findViewById(R.id.tv_test_time_min);
        tv_test_time_max = (TextView) findViewById(R.id.tv_test_time_max);

        tv_test_question_min = (TextView) findViewById(R.id.tv_test_question_min);
        tv_test_question_max = (TextView) findViewById(R.id.tv_test_question_max);

        tv_test_time_display = (TextView) findViewById(R.id.tv_test_time_display);
        tv_test_question_display = (TextView) findViewById(R.id.tv_test_question_display);
        seekBarTime = (AppCompatSeekBar) findViewById(R.id.seekBarTime);
        seekBarQuestionNum = (AppCompatSeekBar) findViewById(R.id.seekBarQuestionNum);

    }

    @Override
    protected void initEvent() {
        super.initEvent();

        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                SoundPlayerUtils.playEffectSoundFromRaw(getBaseContext(), R.raw.touch);
            }
        });

        seekBarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are saved. Progress set from code, as in initData, reports
                // fromUser false and so does not rewrite the stored value.
                if (fromUser) {
                    // Progress maps linearly: position 5 gives 5 + 5 × 5 = 30.
                    int timeProgress = MIN_TIME_VALUE + (progress) * INTERVAL_SEEKBAR_TIME;
                    tv_test_time_display.setText(timeProgress + "");
                    // The value goes to preferences under "saveTime" and into GAME_CONFIG. The
                    // split on an escaped pipe (split takes a regex) keeps the question count at
                    // index 1, so GAME_CONFIG must already hold two parts.
                    Utils.getInstance().saveToPreferences(
                            getBaseContext(), "saveTime", timeProgress);
                    // GAME_CONFIG is stored as "time|questionCount"
                    SessionData.getInstance().configEntity.GAME_CONFIG = timeProgress + "|"
                            + SessionData.getInstance().configEntity.GAME_CONFIG.split("\\|")[1];
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarQuestionNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same mapping as the time bar: position 19 gives 5 + 19 × 5 = 100.
                    int questionNumProgress = MIN_QUESTION_VALUE + (progress) * INTERVAL_SEEKBAR_NUM;
                    tv_test_question_display.setText(questionNumProgress + "");
                    Utils.getInstance().saveToPreferences(getBaseContext(), "saveQuestion", questionNumProgress);
                    // Keeps the time at index 0 and swaps in the new count, mirroring the time
                    // listener.
                    SessionData.getInstance().configEntity.GAME_CONFIG = SessionData.getInstance().configEntity.GAME_CONFIG.split("\\|")[0]
                            + "|" + questionNumProgress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        // Max is the number of steps: (100 − 5) / 5 = 19, so progress 0..19 covers 5..100.
        seekBarTime.setMax((MAX_TIME_VALUE - MIN_TIME_VALUE) / INTERVAL_SEEKBAR_TIME);
        seekBarQuestionNum.setMax((MAX_QUESTION_VALUE - MIN_QUESTION_VALUE) / INTERVAL_SEEKBAR_NUM);
        tv_test_question_max.setText(MAX_QUESTION_VALUE + "");
        tv_test_question_min.setText(MIN_QUESTION_VALUE + "");
        tv_test_time_min.setText(MIN_TIME_VALUE + "");
        tv_test_time_max.setText(MAX_TIME_VALUE + "");
        // The labels show the stored values parsed from GAME_CONFIG; a non-numeric part makes
        // Integer.parseInt throw.
        tv_test_time_display.setText(Integer.parseInt(SessionData.getInstance().configEntity.GAME_CONFIG.split("\\|")[0]) + "");
        tv_test_question_display.setText(Integer.parseInt(SessionData.getInstance().configEntity.GAME_CONFIG.split("\\|")[1]) + "");

        // value / 5 − 1 inverts MIN + progress × 5 because MIN equals the interval (both 5). A
        // stored 30 gives 30 / 5 − 1 = 5, which maps back to 5 + 5 × 5 = 30.
        seekBarTime.setProgress(Integer.parseInt(SessionData.getInstance().configEntity.GAME_CONFIG.split("\\|")[0]) / INTERVAL_SEEKBAR_TIME - 1);
        seekBarQuestionNum.setProgress(Integer.parseInt(SessionData.getInstance().configEntity.GAME_CONFIG.split("\\|")[1]) / INTERVAL_SEEKBAR_NUM - 1);
    }
}
