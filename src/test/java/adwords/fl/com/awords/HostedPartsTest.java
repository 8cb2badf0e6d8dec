/*
 * Hosts fragments and activities that no screen of the app places, either in a bare
 * AppCompatActivity or on their own. It checks what they show against the bundled config and topic
 * databases. prepareTopic must run before ExamFragment is added: it sets the topic in SessionData
 * and waits for InitGameDataAsyncTask, whose result supplies the question count the fragment
 * shows. Started activities are not launched; each test takes the recorded intent and builds the
 * next activity from it. tearDown resets the static Constant flags the tests set, so none of them
 * carries into a later test.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.MainActivity;
import adwords.fl.com.awords.Activity.MatchingGameActivity;
import adwords.fl.com.awords.Activity.SelectExamActivity;
import adwords.fl.com.awords.Fragment.ExamFragment;
import adwords.fl.com.awords.Sololearn.SelectCardFragment;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.GetTopicInfoAsyncTask;
import adwords.fl.com.awords.Utils.InitGameDataAsyncTask;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The parts no screen of the app hosts (job 15), hosted as a caller would host them. */
@RunWith(RobolectricTestRunner.class)
public class HostedPartsTest {

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
    }

    @After
    public void tearDown() {
        Constant.TEST_MODE = false;
        Constant.SHOW_EXAM_SIMULATOR = false;
        Constant.SHOW_MATCHING_GAME = false;
    }

    @Test
    public void examFragmentOpensTheHomeOnTheExamPageAndStartsTheMatchingGame() throws Exception {
        // The topic data is prepared first; the fragment is added only after the init task has
        // called back.
        AppCompatActivity host = prepareTopic("Solar_System");
        // Constant's flags leave both cards hidden for a non-flashcard topic; this caller shows them
        Constant.SHOW_EXAM_SIMULATOR = true;
        Constant.SHOW_MATCHING_GAME = true;
        add(host, ExamFragment.newInstance());
        List<String> texts = Screens.texts(host.getWindow().getDecorView());
        // The count card reads "n term", where n is the question count SessionData holds after the
        // init task has run.
        assertTrue(texts.toString(), texts.contains(SessionData.getInstance().getExamQuestionCount() + " "
                + host.getString(R.string.fragment_sets_term)));
        assertTrue(texts.contains(host.getString(R.string.matching_title)));

        // The click only records an intent. The game is built from that intent to see what the
        // card really opens.
        host.findViewById(R.id.btStartMatch).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity game = Robolectric.buildActivity(MatchingGameActivity.class, intent).setup().get();
        List<String> cells = Screens.texts(game.findViewById(R.id.gvMatchingGame));
        // The grid holds exactly NUMBER_OF_QUESTIONS cells. Every cell's text must be a question
        // or an option of the prepared topic.
        assertEquals(MatchingGameActivity.NUMBER_OF_QUESTIONS, cells.size());
        assertTrue(cells.toString(), topicTexts("Solar_System").containsAll(cells));

        host.findViewById(R.id.btStart).performClick();
        intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SololearnHomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(SololearnHomeActivity.class, intent).setup().get();
        // Page index 1 of the home's pager is the exam page, so the home opens on it directly
        // rather than on its first page.
        assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        texts = Screens.texts(home.getWindow().getDecorView());
        // the title that the exam page has when the user swipes to it
        assertEquals(home.getString(R.string.home_exam_desc), texts.get(0));
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.start_exam)));
    }

    @Test
    public void examFragmentOfAFlashcardTopicShowsOnlyTheTermMatchingCard() throws Exception {
        // The flags stay false here, so the card that this topic still shows comes from its
        // flashcard status alone.
        AppCompatActivity host = prepareTopic("Flashcard_Science_Terms");
        add(host, ExamFragment.newInstance());
        assertEquals(View.GONE, host.findViewById(R.id.card_exam_simulator).getVisibility());
        List<String> texts = Screens.texts(host.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(host.getString(R.string.matching_sub_title_fc)));
        assertTrue(texts.contains(host.getString(R.string.matching_intro_fc)));
    }

    @Test
    public void selectCardFragmentListsTheFlashcardTopicsAndOpensOne() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        add(host, SelectCardFragment.newInstance());
        View screen = host.getWindow().getDecorView();
        // The topic list fills in asynchronously, so any text at all is the sign that it is ready.
        Screens.waitUntil(() -> !Screens.texts(screen).isEmpty());

        List<String> expected = new ArrayList<>();
        String[] files = config(3).split("\\|");
        String[] names = config(21).split("\\|");
        // The expected list pairs each flashcard topic's title with its count and flashcard term,
        // in config order. Because the whole screen must equal this list, a listed non-flashcard
        // topic or any extra text fails.
        for (int i = 0; i < files.length; i++) {
            if (Utils.examNameStartWithFlashcard(files[i].trim())) {
                expected.add(names[i].trim());
                expected.add(count(files[i].trim()) + " " + host.getString(R.string.fragment_sets_term_fc));
            }
        }
        // After this check, the first row of ll_content is the first flashcard topic in config
        // order.
        assertEquals(expected, Screens.texts(screen));

        ((ViewGroup) host.findViewById(R.id.ll_content)).getChildAt(0).performClick();
        // Opening the topic takes a while before MainActivity's intent is recorded, so the test
        // waits for it.
        Screens.waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity fills its texts in after setup, so the test waits for more than three texts
        // before reading them.
        Screens.waitUntil(() -> Screens.texts(main.getWindow().getDecorView()).size() > 3);
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(expected.get(0)));
        assertTrue(texts.contains(main.getString(R.string.home_learn_fc)));
    }

    @Test
    public void selectExamActivityListsTheTopicsOpensOneAndIsWhereTestModeGoesBack() throws Exception {
        Activity select = Robolectric.buildActivity(SelectExamActivity.class).setup().get();
        View screen = select.getWindow().getDecorView();
        String[] names = config(21).split("\\|");
        // The wait is on the second topic, since that is the one this test opens.
        Screens.waitUntil(() -> Screens.texts(screen).contains(names[1].trim()));
        List<String> texts = Screens.texts(screen);
        assertEquals(config(1), texts.get(0));
        int at = texts.indexOf(names[1].trim());
        String file = config(3).split("\\|")[1].trim();
        // The count text is the text right after the title, built as in the other lists from the
        // table's COUNT(*).
        assertEquals(count(file) + " " + select.getString(R.string.fragment_sets_term), texts.get(at + 1));

        ((ViewGroup) select.findViewById(R.id.ll_content)).getChildAt(1).performClick();
        // Tapping the second row shows a loading dialog at once. The dialog must be gone by the
        // time MainActivity's intent is recorded.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Screens.waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertFalse(loading.isShowing());
        Intent intent = shadowOf(select).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains(names[1].trim()));

        // With TEST_MODE set, back on MainActivity leads to SelectExamActivity. tearDown clears
        // the flag afterwards.
        Constant.TEST_MODE = true;
        main.findViewById(R.id.ll_back).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectExamActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void getTopicInfoTaskHandsItsListenerTheQuestionCountOfEachTopic() throws Exception {
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final List<Long> counts = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag, since captured locals must
        // be effectively final.
        final boolean[] started = {false};
        GetTopicInfoAsyncTask task = new GetTopicInfoAsyncTask(host);
        task.setOnGetTopicDataListener(new GetTopicInfoAsyncTask.GetTopicDataListener() {
            public void onPreExecute() {
                started[0] = true;
            }

            public void onPostExecute(ArrayList<Long> result) {
                counts.addAll(result);
            }
        });
        task.execute();
        // onPreExecute has already run by the time execute returns, before any background work
        // finishes.
        assertTrue(started[0]);
        // onPostExecute is delivered later through the main looper, so the test waits until the
        // counts arrive.
        Screens.waitUntil(() -> !counts.isEmpty());

        List<Long> expected = new ArrayList<>();
        for (String file : config(3).split("\\|")) {
            expected.add((long) count(file.trim()));
        }
        // There is one count per config entry, in config order, flashcard topics included.
        assertEquals(expected, counts);
        // Gathering the counts leaves no current topic set in SessionData.
        assertNull(SessionData.getInstance().currentExamName);
    }

    /** A host activity, with the topic prepared as the topic lists do before they open it. */
    private AppCompatActivity prepareTopic(String file) throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // These two fields are set as the topic lists set them before they open a topic. The init
        // task and the fragments read them afterwards.
        SessionData.getInstance().currentExamName = file;
        SessionData.getInstance().isLearningFlashcard = Utils.examNameStartWithFlashcard(file);
        final boolean[] done = {false};
        InitGameDataAsyncTask task = new InitGameDataAsyncTask(host);
        task.setOnInitGameDataListener(new InitGameDataAsyncTask.InitGameDataListener() {
            public void onPreExecute() {
            }

            public void onPostExecute() {
                done[0] = true;
            }
        });
        task.execute();
        // Without this wait, a fragment added next would find the game data not yet prepared.
        Screens.waitUntil(() -> done[0]);
        return host;
    }

    private void add(AppCompatActivity host, Fragment fragment) {
        // commitNow attaches the fragment before returning. Idling the main looper then runs
        // whatever its views posted, so their texts can be read at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String config(int line) throws Exception {
        return Files.readAllLines(Paths.get("src/main/assets/config.txt"), StandardCharsets.UTF_8).get(line);
    }

    private int count(String file) {
        // A COUNT(*) query yields one row, whose single column is parsed as the count.
        return Integer.parseInt(rows(file, "SELECT COUNT(*) FROM " + file).get(0));
    }

    /** The questions and options of a bundled topic. */
    private Set<String> topicTexts(String file) {
        Set<String> texts = new HashSet<>();
        texts.addAll(rows(file, "SELECT content FROM " + file));
        // Columns o1 to o4 hold a question's four options. Together with content they cover every
        // text the matching grid may show.
        for (int o = 1; o <= 4; o++) {
            texts.addAll(rows(file, "SELECT o" + o + " FROM " + file));
        }
        return texts;
    }

    private List<String> rows(String file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/" + file + ".db", null,
                SQLiteDatabase.OPEN_READONLY);
        List<String> rows = new ArrayList<>();
        // Only column 0 of each row is read, so every query passed here selects a single column.
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return rows;
    }
}
