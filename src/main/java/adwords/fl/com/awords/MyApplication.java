/*
 * Runs once per process start: loads session data, starts crash reporting and ads, and, when
 * reminders are on, reschedules a daily reminder alarm. The delay in seconds until the configured
 * hour, today or tomorrow, is handed to AlarmManager as a repeating RTC_WAKEUP alarm. Scheduling
 * and cancelling both build their intent through getPendingIntent, so they address the same
 * broadcast by its id.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Utils.LocalNotificationReceiver;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        // Session data must load first, since the reminder code below reads its flag, hour and
        // text.
        SessionData.getInstance().initData(getApplicationContext());
        Utils.initCrashlytics(this);
        Utils.initAds(this);

        if (SessionData.getInstance().isNotificationOn) {
            scheduleDailyReminder();
        }
    }

    /**
     * Schedules the daily reminder at the configured hour, today or tomorrow; SettingActivity
     * calls it when the reminder is turned on.
     */
    public void scheduleDailyReminder() {
        // Cancelling id 1 before scheduling keeps a single reminder instead of adding another
        // each time it is scheduled.
        cancelLocalNotification(1);
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());

        Calendar deadlineDate = Calendar.getInstance();
        deadlineDate.setTimeInMillis(System.currentTimeMillis());
        deadlineDate.set(Calendar.HOUR_OF_DAY, SessionData.getInstance().getReminderTime());
        deadlineDate.set(Calendar.MINUTE, 0);
        deadlineDate.set(Calendar.SECOND, 0);

        long diff = deadlineDate.getTimeInMillis() - currentDate.getTimeInMillis();
        // A passed hour moves to tomorrow: at 21:30 with hour 20, diff is -1.5 h, plus 24 h
        // gives 22.5 h, passed on as 81000 seconds.
        if (diff < 0) {
            diff += 24*60*60*1000;
        }
        showLocalNotification(SessionData.getInstance().configEntity.NOTIFICATION_TEXT, (int) (diff / 1000), 1);
    }

    public void showLocalNotification(String msg, int delay, int id) {
        PendingIntent pendingIntentAlarm = getPendingIntent(msg, id);

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTimeInMillis(System.currentTimeMillis());
        currentDate.add(Calendar.SECOND, delay);
        // Get the AlarmManager Service
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Repeat the reminder once a day, starting after the given delay
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentDate.getTimeInMillis(), 24*60*60*1000, pendingIntentAlarm);
    }

    public void cancelLocalNotification(int id) {
        // Extras are not part of PendingIntent matching, so a null message still finds the alarm
        // made with the same id.
        PendingIntent pendingIntentAlarmCancel = getPendingIntent(null, id);
        AlarmManager alarmManagerCancel = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        alarmManagerCancel.cancel(pendingIntentAlarmCancel);
    }

    private PendingIntent getPendingIntent(String msg, int id) {
        Intent alarmIntent = new Intent(getApplicationContext(), LocalNotificationReceiver.class);
        alarmIntent.putExtra("notification_id", id);
        alarmIntent.putExtra("message", msg);

        // The id doubles as request code, so each id owns one alarm; FLAG_UPDATE_CURRENT refreshes
        // the extras of an existing match.
        return PendingIntent.getBroadcast(getApplicationContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
