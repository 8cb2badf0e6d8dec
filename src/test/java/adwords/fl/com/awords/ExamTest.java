/*
 * Drives the exam feature end to end under Robolectric. The exam tab of SololearnHomeActivity
 * builds a question set into SessionData, LearnActivity runs it, ResultActivity scores it and
 * saves it through ExamDBHelper, and the progress and review screens read it back. Helpers chain
 * the screens by waiting for each activity's next started intent and then building the target
 * activity from that intent. `bundled` looks each shown question up in the asset databases to
 * learn its topic and its right answer. ClockSleep makes the countdown's background sleeps follow
 * Robolectric's clock, and tearDown stops every countdown recorded by `exam`.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.ExamBuilderActivity;
import adwords.fl.com.awords.Activity.ExamQuestionsActivity;
import adwords.fl.com.awords.Activity.LearnActivity;
import adwords.fl.com.awords.Activity.ProgressActivity;
import adwords.fl.com.awords.Activity.PurchaseActivity;
import adwords.fl.com.awords.Activity.QuestionReviewActivity;
import adwords.fl.com.awords.Activity.ResultActivity;
import adwords.fl.com.awords.Entity.Exam;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;
import adwords.fl.com.awords.data.ExamDBHelper;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import store.billing.StoreClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static adwords.fl.com.awords.Screens.text;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers ClockSleep, so every SystemClock.sleep made during these tests goes through the shadow
 * below.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ExamTest.ClockSleep.class)
public class ExamTest {

    /** The exam countdown sleeps on a thread of its own: that sleep lasts until the test moves Robolectric's clock. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class ClockSleep extends ShadowPausedSystemClock {
        /**
         * tearDown bumps this value. A sleeping thread notes the value when it starts waiting and
         * gives up once it changes, so a countdown left over from one test cannot keep polling
         * into the next. It is volatile so the polling thread sees the bump.
         */
        static volatile int round;
        /**
         * Holds a per-thread deadline on the uptime clock. It starts at the uptime of the thread's
         * first sleep, and each sleep adds its length. After the clock jumps ahead, later sleeps
         * find the deadline already passed and return at once until the deadline catches up, one
         * tick each.
         */
        private static final ThreadLocal<long[]> due = new ThreadLocal<>();

        @Implementation
        protected static void sleep(long millis) {
            // On the main looper thread nothing else would move the clock, so the sleep moves the
            // clock itself by the full amount and returns.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
                return;
            }
            // Captured before waiting, so a tearDown during the wait ends it.
            int mine = round;
            if (due.get() == null) due.set(new long[]{SystemClock.uptimeMillis()});
            due.get()[0] += millis;
            // Polls each real millisecond until the test moves uptime to the deadline or the round
            // changes. For example, a 1000 ms sleep whose deadline starts at uptime 5000 waits
            // until uptime reaches 6000.
            while (SystemClock.uptimeMillis() < due.get()[0] && round == mine) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt ends this sleep at once; the deadline has already been
                    // advanced.
                    return;
                }
            }
        }
    }

    /**
     * Every LearnActivity built through `exam`, kept so tearDown can stop their countdowns.
     */
    private final List<LearnActivity> exams = new ArrayList<>();
    /**
     * Bundled topic file names in config order. An index into this array is the topic number that
     * `topics` and `bundled` report.
     */
    private String[] files;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
        // The fourth line of config.txt, split on '|', names the topic databases that `bundled`
        // opens from the assets.
        files = Files.readAllLines(Paths.get("src/main/assets/config.txt"), StandardCharsets.UTF_8).get(3).split("\\|");
    }

    @After
    public void tearDown() {
        // Stops each countdown that was created. The round bump after the loop then releases any
        // ClockSleep wait still polling.
        for (LearnActivity exam : exams) {
            if (exam.counter != null) exam.counter.stop();
        }
        ClockSleep.round++;
    }

    @Test
    public void examTabBuildsTheExamRunsItScoresSavesAndLeadsHome() throws Exception {
        SololearnHomeActivity home = examTab();
        LearnActivity learn = exam(start(home));
        // With the default settings the exam has 15 questions, 5 from each of the first three
        // topics and none from the fourth.
        assertEquals("[5, 5, 5, 0]", topics(SessionData.getInstance().listQuestionsOfInMemory));
        // Answers the first three wrong and the other twelve right; 12 of 15 gives the 80% checked
        // below.
        for (int i = 0; i < 15; i++) {
            answer(learn, i >= 3);
        }

        // The result screen is built from the intent LearnActivity started, as the app would pass
        // it.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, next(learn, ResultActivity.class)).setup().get();
        assertEquals("80%", text(result, R.id.tv_score));
        assertEquals("You missed 3 out of 15 questions", text(result, R.id.tvScoreDetail));
        // By the time setup is done, the result screen has stored the exam and each question
        // together with whether it was answered right.
        List<Exam> saved = ExamDBHelper.getInstance(result).getListOfExams();
        assertEquals(1, saved.size());
        assertEquals(80, saved.get(0).getTotalScore());
        int right = 0;
        for (Object q : ExamDBHelper.getInstance(result).getQuestionOfExam(saved.get(0).getId())) {
            right += ((Question) q).isAnsweredCorrectly() ? 1 : 0;
        }
        assertEquals(12, right);

        // Starting again leads home with NEW_TASK and CLEAR_TASK, so the finished exam's screens
        // are cleared from the task.
        result.findViewById(R.id.btnStartTest).performClick();
        Intent homeIntent = next(result, SololearnHomeActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, homeIntent.getFlags());
    }

    @Test
    public void theCountdownEndsTheExamAtTenMinutesAndScoresIt() throws Exception {
        SololearnHomeActivity home = examTab();
        // With show answers on, the verdict on each answer appears in tv_result straight away.
        home.findViewById(R.id.sw_show_answers).performClick();
        LearnActivity learn = exam(start(home));
        // The timer first shows the default ten minutes.
        Screens.waitUntil(() -> text(learn, R.id.tv_time_left).equals("0:10:00"));
        answer(learn, true);
        assertEquals(home.getString(R.string.solo_question_correct), text(learn, R.id.tv_result));
        assertEquals(View.VISIBLE, learn.findViewById(R.id.tv_result).getVisibility());

        // Moves 590 of the 600 seconds at once. ClockSleep then lets the countdown thread catch
        // up, one tick per sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(590));
        // the next questions' animations also move the clock, so the last seconds go by in small steps
        Screens.waitUntil(() -> text(learn, R.id.tv_time_left).equals("0:00:01")
                || text(learn, R.id.tv_time_left).compareTo("0:00:01") > 0 && idleFor(50));
        // With one second left, nothing has been started yet. The next two seconds run the clock
        // out, and the exam hands over to ResultActivity by itself.
        assertEquals(null, shadowOf(learn).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent resultIntent = next(learn, ResultActivity.class);
        assertEquals("0:00:00", text(learn, R.id.tv_time_left));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        // Only the one answered question counts. 1 of 15 is 6.67 percent, shown as 6%, so the
        // score is cut down rather than rounded.
        assertEquals("6%", text(result, R.id.tv_score));
        assertEquals("You missed 14 out of 15 questions", text(result, R.id.tvScoreDetail));
        assertEquals(6, ExamDBHelper.getInstance(result).getListOfExams().get(0).getTotalScore());
    }

    @Test
    public void anExamWithoutQuestionsOpensTheExamBuilderWhichBuildsOne() throws Exception {
        Robolectric.buildActivity(SololearnHomeActivity.class).setup();
        // Empties the in-memory question list, so LearnActivity starts with nothing to ask.
        SessionData.getInstance().listQuestionsOfInMemory = new ArrayList<>();
        LearnActivity learn = exam(new Intent(RuntimeEnvironment.getApplication(), LearnActivity.class)
                .putExtra(LearnActivity.EXTRA_USING_SET_PURPOSE, Config.USING_SET_PURPOSE.PLAYING));
        // With no questions, LearnActivity opens ExamBuilderActivity instead of showing a
        // question.
        Intent builderIntent = next(learn, ExamBuilderActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Further idling starts nothing more, so the builder is opened only once.
        assertEquals(null, shadowOf(learn).getNextStartedActivity());

        ExamBuilderActivity builder = Robolectric.buildActivity(ExamBuilderActivity.class, builderIntent).setup().get();
        MaterialSpinner count = builder.findViewById(R.id.sp_question_count);
        // Asking for 20 still leaves 15 selected, the same cap the unpaid test checks on the home
        // tab.
        pick(count, 20);
        assertEquals("15", count.getText().toString());
        builder.findViewById(R.id.btn_start_exam).performClick();
        Intent intent = next(builder, LearnActivity.class);
        assertEquals(Config.USING_SET_PURPOSE.PLAYING, intent.getSerializableExtra(LearnActivity.EXTRA_USING_SET_PURPOSE));
        // The builder fills SessionData with the same 5, 5, 5, 0 split as the home tab.
        assertEquals("[5, 5, 5, 0]", topics(SessionData.getInstance().listQuestionsOfInMemory));
    }

    @Test
    public void unpaidKeepsFifteenQuestionsAndTenMinutesAndTheSixthStartOpensThePurchase() throws Exception {
        SololearnHomeActivity home = examTab();
        MaterialSpinner count = home.findViewById(R.id.sp_question_count);
        MaterialSpinner time = home.findViewById(R.id.sp_exam_time);
        // Neither 20 questions nor 30 minutes takes effect while unpaid. Both spinners stay at 15
        // and 10, and the session's exam time stays 10.
        pick(count, 20);
        pick(time, 30);
        assertEquals("15 10 10", count.getText() + " " + time.getText() + " " + SessionData.getInstance().getExamTime());
        // Five starts are free, and each still builds 15 questions.
        for (int i = 0; i < 5; i++) {
            start(home);
            assertEquals(15, SessionData.getInstance().listQuestionsOfInMemory.size());
        }
        // The sixth start opens PurchaseActivity, and the free counter in preferences stays at 5.
        home.findViewById(R.id.btn_start_exam).performClick();
        Intent purchase = next(home, PurchaseActivity.class);
        assertEquals(5, Utils.getInstance().readFromPreferencesInt(home, "pref_free_exam_simulator", 0));

        // This answerer reports every purchase as made and restores nothing, so tapping the first
        // item counts as paid. The finally block restores the unpaid answerer for later tests.
        StoreClient.answerer = new StoreClient.Answerer() {
            public boolean purchase(String itemId) { return true; }
            public List<String> restore() { return new ArrayList<>(); }
        };
        try {
            PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
            ((LinearLayout) store.findViewById(R.id.ll_purchase_items)).getChildAt(0).performClick();
        } finally {
            StoreClient.answerer = StoreClient.UNPAID;
        }
        // Once paid, the count spinner accepts other values. A start then draws that many
        // questions and opens LearnActivity rather than the purchase screen.
        pick(count, 10);
        assertEquals("10", count.getText().toString());
        start(home);
        assertEquals(10, SessionData.getInstance().listQuestionsOfInMemory.size());
    }

    @Test
    public void theCountIsSplitBetweenTheTickedTopicsAndTheLastTakesTheRest() throws Exception {
        SololearnHomeActivity home = examTab();
        LinearLayout topics = home.findViewById(R.id.ll_exam_content);
        // The third topic's label in the config description list; clicking its box leaves only the
        // first two topics ticked.
        String third = SessionData.getInstance().configEntity.DATABASE_FILES_DESC_LIST.split("\\|")[2];
        for (int i = 0; i < topics.getChildCount(); i++) {
            CheckBox box = topics.getChildAt(i).findViewById(R.id.cb_exam_topic);
            if (box != null && box.getText().toString().equals(third)) box.performClick();
        }
        start(home);
        // 15 split over two topics gives 15 / 2 = 7 for the first topic, and the last ticked topic
        // takes the remaining 8.
        assertEquals("[7, 8, 0, 0]", topics(SessionData.getInstance().listQuestionsOfInMemory));

        // With select all tapped here, no topic is ticked and the start button is disabled.
        home.findViewById(R.id.cb_exam_select_all).performClick();
        assertTrue(!home.findViewById(R.id.btn_start_exam).isEnabled());
    }

    @Test
    public void eachFilterDrawsOnlyItsQuestions() throws Exception {
        SololearnHomeActivity home = examTab();
        // Marks three random questions of the first topic: one missed, one passed and one starred.
        // currentExamName points at that topic only while the marks are written, then it is put
        // back.
        String before = SessionData.getInstance().currentExamName;
        SessionData.getInstance().currentExamName = files[0];
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(home);
        db.copyDbFromFiles();
        List<Question> marked = db.getListRandomQuestions(3);
        db.updateQuestionStatistic(marked.get(0).getId(), false);
        db.updateQuestionStatistic(marked.get(1).getId(), true);
        db.toggleStaredQuestion(marked.get(2).getId(), true);
        SessionData.getInstance().currentExamName = before;

        MaterialSpinner filter = home.findViewById(R.id.sp_question_filter);
        int[] labels = {R.string.review_all, R.string.review_missed_title, R.string.review_passed_title,
                R.string.bookmarked, R.string.review_unanswered};
        for (int f = 0; f < labels.length; f++) {
            if (f > 0) pick(filter, home.getString(labels[f]));
            // Resets the free start count before every start, so the purchase screen never takes
            // the place of LearnActivity across the five runs.
            SessionData.getInstance().setFreeExamSimulatorTime(0);
            start(home);
            List<String> built = new ArrayList<>();
            for (Question q : SessionData.getInstance().listQuestionsOfInMemory) built.add(q.getQuestion());
            // All and unanswered both fill 15 questions. Missed, passed and bookmarked each draw
            // just their one marked question, found at index f - 1.
            if (f == 0 || f == 4) {
                assertEquals(15, built.size());
            } else {
                assertEquals("[" + marked.get(f - 1).getQuestion() + "]", built.toString());
            }
        }
        // The list still in SessionData is from the last run, unanswered, and it holds neither the
        // missed nor the passed question.
        assertTrue(!built(marked.get(0)) && !built(marked.get(1)));
    }

    @Test
    public void aOneTopicExamAlsoDrawsByTheFilter() throws Exception {
        SessionData data = SessionData.getInstance();
        // Cuts the config down to the first topic alone before home is built, so the exam tab
        // offers a single topic.
        data.configEntity.DATABASE_FILES_ST = files[0];
        data.configEntity.DATABASE_FILES_DESC_LIST = data.configEntity.DATABASE_FILES_DESC_LIST.split("\\|")[0];
        SololearnHomeActivity home = examTab();
        data.currentExamName = files[0]; // as a tap on the topic leaves it
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(home);
        db.copyDbFromFiles();
        Question missed = db.getListRandomQuestions(1).get(0);
        // The only question marked missed, so the missed filter must yield exactly this one.
        db.updateQuestionStatistic(missed.getId(), false);

        pick(home.findViewById(R.id.sp_question_filter), home.getString(R.string.review_missed_title));
        start(home);
        assertEquals(1, data.listQuestionsOfInMemory.size());
        assertEquals(missed.getQuestion(), data.listQuestionsOfInMemory.get(0).getQuestion());
    }

    @Test
    public void progressListsTheSavedExamsAndOpensOneWithItsQuestions() throws Exception {
        SololearnHomeActivity home = examTab();
        start(home);
        // Keeps the list object itself, so the answers set below change what each ResultActivity
        // saves.
        ArrayList<Question> taken = SessionData.getInstance().listQuestionsOfInMemory;
        String[] first = bundled(taken.get(0).getQuestion());
        // A wrong answer recorded on the first question, checked later on the review screen.
        taken.get(0).setAnswerFromUser(first[2]);
        // First pass sets indices 1 to 3 right, second pass 1 to 4. That gives 3/15 = 20% and 4/15
        // = 26.67%, shown as 26%, and an average of 23%.
        for (int right = 3; right <= 4; right++) {
            taken.get(right).setAnsweredCorrectly(true);
            taken.get(right - 1).setAnsweredCorrectly(true);
            taken.get(right - 2).setAnsweredCorrectly(true);
            ResultActivity.startLearningPreviewActivity(home, false, 0, true, true, right);
            Robolectric.buildActivity(ResultActivity.class, next(home, ResultActivity.class)).setup();
        }

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_progress).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_progress, 0);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, next(home, ProgressActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = Screens.texts(progress.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Exams taken: 2") && shown.contains("Average score: 23%"));
        // The last four texts are two date-and-score pairs, with the first exam first.
        int row = shown.size() - 4;
        assertTrue(shown.get(row), shown.get(row).matches("Exam taken on \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d"));
        assertEquals("[20%, 26%]", "[" + shown.get(row + 1) + ", " + shown.get(row + 3) + "]");

        ((RecyclerView) progress.findViewById(R.id.rv_progress_exams)).findViewHolderForAdapterPosition(0).itemView.performClick();
        ExamQuestionsActivity examView = Robolectric.buildActivity(ExamQuestionsActivity.class,
                next(progress, ExamQuestionsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown.get(row), text(examView, R.id.tvSetNumber));
        assertEquals("20%", text(examView, R.id.tv_score));
        assertEquals("You missed 12 out of 15 questions", text(examView, R.id.tvScoreDetail));

        // row 0 of the list is the banner of the unpaid version
        ((RecyclerView) examView.findViewById(R.id.rvQuestions)).findViewHolderForAdapterPosition(1).itemView.performClick();
        QuestionReviewActivity review = Robolectric.buildActivity(QuestionReviewActivity.class,
                next(examView, QuestionReviewActivity.class)).setup().get();
        // The review numbers the question as "1. " followed by its text.
        assertEquals("1. " + taken.get(0).getQuestion(), text(review, R.id.tv_question));
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            RadioButton button = review.findViewById(id);
            String option = button.getText().toString();
            // Only the recorded wrong answer is checked. The right option shows the correct
            // colour, the user's wrong one the incorrect colour, and the others the plain answer
            // colour.
            assertEquals(option.equals(first[2]), button.isChecked());
            int colour = option.equals(first[1]) ? R.color.resultBackgroundCorrect
                    : option.equals(first[2]) ? R.color.resultBackgroundInCorrect : R.color.answerText;
            assertEquals(review.getColor(colour), button.getCurrentTextColor());
        }
    }

    /**
     * Builds home, waits until the topic page has loaded, then switches to the exam tab.
     */
    private SololearnHomeActivity examTab() throws Exception {
        SololearnHomeActivity home = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        // the topic page's loading switches currentExamName on an io thread until its topics show
        View screen = home.getWindow().getDecorView();
        Screens.waitUntil(() -> screen.findViewWithTag(files[0]) != null);
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Lets the tab change and the exam page's setup finish before the caller touches its
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Taps start and returns the LearnActivity intent. It fails if another screen, such as the
     * purchase screen, opens instead.
     */
    private static Intent start(SololearnHomeActivity home) throws Exception {
        home.findViewById(R.id.btn_start_exam).performClick();
        return next(home, LearnActivity.class);
    }

    /** Opens the spinner and taps the item, as a user does. */
    private static void pick(MaterialSpinner spinner, Object item) {
        spinner.expand();
        ListView list = spinner.getListView();
        // Clicks each item equal to `item`. With no match nothing is clicked and nothing fails, so
        // the spinner keeps its value.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(item)) list.performItemClick(null, i, i);
        }
        // Idles so the selection's effects are in place before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LearnActivity exam(Intent intent) {
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();
        // Recorded so tearDown can stop this exam's countdown.
        exams.add(learn);
        return learn;
    }

    /**
     * Polls until the activity has started something, then checks the target class.
     * getNextStartedActivity consumes the intent, so each start can be read only once.
     */
    private static Intent next(Activity activity, Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        Screens.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Always returns false so it can sit inside a waitUntil condition: each poll moves the main
     * clock 50 ms and the wait goes on.
     */
    private static boolean idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return false;
    }

    /** Picks the right option, or a wrong one, then goes on to the next question. */
    private void answer(LearnActivity learn, boolean right) {
        String shown = text(learn, R.id.tv_question);
        // tv_question shows "n. text". The part after the first ". " is the stored question,
        // looked up to get the right option or a wrong one.
        String wanted = bundled(shown.substring(shown.indexOf(". ") + 2))[right ? 1 : 2];
        for (int id : new int[]{R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4}) {
            RadioButton button = learn.findViewById(id);
            if (button.getText().toString().equals(wanted)) button.performClick();
        }
        learn.findViewById(R.id.ll_next_btn).performClick();
        // One second of idling lets the move to the next question finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** How many questions of each bundled topic, in the config's order. */
    private String topics(List<Question> questions) {
        int[] counts = new int[files.length];
        // Index 0 of bundled is the topic number as a string; a question found in the second file
        // adds one to counts[1].
        for (Question q : questions) counts[Integer.parseInt(bundled(q.getQuestion())[0])]++;
        return java.util.Arrays.toString(counts);
    }

    private boolean built(Question question) {
        for (Question q : SessionData.getInstance().listQuestionsOfInMemory) {
            // Matches by question text.
            if (q.getQuestion().equals(question.getQuestion())) return true;
        }
        return false;
    }

    /** From the bundled data: the topic of the question, its right answer and a wrong one. */
    private String[] bundled(String question) {
        for (int i = 0; i < files.length; i++) {
            String file = files[i].trim();
            // Opens each topic's asset database read only, in config order, until one holds the
            // question.
            SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/" + file + ".db", null, SQLiteDatabase.OPEN_READONLY);
            // The table is named after its file. `answer` is the 1-based number of the right
            // option among o1 to o4.
            try (Cursor c = db.rawQuery("SELECT o1, o2, o3, o4, answer FROM " + file + " WHERE content = ?", new String[]{question})) {
                if (c.moveToFirst()) {
                    int answer = c.getInt(4);
                    // The right option is column answer - 1. The wrong one is o2 when o1 is right,
                    // otherwise o1; for answer 3 this returns o3 and o1.
                    return new String[]{"" + i, c.getString(answer - 1), c.getString(answer == 1 ? 1 : 0)};
                }
            } finally {
                db.close();
            }
        }
        // A question found in none of the files fails the test.
        throw new AssertionError("not bundled: " + question);
    }
}
