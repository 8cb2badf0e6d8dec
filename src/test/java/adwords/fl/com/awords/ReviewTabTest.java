/*
 * Robolectric tests of MainActivity's Review tab: each test opens the topic, writes answer
 * statistics and stars straight into FlashcardDBHelper, then builds MainActivity, switches to the
 * Review tab and reads its counts and lists. Expected lists come from the bundled topic database
 * by row offset, so the ids given to the helper are treated as positions in the bundled table.
 * Tapping a review row either starts LearnModesActivity with a set index, shows a toast when the
 * list is empty, or, for unanswered before payment, starts the purchase screen.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.LearnModesActivity;
import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.billing.StoreClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewTabTest {

    private static final String TOPIC = "Solar_System";
    /**
     * Set by openTopic() after the topic's database is filled.
     */
    private FlashcardDBHelper db;
    /**
     * Rebuilt by each showReview() call.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
    }

    @After
    public void tearDown() {
        // Resets the static answerer that the last test replaces.
        StoreClient.answerer = StoreClient.UNPAID;
    }

    @Test
    public void reviewTabCountsTheStatisticsAndOpensEachList() throws Exception {
        Intent toMain = openTopic();
        // Two passed, three missed and two starred; starring does not count as answering, so
        // unanswered is total minus 5.
        db.updateQuestionStatistic(0, true);
        db.updateQuestionStatistic(1, true);
        for (int id = 2; id <= 4; id++) {
            db.updateQuestionStatistic(id, false);
        }
        db.toggleStaredQuestion(5, true);
        db.toggleStaredQuestion(9, true);
        showReview(toMain);

        int total = bundledCount();
        // Trace: unanswered total-5, missed 3, passed 2, bookmarked 2, then the lines under
        // unanswered and bookmarked.
        assertEquals(Arrays.asList("" + (total - 5), "3", "2", "2", (total - 5) + " of " + total + " questions", "2 of " + total + " questions"),
                counts());
        assertEquals(questions(2, 3, 4), list(R.id.ll_missed, ReviewFragment.SET_INDEX_MISSED));
        assertEquals(questions(0, 1), list(R.id.ll_passed, ReviewFragment.SET_INDEX_PASSES));
        assertEquals(questions(5, 9), list(R.id.ll_bookmarked, ReviewFragment.SET_INDEX_BM));
        main.findViewById(R.id.ll_unans).performClick();
        // Unpaid, the unanswered row starts the purchase screen instead of a list.
        assertEquals(PurchaseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnswerMovesAQuestionBetweenPassedAndMissedAndMistakesOrderTheMissed() throws Exception {
        Intent toMain = openTopic();
        // The latest answer decides the list: 7 ends missed with one mistake, 3 with two, 8 with
        // three, while 6 ends passed after one mistake; 2 is starred then unstarred.
        db.updateQuestionStatistic(7, true);
        db.updateQuestionStatistic(7, false);
        db.updateQuestionStatistic(3, false);
        db.updateQuestionStatistic(3, false);
        for (int i = 0; i < 3; i++) {
            db.updateQuestionStatistic(8, false);
        }
        db.updateQuestionStatistic(6, false);
        db.updateQuestionStatistic(6, true);
        db.updateQuestionStatistic(6, true);
        db.updateQuestionStatistic(1, true);
        db.toggleStaredQuestion(2, true);
        db.toggleStaredQuestion(2, false);
        showReview(toMain);

        int total = bundledCount();
        // Five ids were answered (7, 3, 8, 6, 1), so unanswered is total-5, with three missed, two
        // passed and no bookmarks.
        assertEquals(Arrays.asList("" + (total - 5), "3", "2", "0"), counts().subList(0, 4));
        // Missed are ordered by mistakes, most first: 8 (3), 3 (2), 7 (1).
        assertEquals(questions(8, 3, 7), list(R.id.ll_missed, ReviewFragment.SET_INDEX_MISSED));
        assertEquals(questions(1, 6), list(R.id.ll_passed, ReviewFragment.SET_INDEX_PASSES));
    }

    @Test
    public void anEmptyListSaysSoInsteadOfOpening() throws Exception {
        showReview(openTopic());
        // Rows and toast messages are paired by index.
        int[] rows = {R.id.ll_missed, R.id.ll_passed, R.id.ll_bookmarked};
        int[] messages = {R.string.review_toast_missed, R.string.review_toast_passed, R.string.review_toast_bookmark};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // With nothing answered or starred, each tap starts nothing and only shows its toast.
            assertNull(shadowOf(main).getNextStartedActivity());
            assertEquals(main.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void afterAPurchaseUnansweredOpensItsListAndSaysWhenNoneIsLeft() throws Exception {
        Intent toMain = openTopic();
        int total = bundledCount();
        for (int id = 0; id < total - 2; id++) {
            // Answers every question but the last two, even ids passed and odd ids missed, leaving
            // exactly two unanswered.
            db.updateQuestionStatistic(id, id % 2 == 0);
        }
        showReview(toMain);
        // Unpaid, this tap queues the purchase intent that the screen below is built from.
        main.findViewById(R.id.ll_unans).performClick();
        StoreClient.answerer = new StoreClient.Answerer() {
            public boolean purchase(String itemId) {
                return true;
            }

            public List<String> restore() {
                // Only purchase() is reached, by the buy tap below.
                return null;
            }
        };
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((LinearLayout) purchase.findViewById(R.id.ll_purchase_items)).getChildAt(0).performClick();
        // The last two questions, numbered 1 and 2 as the list shows them.
        assertEquals(questions(total - 2, total - 1), list(R.id.ll_unans, ReviewFragment.SET_INDEX_UNANS));

        db.updateQuestionStatistic(total - 2, true);
        db.updateQuestionStatistic(total - 1, false);
        // Rebuilding MainActivity after the last two answers must keep the paid state and show
        // zero unanswered.
        showReview(toMain);
        assertEquals(Arrays.asList("0", "0 of " + total + " questions"), Arrays.asList(counts().get(0), counts().get(4)));
        main.findViewById(R.id.ll_unans).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Compared with a literal English text rather than a string resource.
        assertEquals("No unanswered questions at this time", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the topic on the home screen; its local database filled, the intent that opens MainActivity. */
    private Intent openTopic() throws Exception {
        Intent toMain = Screens.openTopic(TOPIC);
        db = FlashcardDBHelper.getInstance(RuntimeEnvironment.getApplication());
        return toMain;
    }

    /** Opens MainActivity and taps its Review tab. */
    private void showReview(Intent toMain) {
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The tab layout's first child is the strip holding the tab views; child 1 is the Review
        // tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tablayout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        // Runs main-looper tasks due within one second of fake time, so delayed work from the tab
        // switch finishes before the pager is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** Unanswered, missed, passed, bookmarked, and the lines under unanswered and bookmarked. */
    private List<String> counts() {
        int[] ids = {R.id.tv_num_unans, R.id.tv_num_missed, R.id.tv_num_passed, R.id.tv_num_bm, R.id.tv_num_unans2, R.id.tv_num_bm2};
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) main.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps a review row; the questions the list it opens shows. */
    private List<String> list(int row, int setIndex) {
        // Tapping a row of an empty list starts nothing, so getIntExtra would then throw on a null
        // intent.
        main.findViewById(row).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(setIndex, intent.getIntExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, 0));
        LearnModesActivity preview = Robolectric.buildActivity(LearnModesActivity.class, intent).setup().get();
        RecyclerView questions = preview.findViewById(R.id.rvQuestions);
        List<String> texts = new ArrayList<>();
        // Only laid-out children that have a term view are read, so rows of other view types are
        // skipped.
        for (int i = 0; i < questions.getChildCount(); i++) {
            TextView term = questions.getChildAt(i).findViewById(R.id.tv_term);
            if (term != null) {
                texts.add(term.getText().toString());
            }
        }
        return texts;
    }

    /** The bundled questions of the given ids, numbered as a list shows them. */
    private List<String> questions(int... ids) {
        // The assets file is opened read-only, apart from the helper's database, and the topic
        // name is used as the table name.
        SQLiteDatabase bundled = SQLiteDatabase.openDatabase("src/main/assets/databases/" + TOPIC + ".db", null, SQLiteDatabase.OPEN_READONLY);
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Without ORDER BY, OFFSET id picks the row at that position in the table's scan
            // order.
            Cursor cursor = bundled.rawQuery("SELECT content FROM " + TOPIC + " LIMIT 1 OFFSET " + id, null);
            cursor.moveToFirst();
            // Numbered by position in the result, so questions(8, 3, 7) gives "1. ", "2. " and "3.
            // " in that order.
            texts.add((texts.size() + 1) + ". " + cursor.getString(0));
        }
        bundled.close();
        return texts;
    }

    private int bundledCount() {
        SQLiteDatabase bundled = SQLiteDatabase.openDatabase("src/main/assets/databases/" + TOPIC + ".db", null, SQLiteDatabase.OPEN_READONLY);
        // Counts every row of the topic table.
        long count = DatabaseUtils.queryNumEntries(bundled, TOPIC);
        bundled.close();
        return (int) count;
    }
}
