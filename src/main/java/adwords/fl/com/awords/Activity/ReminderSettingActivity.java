/*
 * Lets the user pick a reminder hour from 0 to 23 on a seek bar and stores it in SessionData.
 * Dragging only updates newTime; the hour is saved and the label refreshed when a touch ends.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.SessionData;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ReminderSettingActivity extends BaseActivity {

    private TextView tvReminderTime;
    private AppCompatSeekBar sbReminderTime;

    private LinearLayout llBack;
    /**
     * Last hour reported by the seek bar; it holds 20 until the listener first fires.
     */
    private int newTime = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_setting);
    }

    @Override
    protected void initView() {
        super.initView();


        tvReminderTime = (TextView) findViewById(R.id.tv_reminder_time);
        sbReminderTime = (AppCompatSeekBar) findViewById(R.id.seekBarReminderTime);
        llBack = (LinearLayout) findViewById(R.id.ll_back);

    }

    @Override
    protected void initData() {
        super.initData();

        // The label is the reminder_text string, a space, the hour and "h"; for example, hour 7
        // ends the label with " 7h".
        sbReminderTime.setMax(23);
        sbReminderTime.setProgress(SessionData.getInstance().getReminderTime());
        tvReminderTime.setText(getString(R.string.reminder_text) + " "
        + SessionData.getInstance().getReminderTime() + "h");
    }

    @Override
    protected void initEvent() {
        super.initEvent();

        sbReminderTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                newTime = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving happens only here, so progress changes that do not end a touch update
                // newTime but are not persisted.
                seekBar.setProgress(newTime);
                SessionData.getInstance().setReminderTime(newTime);
                tvReminderTime.setText(getString(R.string.reminder_text) + " "
                        + newTime + "h");
            }
        });

        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
