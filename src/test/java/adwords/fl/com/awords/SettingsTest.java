/*
 * Robolectric tests of the settings reached from the home screen's menu. They cover the sound and
 * reminder switches saved in the default shared preferences, the daily reminder alarm in the
 * shadow AlarmManager and the notification it posts, the game time and question count held in
 * SessionData's GAME_CONFIG, and the touch sound. Each test clears the app's singletons first and
 * reads expected texts by line index from the bundled config.txt. Each next screen is built from
 * the intent the previous activity started, so taps travel the same path a user's would. One test
 * changes the default time zone, and tearDown puts it back.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.GameSettingActivity;
import adwords.fl.com.awords.Activity.ReminderSettingActivity;
import adwords.fl.com.awords.Activity.SettingActivity;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.SoundPlayerUtils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Checkable;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static adwords.fl.com.awords.Screens.text;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Captured when JUnit builds the instance, which happens once per test, so it holds the zone
     * in force before the test body can change it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private List<String> config;
    private AlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches the app, so the database helpers and EventBus are rebuilt
        // for this test's application instead of reusing the last one's.
        Screens.forgetSingletons();
        // The relative path resolves against the working directory, so the test must run from the
        // module root.
        config = Files.readAllLines(Paths.get("src/main/assets/config.txt"), StandardCharsets.UTF_8);
        alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Once the settings screen is up, one alarm is already scheduled, so the reminder starts
     * switched on; sound starts off, because a single tap turns isSoundOn true.
     */
    @Test
    public void homeMenuOpensSettingsWhoseSwitchesAreSavedAndReadBack() throws Exception {
        SettingActivity settings = openSettings();
        assertTrue(Screens.texts(settings.getWindow().getDecorView()).containsAll(
                Arrays.asList(config.get(17).split("\\|"))));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        settings.findViewById(R.id.sw_setting_sound).performClick();
        settings.findViewById(R.id.sw_setting_reminder).performClick();
        // Switching the reminder off cancels the alarm rather than leaving a stale one behind.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("isSoundOn", false));
        assertFalse(prefs.getBoolean("isNotificationOn", true));

        // Runs SessionData's initData and builds a fresh SettingActivity, as a new start would, so
        // the switch states checked below must come from what was saved and not from the old
        // screen.
        SessionData.getInstance().initData(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Checkable) settings.findViewById(R.id.sw_setting_sound)).isChecked());
        assertFalse(((Checkable) settings.findViewById(R.id.sw_setting_reminder)).isChecked());
        settings.findViewById(R.id.sw_setting_reminder).performClick();
        // Turning the reminder back on schedules exactly one alarm again.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void reminderHourAlreadyPastFallsTomorrowAndOneStillToComeToday() throws Exception {
        // A zone where it is now between 12:00 and 13:00, so 8h has passed and 20h is to come
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset moves local time to the 12:00 hour: at 03:xx UTC it gives "GMT+09:00", at
        // 00:xx "GMT+12:00", and at 23:xx "GMT-11:00"; %+03d always writes the sign and two
        // digits.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 12 - utcHour)));
        SettingActivity settings = openSettings();

        for (int hour : new int[] {8, 20}) {
            settings.findViewById(R.id.ll_setting_reminder_time).performClick();
            // The tap on the reminder time row started ReminderSettingActivity, and it is built
            // here from that intent.
            ReminderSettingActivity reminder = Robolectric.buildActivity(ReminderSettingActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            // The assertions below expect the bar's progress to be the hour itself, so progress 8
            // shows "<reminder_text> 8h" and saves reminderTime 8.
            touch((SeekBar) reminder.findViewById(R.id.seekBarReminderTime), hour);
            assertTrue(Screens.texts(reminder.getWindow().getDecorView()).contains(
                    reminder.getString(R.string.reminder_text) + " " + hour + "h"));
            assertEquals(hour, prefs().getInt("reminderTime", -1));

            // the next schedule: the reminder switched off and on again
            settings.findViewById(R.id.sw_setting_reminder).performClick();
            settings.findViewById(R.id.sw_setting_reminder).performClick();
            // The off and on taps together leave a single alarm, not one per switch-on.
            List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
            assertEquals(1, scheduled.size());
            // The expected trigger is today at hour:00:00.000 local time; at 12:xx the hour 8 has
            // already passed, so it moves to tomorrow, while 20 stays today.
            Calendar expected = Calendar.getInstance();
            expected.set(Calendar.HOUR_OF_DAY, hour);
            expected.set(Calendar.MINUTE, 0);
            expected.set(Calendar.SECOND, 0);
            expected.set(Calendar.MILLISECOND, 0);
            if (hour == 8) {
                expected.add(Calendar.DAY_OF_MONTH, 1);
            }
            long at = scheduled.get(0).triggerAtTime;
            // Fails when the scheduled trigger is 3000 ms or more from the expected one, and the
            // message shows the scheduled time as a Date.
            assertTrue(new Date(at).toString(), Math.abs(at - expected.getTimeInMillis()) < 3000);
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
            // The alarm repeats every 86,400,000 ms, one day.
            assertEquals(24 * 60 * 60 * 1000, scheduled.get(0).interval);
        }
    }

    @Test
    public void firedReminderShowsTheConfiguredTextAndOpensTheHome() throws Exception {
        openSettings();
        // The alarm the settings screen left scheduled is fired, and its pending intent is sent;
        // idling the main looper then lets the receiver run and post the notification.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(config.get(19), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open SololearnHomeActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SololearnHomeActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void gameSettingsKeepTimeAndCountInGameConfigAcrossStarts() throws Exception {
        GameSettingActivity game = openGameSettings(openSettings());
        String[] configured = config.get(9).split("\\|");
        assertEquals(configured[0], text(game, R.id.tv_test_time_display));
        assertEquals(configured[1], text(game, R.id.tv_test_question_display));

        // Progress 8 on the time bar must read 45, and GAME_CONFIG must change at once, with the
        // count kept as configured.
        touch((SeekBar) game.findViewById(R.id.seekBarTime), 8);
        assertEquals("45", text(game, R.id.tv_test_time_display));
        assertEquals("45|" + configured[1], SessionData.getInstance().configEntity.GAME_CONFIG);

        // the next start reads the saved time and the count not changed
        SessionData.getInstance().initData(RuntimeEnvironment.getApplication());
        game = openGameSettings(Robolectric.buildActivity(SettingActivity.class).setup().get());
        assertEquals("45", text(game, R.id.tv_test_time_display));
        assertEquals(configured[1], text(game, R.id.tv_test_question_display));

        // Progress 3 on the question bar must mean 20 questions; the second initData shows that
        // "45|20" was stored and not only held in memory.
        touch((SeekBar) game.findViewById(R.id.seekBarQuestionNum), 3);
        assertEquals("45|20", SessionData.getInstance().configEntity.GAME_CONFIG);
        SessionData.getInstance().initData(RuntimeEnvironment.getApplication());
        assertEquals("45|20", SessionData.getInstance().configEntity.GAME_CONFIG);
    }

    @Test
    public void touchSoundPlaysOnlyWhileSoundIsOn() throws Exception {
        // SoundPlayerUtils keeps its pool and loaded-resource map in static fields that outlive a
        // test; nulling the pool and clearing the map makes this test's tap create and load a pool
        // of its own.
        Field pool = SoundPlayerUtils.class.getDeclaredField("soundPool");
        Field loaded = SoundPlayerUtils.class.getDeclaredField("hashMapLoadedRes");
        pool.setAccessible(true);
        loaded.setAccessible(true);
        pool.set(null, null);
        ((HashMap<?, ?>) loaded.get(null)).clear();

        SettingActivity settings = openSettings();
        settings.findViewById(R.id.sw_setting_sound).performClick();
        // The back tap on the game settings is the touch that should sound, and it is also what
        // creates the pool read on the next line.
        openGameSettings(settings).findViewById(R.id.ll_back).performClick();
        SoundPool sounds = (SoundPool) pool.get(null);
        // The touch sound is reported loaded only after the tap, and the test expects its play to
        // be recorded by then.
        shadowOf(sounds).notifyResourceLoaded(R.raw.touch, true);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.touch));

        // Clearing the record means the next check sees only plays made after sound was switched
        // off.
        shadowOf(sounds).clearPlayed();
        settings.findViewById(R.id.sw_setting_sound).performClick();
        openGameSettings(settings).findViewById(R.id.ll_back).performClick();
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.touch));
    }

    /**
     * Opens the settings the way a user does, through the home screen's action_settings menu item,
     * then builds SettingActivity from the intent the click started.
     */
    private SettingActivity openSettings() {
        SololearnHomeActivity home = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private GameSettingActivity openGameSettings(SettingActivity settings) {
        settings.findViewById(R.id.ll_setting_game).performClick();
        return Robolectric.buildActivity(GameSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    /**
     * The same default preferences in which the app keeps isSoundOn, isNotificationOn and
     * reminderTime.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A finger's tap on the bar where it means the given progress. */
    private static void touch(SeekBar bar, int progress) {
        // The x of the given progress inside the padded track: for width 1000, padding 50 on each
        // side, max 24 and progress 8, x is 50 + 900 * 8 / 24 = 350.
        float x = bar.getPaddingLeft()
                + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, at mid-height, form a tap and not a
        // drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Runs whatever the bar's listeners posted to the main thread before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
