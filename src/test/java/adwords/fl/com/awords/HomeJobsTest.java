/*
 * Checks the home screen around the topic list under Robolectric: the repeating reminder alarm set
 * when the app starts, the exam tab, and the rate and feedback dialogs, which depend on a counter
 * in default shared preferences. It also covers the toolbar menu and leaving by pressing back
 * twice. `launchHome` starts whatever activity the package's launch intent names and idles the
 * main looper, so a dialog posted on start is already on screen. `setCounter` writes the counter
 * before a launch or resume, and `shown` and `click` read and press the visible dialog.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Activity.SettingActivity;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.LocalNotificationReceiver;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 12 beside the topic list (HomeTest): the daily reminder at start, the exam tab, the
 * rate and feedback dialogs, the menu and back twice to leave.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The application context, used for preferences, system services and strings.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * commit writes synchronously, so the next launch or resume reads the new value.
     */
    private void setCounter(int value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(Constant.PREF_FEEDBACK_DIALOG_COUNTER, value).commit();
    }

    private ActivityController<? extends Activity> launchHome() throws Exception {
        // Uses the launcher activity the manifest names rather than a fixed class, as the system
        // would when opening the app.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> home = Robolectric.buildActivity(launcher, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The dialog on the screen, or null. */
    private static MaterialDialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none. The cast holds only when the latest dialog is a
        // MaterialDialog.
        return dialog != null && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    private static void click(MaterialDialog dialog, DialogAction which) {
        dialog.getActionButton(which).performClick();
        // Idles so whatever the button triggers has run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSchedulesTheDailyReminderOnlyWhenRemindersAreOn() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The application scheduled this when it started; no activity is launched here.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY)); // the default hour
        assertEquals(0, at.get(Calendar.MINUTE));
        // The first trigger falls within the coming day.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 24 * 3600 * 1000L);
        // The alarm repeats every 24 hours.
        assertEquals(24 * 3600 * 1000L, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalNotificationReceiver.class.getName(), fired.getComponent().getClassName());
        // The message extra must equal the twentieth line of config.txt.
        assertEquals(Files.readAllLines(Paths.get("src/main/assets/config.txt")).get(19), fired.getStringExtra("message"));
        // The alarm just taken was the only one.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // With reminders off, running onCreate again schedules nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Constant.PREF_IS_NOTIFICATION_ON, false).commit();
        ((MyApplication) app).onCreate(); // the next start of the app
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void examTabShowsTheExamBuilder() throws Exception {
        Activity home = launchHome().get();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals(home.getString(R.string.app_name) + " " + home.getString(R.string.home_learn_desc), toolbar.getTitle());
        // The TabLayout's first child holds the tab views; clicking the second one is what a
        // user's tap does.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tablayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.home_exam_desc), toolbar.getTitle());
        assertEquals(1, SessionData.getInstance().homefragmentIndex);
        // the pager's smooth scroll runs on frames that are not drawn here
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void fifthTopicOpenedShowsTheRateDialogAndFourToFiveStarsOpensTheStoreForGood() throws Exception {
        // At 4 no dialog shows on launch. Opening a topic and coming back is expected to bring the
        // dialog up.
        setCounter(4);
        ActivityController<? extends Activity> home = launchHome();
        assertNull(shown());
        String topic = Files.readAllLines(Paths.get("src/main/assets/config.txt")).get(3).split("\\|")[0].trim();
        View screen = home.get().getWindow().getDecorView();
        // Topic rows carry their file name as tag and appear only after loading.
        Screens.waitUntil(() -> screen.findViewWithTag(topic) != null);
        screen.findViewWithTag(topic).performClick();
        Screens.waitUntil(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        // Discards the topic screen's intent so the store intent is read next.
        shadowOf(home.get()).getNextStartedActivity();
        // Coming back to home is what triggers the dialog check.
        home.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog rate = shown();
        assertEquals("Rate Me", rate.getTitleView().getText().toString());

        // Positive opens a market: link and sets the counter to FEEDBACK_DIALOG_LIMIT; the later
        // resume shows that the dialog stays away.
        click(rate, DialogAction.POSITIVE);
        Intent store = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());
        assertEquals(Constant.FEEDBACK_DIALOG_LIMIT, Utils.getFeedbackCounter(app));

        home.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown());
    }

    @Test
    public void oneToThreeStarsLeadsToTheFeedbackEmail() throws Exception {
        // 10 is a count at which the dialog shows on launch.
        setCounter(10);
        ActivityController<? extends Activity> home = launchHome();
        MaterialDialog rate = shown();
        // Negative closes the rate dialog, raises the counter to 11 and brings up the feedback
        // dialog.
        click(rate, DialogAction.NEGATIVE);
        assertFalse(rate.isShowing());
        assertEquals(11, Utils.getFeedbackCounter(app));

        MaterialDialog email = shown();
        assertEquals("We need your help!", email.getTitleView().getText().toString());
        // Accepting sends the feedback email intent and leaves no dialog on screen.
        click(email, DialogAction.POSITIVE);
        assertNull(shown());
        assertFeedbackEmail(shadowOf(home.get()).getNextStartedActivity());
    }

    private void assertFeedbackEmail(Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + app.getString(R.string.feedbackEmail), intent.getData().toString());
        assertTrue(intent.getStringExtra(Intent.EXTRA_SUBJECT).contains(app.getString(R.string.app_name)));
    }

    @Test
    public void rateDialogShowsAtEveryFifthCountUnderThirtyAndLaterMovesOn() throws Exception {
        setCounter(0);
        ActivityController<? extends Activity> home = launchHome();
        List<Integer> showing = new ArrayList<>();
        // Sets each count from 0 to 31 and resumes. Only 5, 10, 15, 20 and 25 show; 30 does not.
        for (int count = 0; count <= 31; count++) {
            setCounter(count);
            home.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            if (shown() != null) {
                showing.add(count);
            }
        }
        assertEquals(Arrays.asList(5, 10, 15, 20, 25), showing);

        setCounter(15);
        home.pause().resume();
        MaterialDialog rate = shown();
        home.pause().resume(); // an ad or another app in between keeps the one dialog
        assertTrue(rate == shown());
        // Neutral closes the dialog without starting anything and only raises the counter. At 16
        // nothing shows on the next resume.
        click(rate, DialogAction.NEUTRAL);
        assertNull(shown());
        assertEquals(16, Utils.getFeedbackCounter(app));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        home.pause().resume();
        assertNull(shown());
    }

    @Test
    public void menuOpensPurchaseSettingsAndFeedbackAndHidesPurchaseOncePaid() throws Exception {
        Activity home = launchHome().get();
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_purchase).isVisible());

        // Each menu item starts its screen at once, so each intent is read right after the tap.
        menu.performIdentifierAction(R.id.action_purchase, 0);
        assertEquals(PurchaseActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_feedback, 0);
        assertFeedbackEmail(shadowOf(home).getNextStartedActivity());

        // what a paid purchase leaves in SessionData
        for (String file : SessionData.getInstance().hmIsPurchase.keySet()) {
            SessionData.getInstance().hmIsPurchase.put(file, true);
        }
        // A fresh launch reads the paid flags and hides the purchase item, while settings stays
        // visible.
        Activity paidHome = launchHome().get();
        menu = ((Toolbar) paidHome.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_purchase).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void backLeavesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        Activity home = launchHome().get();
        // The first press only shows the toast.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // After 2.1 seconds the first press has expired, so this press counts as a new first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // 1.9 seconds after the previous press is inside the two-second window, so the activity
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
