/*
 * Robolectric tests of what a purchase unlocks: the purchase screen itself, the home screen's ad
 * row and menu item, locked sets and the unanswered review, the exam spinners and start limit, and
 * the redistribution of sets. The store is the static StoreClient.answerer, swapped between UNPAID
 * and a PaidAnswerer so a test controls whether buying and restoring succeed. Most tests run
 * unpaid first, call pay(), then repeat the same taps. Navigation is checked by idling the main
 * looper, taking the next started intent from the shadow activity and building the target activity
 * from it.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.LearnActivity;
import adwords.fl.com.awords.Activity.LearnModesActivity;
import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Activity.RedistributeQuestionsActivity;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import store.billing.StoreClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 9 and 10: the purchase screen, the locks a purchase opens, and redistributing the sets. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private static final String TOPIC = "Solar_System"; // 26 questions, cut into sets of 6

    private List<String> config;
    /**
     * Split on an escaped bar because split takes a regex, where a bare | would match the empty
     * string at every position.
     */
    private String[] itemIds;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Called before any screen or helper is built, so whatever it clears is clear before this
        // test's first read.
        Screens.forgetSingletons();
        // A relative path, resolved against the working directory of the test run.
        config = Files.readAllLines(Paths.get("src/main/assets/config.txt"), StandardCharsets.UTF_8);
        itemIds = config.get(13).split("\\|");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The answerer is static and outlives the test, so a paid answerer left here would make
        // the next test start paid.
        StoreClient.answerer = StoreClient.UNPAID;
    }

    @Test
    public void purchaseScreenFromHomeMenuOffersItemsAndStaysUnpaid() throws Exception {
        // commit() writes synchronously, so the flag is in place before home() creates the
        // activity.
        prefs.edit().putBoolean("pref_firsttime_open_app", false).commit();
        SololearnHomeActivity home = home();
        // Unpaid, the ad container holds one child; after payment the same container is expected
        // empty.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ll_ad_view)).getChildCount());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_purchase).isVisible());
        // Fires the menu item as a tap would; next() then asserts that PurchaseActivity was
        // started.
        toolbar.getMenu().performIdentifierAction(R.id.action_purchase, 0);
        PurchaseActivity purchase = next(home, PurchaseActivity.class).setup().get();

        String[] descriptions = config.get(11).split("\\|");
        String buy = purchase.getString(R.string.purchase_item_buy);
        assertEquals(Arrays.asList(descriptions[0], buy, descriptions[1], buy, config.get(15)),
                Screens.texts(purchase.findViewById(R.id.ll_purchase_items).getRootView())
                        .subList(3, 8));

        // With UNPAID, buying the first row fails and only shows the not-done toast.
        rows(purchase).getChildAt(0).performClick();
        assertEquals(purchase.getString(R.string.purchase_not_done), ShadowToast.getTextOfLatestToast());
        // Restore with UNPAID finds nothing, so the none toast appears and the row keeps its Buy
        // label.
        purchase.findViewById(R.id.tv_purchase_restore).performClick();
        assertEquals(purchase.getString(R.string.purchase_restore_none), ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.hasUserUnlockedFull());
        assertEquals(buy, ((TextView) rows(purchase).getChildAt(0).findViewById(R.id.tv_purchase_item_state)).getText());
        // A failed buy or an empty restore must leave no purchase key behind.
        for (String key : prefs.getAll().keySet()) {
            assertFalse(key, key.startsWith("isPurchase"));
        }
    }

    @Test
    public void paidAnswerSavesPurchaseForEveryFileAndItemAndOpensHome() throws Exception {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Restore returns only the second item, so after it the rows read Buy, Purchased;
        // purchase() answers true for any id.
        StoreClient.answerer = new PaidAnswerer(itemIds[1]);
        purchase.findViewById(R.id.tv_purchase_restore).performClick();
        assertEquals(purchase.getString(R.string.purchase_restore_done), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Buy", "Purchased"), states(purchase));
        // Buying the first row with the paying answerer turns both rows to Purchased.
        rows(purchase).getChildAt(0).performClick();
        assertEquals(purchase.getString(R.string.purchase_done), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Purchased", "Purchased"), states(purchase));

        // as on the next start of the app, read back from the preferences
        StoreClient.answerer = StoreClient.UNPAID;
        SessionData.getInstance().initData(RuntimeEnvironment.getApplication());
        for (String file : config.get(3).split("\\|")) {
            assertTrue(file, prefs.getBoolean("isPurchase." + file, false));
        }
        for (String id : itemIds) {
            // The map value is a Boolean unboxed by assertTrue, so an id missing from the map
            // throws instead of failing the assertion.
            assertTrue(id, SessionData.getInstance().hmIsItemPurchase.get(id));
        }
        assertTrue(Utils.hasUserUnlockedFull());

        prefs.edit().putBoolean("pref_firsttime_open_app", false).commit();
        SololearnHomeActivity home = home();
        // Paid, the home screen adds no ad and hides the purchase menu item, the reverse of the
        // first test.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.ll_ad_view)).getChildCount());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.action_purchase).isVisible());
    }

    @Test
    @Config(qualifiers = "h800dp") // tall enough to lay out all five sets
    public void setsUnansweredReviewAndAdRowOpenOncePaid() throws Exception {
        ActivityController<MainActivity> controller = openTopic();
        MainActivity main = controller.get();
        RecyclerView sets = main.findViewById(R.id.rv_list_sets);
        assertEquals(Arrays.asList("Set 1", "Set 2", "Set 3", "Set 4", "Set 5"), titles(sets));
        // Unpaid, Set 4 and Set 5 (indices 3 and 4) show the lock icon and the first three don't.
        assertEquals(Arrays.asList(false, false, false, true, true), locks(sets));
        // A locked set and the unanswered row both start PurchaseActivity instead of a list.
        sets.getChildAt(3).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        main.findViewById(R.id.ll_unans).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextIntent(main).getComponent().getClassName());
        sets.getChildAt(0).performClick();
        LearnModesActivity preview = next(main, LearnModesActivity.class).setup().get();
        RecyclerView.Adapter list = ((RecyclerView) preview.findViewById(R.id.rvQuestions)).getAdapter();
        // Unpaid, Set 1's preview holds seven items for six questions, item 0 having view type 1;
        // after payment Set 4 below gives six items starting with type 0.
        assertEquals(7, list.getItemCount());
        assertEquals(1, list.getItemViewType(0));

        pay();
        // Cycles the activity through onPause and onResume so that whatever it refreshes on resume
        // sees the purchase.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, false, false, false, false), locks(sets));
        sets.getChildAt(3).performClick();
        Intent intent = nextIntent(main);
        // Index 3 is Set 4; the default -9 makes a missing extra fail rather than match.
        assertEquals(3, intent.getIntExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, -9));
        preview = Robolectric.buildActivity(LearnModesActivity.class, intent).setup().get();
        list = ((RecyclerView) preview.findViewById(R.id.rvQuestions)).getAdapter();
        assertEquals(6, list.getItemCount());
        assertEquals(0, list.getItemViewType(0));
        main.findViewById(R.id.ll_unans).performClick();
        // Paid, the unanswered row opens a preview with SET_INDEX_UNANS instead of the purchase
        // screen.
        assertEquals(ReviewFragment.SET_INDEX_UNANS,
                nextIntent(main).getIntExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, 0));
    }

    @Test
    public void examCountTimeAndSixthStartNeedPurchase() throws Exception {
        SololearnHomeActivity home = home();
        MaterialSpinner count = home.findViewById(R.id.sp_question_count);
        MaterialSpinner time = home.findViewById(R.id.sp_exam_time);
        View start = home.findViewById(R.id.btn_start_exam);
        // Unpaid, 20 is offered for both spinners, but choosing it leaves count 15 and time 10, on
        // screen and in SessionData.
        pick(count, 20);
        pick(time, 20);
        assertEquals("15", count.getText().toString());
        assertEquals("10", time.getText().toString());
        assertEquals(15, SessionData.getInstance().getExamQuestionCount());
        assertEquals(10, SessionData.getInstance().getExamTime());
        // Five starts each launch LearnActivity; awaitIntent polls because the launch is not
        // checked after a single idle.
        for (int i = 0; i < 5; i++) {
            start.performClick();
            assertEquals(LearnActivity.class.getName(), awaitIntent(home).getComponent().getClassName());
        }
        // Rereading the session data must keep the five starts already made, so the sixth start
        // goes to the purchase screen.
        SessionData.getInstance().initData(RuntimeEnvironment.getApplication()); // the count outlives a restart
        start.performClick();
        assertEquals(PurchaseActivity.class.getName(), nextIntent(home).getComponent().getClassName());

        pay();
        // The same picks made after payment now take effect as 20 and 20.
        pick(count, 20);
        pick(time, 20);
        assertEquals(20, SessionData.getInstance().getExamQuestionCount());
        assertEquals(20, SessionData.getInstance().getExamTime());
        start.performClick();
        assertEquals(LearnActivity.class.getName(), awaitIntent(home).getComponent().getClassName());
        // 20 over the three test topics: 6, 6 and 8, but Matter_And_Energy holds only 7
        assertEquals(6 + 6 + 7, SessionData.getInstance().listQuestionsOfInMemory.size());
    }

    @Test
    public void redistributeSendsToPurchaseUntilPaidThenRecutsTheSets() throws Exception {
        MainActivity main = openTopic().get();
        main.findViewById(R.id.iv_settings).performClick();
        ActivityController<RedistributeQuestionsActivity> controller = next(main, RedistributeQuestionsActivity.class);
        RedistributeQuestionsActivity redistribute = controller.setup().get();
        SeekBar seekBar = redistribute.findViewById(R.id.seekBarQuestionPerSet);
        TextView size = redistribute.findViewById(R.id.tv_question_per_set);
        // Six per set is shown before any change.
        assertEquals("6", size.getText().toString());
        // Progress 3 leaves the label at 6; progress 13 is then used as the set size.
        seekBar.setProgress(3);
        assertEquals("6", size.getText().toString());
        seekBar.setProgress(13);
        redistribute.findViewById(R.id.tv_btn_redistribute).performClick();
        assertEquals(PurchaseActivity.class.getName(), nextIntent(redistribute).getComponent().getClassName());
        // Unpaid, the tap starts PurchaseActivity and the database still holds five sets.
        assertEquals(5, FlashcardDBHelper.getInstance(main).getListAllSets().size());

        pay();
        // The seek bar still holds 13, so the paid tap recuts the sets and restarts MainActivity.
        redistribute.findViewById(R.id.tv_btn_redistribute).performClick();
        Intent intent = nextIntent(redistribute);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sets = main.findViewById(R.id.rv_list_sets);
        // 26 questions at 13 a set give exactly two sets, the second with 13 questions.
        assertEquals(Arrays.asList("Set 1", "Set 2"), titles(sets));
        assertEquals("13 questions", ((TextView) sets.getChildAt(1).findViewById(R.id.tvSubTitle)).getText().toString());
    }

    /** A store that answers paid, and holds the given items as paid on restore. */
    private static class PaidAnswerer implements StoreClient.Answerer {
        /**
         * Returned as is by each restore() call.
         */
        private final List<String> paid;

        /**
         * Called with no ids, restore() yields an empty list, as pay() uses.
         */
        PaidAnswerer(String... paid) {
            this.paid = Arrays.asList(paid);
        }

        @Override
        public boolean purchase(String itemId) {
            return true;
        }

        @Override
        public List<String> restore() {
            return paid;
        }
    }

    /** Buys the first item on the purchase screen from a paying store. */
    private void pay() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        // Set after the screen is built and reset straight after the tap, so later steps in the
        // calling test run against UNPAID and rely on what the purchase saved.
        StoreClient.answerer = new PaidAnswerer();
        rows(purchase).getChildAt(0).performClick();
        StoreClient.answerer = StoreClient.UNPAID;
        assertTrue(Utils.hasUserUnlockedFull());
    }

    private SololearnHomeActivity home() throws Exception {
        final SololearnHomeActivity home = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        // Waits until a view tagged with the topic name appears in the content area, so the topic
        // list has been filled before the test taps or reads it.
        Screens.waitUntil(() -> home.findViewById(R.id.ll_content).findViewWithTag(TOPIC) != null);
        return home;
    }

    private ActivityController<MainActivity> openTopic() throws Exception {
        // The intent that openTopic returns is not used; MainActivity is built with its default
        // intent.
        Screens.openTopic(TOPIC);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Compares with equals, so the value must have the adapter items' type; an Integer 20 would
     * not match a String "20".
     */
    private static void pick(MaterialSpinner spinner, Object value) {
        ListView list = spinner.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when the value is not among the items, so a pick that returns proves the
        // value is offered.
        throw new AssertionError(value + " is not offered");
    }

    private static Intent awaitIntent(final Activity activity) throws Exception {
        final Intent[] intent = new Intent[1];
        // The lambda cannot assign a local, so the result goes through a one-element array;
        // getNextStartedActivity removes the intent it returns, so each intent is read once.
        Screens.waitUntil(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static Intent nextIntent(Activity activity) {
        // Runs posted tasks first so that a startActivity posted by the click has been made.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Returns the controller unstarted; callers call setup() when they need the screen.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = nextIntent(from);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent);
    }

    private static ViewGroup rows(PurchaseActivity purchase) {
        return purchase.findViewById(R.id.ll_purchase_items);
    }

    /**
     * One label per row, in row order.
     */
    private static List<String> states(PurchaseActivity purchase) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows(purchase).getChildCount(); i++) {
            states.add(((TextView) rows(purchase).getChildAt(i).findViewById(R.id.tv_purchase_item_state)).getText().toString());
        }
        return states;
    }

    /**
     * Only laid-out rows are RecyclerView children, which is why the set test asks for a tall
     * screen.
     */
    private static List<String> titles(RecyclerView sets) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sets.getChildCount(); i++) {
            titles.add(((TextView) sets.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * True where the row's lock icon is visible.
     */
    private static List<Boolean> locks(RecyclerView sets) {
        List<Boolean> locks = new ArrayList<>();
        for (int i = 0; i < sets.getChildCount(); i++) {
            locks.add(sets.getChildAt(i).findViewById(R.id.iv_set_locked).getVisibility() == View.VISIBLE);
        }
        return locks;
    }
}
