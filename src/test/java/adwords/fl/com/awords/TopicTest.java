/*
 * Robolectric tests that open the bundled Solar_System topic from the home screen through
 * Screens.openTopic and check the MainActivity that results. The expected numbers of sets and
 * questions are worked out from the bundled SQLite asset and the questions-per-set line of
 * config.txt, not written into the tests. The tests cover how the sets are split and locked, what
 * tapping a set starts, and the studied and missed counts saved when going back to the home. setUp
 * calls Screens.forgetSingletons before each test, and the third test changes the per-set count in
 * SessionData.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.*;
import adwords.fl.com.awords.Entity.Topic;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: a topic tapped on the home opens MainActivity with the topic's sets. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private static final String TOPIC = "Solar_System";

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
    }

    /**
     * Counts the rows of the table named after the topic in its bundled database, opened
     * read-only, and uses that as the topic's total number of questions.
     */
    private static long bundledCount() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/" + TOPIC + ".db", null,
                SQLiteDatabase.OPEN_READONLY);
        long count = DatabaseUtils.queryNumEntries(db, TOPIC);
        db.close();
        return count;
    }

    /** Taps the topic on the home: the loading dialog shows until MainActivity starts. */
    private MainActivity openTopic() throws Exception {
        // A one-element array lets the lambda store the dialog it sees, since a lambda can only
        // capture effectively final locals. The lambda checks that the dialog is showing, and the
        // line after the call checks that it was dismissed by the time MainActivity's intent was
        // returned.
        Dialog[] loading = new Dialog[1];
        Intent toMain = Screens.openTopic(TOPIC, () -> {
            loading[0] = ShadowDialog.getLatestDialog();
            assertTrue(loading[0].isShowing());
        });
        assertFalse(loading[0].isShowing());
        // setup() takes the activity through create, start and resume, so its views and list are
        // ready.
        return Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
    }

    /**
     * Scrolls to the position and idles the main looper so that layout runs and binds that row; a
     * row off screen may have no view holder and would give null here.
     */
    private static View set(RecyclerView sets, int position) {
        sets.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return sets.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappingATopicLoadsItsSetsAndLocksThoseFromTheFourthOn() throws Exception {
        MainActivity main = openTopic();
        assertTrue(Screens.texts(main.getWindow().getDecorView()).containsAll(
                Arrays.asList("Solar System", "Learn", "Review")));
        // The per-set count is read from the 25th line of config.txt, at index 24.
        int perSet = Integer.parseInt(Files.readAllLines(Paths.get("src/main/assets/config.txt")).get(24).trim());
        long total = bundledCount();
        RecyclerView sets = main.findViewById(R.id.rv_list_sets);
        // Ceiling division: with 23 questions and 10 per set, (23 + 9) / 10 = 3 sets.
        assertEquals((total + perSet - 1) / perSet, sets.getAdapter().getItemCount());
        for (int i = 0; i < sets.getAdapter().getItemCount(); i++) {
            View item = set(sets, i);
            assertEquals("Set " + (i + 1), ((TextView) item.findViewById(R.id.tvTitle)).getText().toString());
            // Every set holds perSet questions except the last, which holds the rest: set index 2
            // gets min(10, 23 - 20) = 3.
            assertEquals(Math.min(perSet, total - i * perSet) + " questions",
                    ((TextView) item.findViewById(R.id.tvSubTitle)).getText().toString());
            // Sets at positions 0 to 2 are open; a lock icon shows from position 3 on.
            assertEquals(i >= 3 ? View.VISIBLE : View.GONE, item.findViewById(R.id.iv_set_locked).getVisibility());
        }

        set(sets, 3).performClick();
        // Tapping a locked set starts PurchaseActivity; tapping an open set starts
        // LearnModesActivity with that set's index as the preview extra.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        set(sets, 1).performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(LearnModesActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, -1));
    }

    @Test
    public void backToTheHomeKeepsTheTopicsStudiedAndMissedCounts() throws Exception {
        MainActivity main = openTopic();
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(main);
        // Records three answers, two true and one false, which the test expects to find later as 2
        // studied and 1 missed.
        db.updateQuestionStatistic(0, true);
        db.updateQuestionStatistic(1, true);
        db.updateQuestionStatistic(2, false);

        main.onBackPressed();
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(SololearnHomeActivity.class.getName(), back.getComponent().getClassName());
        // The counts are read back from the preference key "pref_topic_stat_" plus the topic and
        // parsed by Topic.fromString.
        Topic topic = Topic.fromString(Utils.getInstance().readFromPreferences(main, "pref_topic_stat_" + TOPIC));
        assertEquals(2, topic.getQuestionStudied());
        assertEquals(1, topic.getQuestionMissed());
    }

    @Test
    public void aTopicThatFillsWholeSetsGetsNoEmptyLastSet() throws Exception {
        // Half the total per set: with 40 questions each set holds 20, giving exactly 2 sets, both
        // of 20 questions.
        SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET = (int) bundledCount() / 2;
        RecyclerView sets = openTopic().findViewById(R.id.rv_list_sets);
        assertEquals(2, sets.getAdapter().getItemCount());
        assertEquals(bundledCount() / 2 + " questions", ((TextView) set(sets, 1).findViewById(R.id.tvSubTitle)).getText().toString());
    }
}
