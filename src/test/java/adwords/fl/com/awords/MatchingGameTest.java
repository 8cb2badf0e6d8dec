/*
 * Plays the matching game from a set preview and checks its grid, its one-second penalty and the
 * best time on the result screen. HeldTimer keeps the game's countdown thread asleep while a test
 * plays, so the game's time is exactly its first 0.1 s tick plus any penalties. startMatching
 * stores the game controller in a field that all the grid helpers read, so it must run before
 * them. tearDown pauses and stops the game and then clears held.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.LearnModesActivity;
import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.Activity.MatchingGameActivity;
import adwords.fl.com.awords.Activity.MatchingGameResultActivity;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MatchingGameTest.HeldTimer.class)
public class MatchingGameTest {

    /**
     * The host's SystemClock.sleep returns at once, so the game's timer thread would run its five
     * minutes out before the first tap. Here that thread stays in its first sleep while a test
     * plays: the game's time is its first tick, 0.1 s, plus its penalties.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class HeldTimer extends ShadowPausedSystemClock {
        /**
         * Written by the test thread and read by the timer thread, so it is volatile.
         */
        static volatile boolean held;

        @Implementation
        protected static void sleep(long ms) {
            // The stack check picks out the game's timer thread by class name, so every other
            // caller of sleep goes straight to the normal shadow.
            while (held && Arrays.toString(Thread.currentThread().getStackTrace()).contains("CountDownTimerWithPause")) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and skips the sleep.
                    return;
                }
            }
            // Once held is cleared, the timer thread sleeps as the paused clock normally lets it.
            ShadowPausedSystemClock.sleep(ms);
        }
    }

    private static final String TOPIC = "Solar_System";
    private ActivityController<MatchingGameActivity> game;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
        HeldTimer.held = true;
    }

    @After
    public void tearDown() {
        if (game != null) {
            game.pause().stop();
        }
        HeldTimer.held = false;
    }

    @Test
    public void matchingFromASetPreviewClearsTheGridAndShowsTheTime() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Screens.openTopic(TOPIC)).setup().get();
        ((RecyclerView) main.findViewById(R.id.rv_list_sets)).getChildAt(0).performClick();
        startMatching(shadowOf(main).getNextStartedActivity());

        // The first set is taken to be the first six bundled questions in table order. Its grid
        // holds the content and answer of each question, which makes 12 cells.
        List<String[]> set = bundledQuestions().subList(0, 6);
        List<String> shown = cellTexts();
        for (String[] question : set) {
            // Each text is removed once, so a missing or doubled text fails. The empty list
            // afterwards proves the grid has no other text.
            assertTrue(shown.remove(question[0]) && shown.remove(question[1]));
        }
        assertTrue(shown.isEmpty());

        for (String[] question : set) {
            int left = cellTexts().size();
            pair(cell(question[0]), cell(question[1]));
            // Each right pair clears two cells, for example 12 to 10, until the last pair ends the
            // game.
            assertEquals(left - 2, cellTexts().size());
        }
        assertTrue(game.get().isFinishing());
        // No penalty was taken, so the time is the 0.1 s tick. As the first game played, it is
        // also the new best time.
        assertEquals(Arrays.asList("New highest score!", "0.1 seconds", "Best time:", "0.1 seconds"),
                result(shadowOf(game.get()).getNextStartedActivity()).subList(2, 6));
    }

    @Test
    public void aCellTappedTwiceIsLetGoAndAWrongPairFlashesAndCostsASecond() throws Exception {
        startMatching(preview(0));
        List<String[]> set = bundledQuestions().subList(0, 6);
        // Tapping the same cell twice lets it go, so the next two taps form a pair from answer and
        // other alone.
        tap(cell(set.get(0)[0]));
        tap(cell(set.get(0)[0]));
        int answer = cell(set.get(0)[1]);
        int other = cell(set.get(1)[0]);
        tap(answer);
        tap(other);
        assertEquals(R.drawable.selector_matching_game_item_incorrect, background(answer));
        assertEquals(R.drawable.selector_matching_game_item_incorrect, background(other));
        // After 800 ms the wrong pair's flash is over: the background is back to normal and all 12
        // cells remain.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(R.drawable.selector_matching_game_item, background(answer));
        assertEquals(12, cellTexts().size());

        for (String[] question : set) {
            pair(cell(question[0]), cell(question[1]));
        }
        // The one wrong pair cost a second: 0.1 s + 1.0 s = 1.1 s.
        assertEquals("1.1 seconds", result(shadowOf(game.get()).getNextStartedActivity()).get(3));
    }

    @Test
    public void theBestTimeIsKeptAndReplacedOnlyByABetterOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent toResult = new Intent(app, MatchingGameResultActivity.class);
        // 5000 ms shows as "5.0 seconds". With no stored best time it becomes the new best.
        assertEquals(Arrays.asList("New highest score!", "5.0 seconds", "Best time:", "5.0 seconds"),
                result(toResult.putExtra(MatchingGameResultActivity.EXTRA_SCORE, 5000)).subList(2, 6));
        // The same intent is reused, and putExtra replaces the score. 9000 ms is slower, so it is
        // shown as a plain score and the best stays 5.0 s.
        assertEquals(Arrays.asList("Your score:", "9.0 seconds", "Best time:", "5.0 seconds"),
                result(toResult.putExtra(MatchingGameResultActivity.EXTRA_SCORE, 9000)).subList(2, 6));
        assertEquals(5000, Utils.getInstance().readFromPreferencesInt(app, Constant.PREF_MATCHING_GAME_HIGH_SCORE, 0));
    }

    @Test
    public void aListOfFewerThanSixQuestionsSaysSoAndCloses() throws Exception {
        // The missed list is chosen here, before any question has been marked wrong.
        Intent missed = preview(ReviewFragment.SET_INDEX_MISSED);
        // The statistic is written after the topic is opened and before the preview is built. The
        // missed list the preview reads then has fewer than six questions.
        FlashcardDBHelper.getInstance(RuntimeEnvironment.getApplication()).updateQuestionStatistic(4, false);
        startMatching(missed);
        assertTrue(game.get().isFinishing());
        assertEquals("Not enough questions for matching game", ShadowToast.getTextOfLatestToast());
    }

    /** The topic opened, the preview of a set index, as the set list and the review tab open it. */
    private Intent preview(int setIndex) throws Exception {
        Screens.openTopic(TOPIC);
        return new Intent(RuntimeEnvironment.getApplication(), LearnModesActivity.class)
                .putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, setIndex);
    }

    /** On the set preview: the matching type, Start; the game as it opens, its timer past its first tick. */
    private void startMatching(Intent toPreview) throws Exception {
        LearnModesActivity preview = Robolectric.buildActivity(LearnModesActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.rbTypeMatching).performClick();
        preview.findViewById(R.id.btnStartTest).performClick();
        game = Robolectric.buildActivity(MatchingGameActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
        // A game that closes at once, as with too few questions, never starts its timer, so there
        // is no tick to wait for.
        if (!game.get().isFinishing()) {
            final TextView time = game.get().findViewById(R.id.tvTimeCounter);
            // The first tick shows "0.1". HeldTimer then keeps the timer thread from reaching a
            // second one.
            Screens.waitUntil(() -> time.getText().toString().equals("0.1"));
        }
    }

    /** Content and answer text of each question of the bundled topic, in order. */
    private List<String[]> bundledQuestions() {
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/" + TOPIC + ".db", null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TOPIC, null);
        List<String[]> questions = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Column 5 holds the number of the answer's column. For example, "3" makes the answer
            // the text in column 3, o3.
            questions.add(new String[]{cursor.getString(0), cursor.getString(Integer.parseInt(cursor.getString(5)))});
        }
        db.close();
        return questions;
    }

    private GridView grid() {
        return game.get().findViewById(R.id.gvMatchingGame);
    }

    /** The text of each cell, null where a cell has been cleared. */
    private List<String> cells() {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            View cell = grid().getChildAt(i);
            TextView text = cell.findViewById(R.id.tv_item_matching_game);
            // Cleared cells stay in the grid, hidden, and appear as null here. The list index
            // therefore stays equal to the grid position that tap uses.
            texts.add(cell.getVisibility() == View.VISIBLE ? text.getText().toString() : null);
        }
        return texts;
    }

    private List<String> cellTexts() {
        List<String> texts = cells();
        // removeAll with a singleton of null drops every null, leaving the texts still on the
        // grid.
        texts.removeAll(Collections.singleton(null));
        return texts;
    }

    private int cell(String text) {
        assertTrue(text + " is on the grid", cells().contains(text));
        // The index is the first cell with that text, which is its grid position.
        return cells().indexOf(text);
    }

    private int background(int position) {
        // getCreatedFromResId gives the drawable resource that the cell's background was created
        // from, so it can be compared with R.drawable ids.
        return shadowOf(grid().getChildAt(position).findViewById(R.id.flMatchingItemImage).getBackground()).getCreatedFromResId();
    }

    private void tap(int position) {
        // Each tap first checks that the grid accepts taps, rather than clicking into a disabled
        // grid.
        assertTrue(grid().isEnabled());
        grid().performItemClick(grid().getChildAt(position), position, position);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps two cells and lets the grid's flash and fade run out. */
    private void pair(int first, int second) {
        tap(first);
        tap(second);
        // 400 ms lets a right pair's flash and fade finish before the next pair is tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The result screen's texts. */
    private List<String> result(Intent toResult) {
        MatchingGameResultActivity result = Robolectric.buildActivity(MatchingGameResultActivity.class, toResult).setup().get();
        return Screens.texts(result.getWindow().getDecorView());
    }
}
