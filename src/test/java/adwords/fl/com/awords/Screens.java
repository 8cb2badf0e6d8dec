package adwords.fl.com.awords;

import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start example share: waiting for the app's background work, reading a screen. */
public class Screens {

    /**
     * Robolectric makes a new application for each test but keeps the classes, so the app's
     * singletons would still hold the last test's databases and subscribers: tests call this first.
     */
    public static void forgetSingletons() throws Exception {
        String[][] fields = {
                {"adwords.fl.com.awords.data.FlashcardDBHelper", "instance"},
                {"adwords.fl.com.awords.data.ExamDBHelper", "instance"},
                {"adwords.fl.com.awords.data.DatabaseAssetHelper", "sInstance"},
                {"adwords.fl.com.awords.Sololearn.TextBookDBHelper", "instance"},
                {"adwords.fl.com.awords.Sololearn.TextBookAssetHelper", "sInstance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
        };
        for (String[] field : fields) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the main looper, with pauses for the app's background threads, until done says so. */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("the screen did not reach the awaited state");
    }

    /**
     * Taps the topic with this file name on a new home screen, as a user does: the intent that opens
     * MainActivity, its local database filled. whileLoading runs right after the tap, before the wait.
     */
    public static Intent openTopic(String topic, Runnable... whileLoading) throws Exception {
        SololearnHomeActivity home = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        View screen = home.getWindow().getDecorView();
        waitUntil(() -> screen.findViewWithTag(topic) != null);
        screen.findViewWithTag(topic).performClick();
        for (Runnable step : whileLoading) {
            step.run();
        }
        waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The text of the text view with this id on the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the text views under root that are on the screen, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // a view laid out but wholly clipped, such as a pager's page beside the shown one, is off the screen
        if (view.getVisibility() != View.VISIBLE || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
