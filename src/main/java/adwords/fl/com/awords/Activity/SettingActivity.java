/*
 * The settings screen: sound effects and the daily reminder on or off, and rows that open the
 * reminder hour and the game settings. Its four row labels come from the config's
 * SETTING_ITEMS_LIST, '|'-separated in that order.
 */
package adwords.fl.com.awords.Activity;

import adwords.fl.com.awords.MyApplication;
import adwords.fl.com.awords.R;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each switch writes both SessionData and the preferences, so the running app and the next launch
 * agree on the setting.
 */
public class SettingActivity extends BaseActivity {

    private LinearLayout llBack;
    private LinearLayout llReminderTime, llGameSetting;
    private TextView tvSound, tvReminder, tvReminderTime, tvGameSetting;
    private SwitchCompat swSound, swReminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        super.initView();

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llReminderTime = (LinearLayout) findViewById(R.id.ll_setting_reminder_time);
        llGameSetting = (LinearLayout) findViewById(R.id.ll_setting_game);
        tvSound = (TextView) findViewById(R.id.tv_setting_sound);
        tvReminder = (TextView) findViewById(R.id.tv_setting_reminder);
        tvReminderTime = (TextView) findViewById(R.id.tv_setting_reminder_time);
        tvGameSetting = (TextView) findViewById(R.id.tv_setting_game);
        swSound = (SwitchCompat) findViewById(R.id.sw_setting_sound);
        swReminder = (SwitchCompat) findViewById(R.id.sw_setting_reminder);

        // Checked here, before initEvent sets the listeners, so showing the saved state saves and
        // schedules nothing
        swSound.setChecked(SessionData.getInstance().isSoundOn);
        swReminder.setChecked(SessionData.getInstance().isNotificationOn);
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

        swSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The in-memory flag is set before the preference is saved, so code reading
                // SessionData during this run sees the change at once.
                SessionData.getInstance().isSoundOn = isChecked;
                Utils.getInstance().saveToPreferences(getBaseContext(), Constant.PREF_IS_SOUND_ON, isChecked);
            }
        });

        swReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SessionData.getInstance().isNotificationOn = isChecked;
                Utils.getInstance().saveToPreferences(getBaseContext(), Constant.PREF_IS_NOTIFICATION_ON, isChecked);
                // Turning the reminder on schedules the daily reminder through MyApplication;
                // turning it off cancels through cancelLocalNotification instead.
                if (isChecked) {
                    ((MyApplication) getApplication()).scheduleDailyReminder();
                } else {
                    ((MyApplication) getApplication()).cancelLocalNotification(1);
                }
            }
        });

        llReminderTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen only opens the reminder time screen; the hour itself is chosen in
                // ReminderSettingActivity.
                startActivity(new Intent(SettingActivity.this, ReminderSettingActivity.class));
            }
        });

        llGameSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, GameSettingActivity.class));
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();

        // SETTING_ITEMS_LIST needs at least four entries, in the order sound, reminder, reminder
        // time, game; for example "Sound|Reminder|Time|Game". The bar is escaped because split
        // takes a regex.
        String[] labels = SessionData.getInstance().configEntity.SETTING_ITEMS_LIST.split("\\|");
        // trim removes the spaces around each bar, so "Sound | Reminder" gives "Sound" and
        // "Reminder".
        tvSound.setText(labels[0].trim());
        tvReminder.setText(labels[1].trim());
        tvReminderTime.setText(labels[2].trim());
        tvGameSetting.setText(labels[3].trim());
    }
}
