/*
 * Checks that the home screen lists every bundled topic that is not a flashcard topic, each
 * followed by its question count. Config supplies parallel lists of database file names and
 * display names, and each topic's bundled database gives the count to compare. The row for each
 * topic is found in the screen's text list by its title, and the count is the text just after it.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
    }

    @Test
    public void homeListsEachTestTopicWithItsQuestionCount() throws Exception {
        List<String> config = Files.readAllLines(Paths.get("src/main/assets/config.txt"), StandardCharsets.UTF_8);
        // Entry i of the file list names both the database and its table, and entry i of the name
        // list is the title shown for it. Both entries are trimmed before use, so spaces around a
        // bar do not matter.
        String[] files = config.get(3).split("\\|");
        String[] names = config.get(21).split("\\|");

        SololearnHomeActivity home = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        final View screen = home.getWindow().getDecorView();
        // The list fills in after setup, so the texts are read only once the first topic's title
        // appears.
        Screens.waitUntil(() -> Screens.texts(screen).contains(names[0].trim()));

        List<String> texts = Screens.texts(screen);
        String term = home.getString(R.string.fragment_sets_term);
        int shown = 0;
        for (int i = 0; i < files.length; i++) {
            String file = files[i].trim();
            // Flashcard topics must not be on this list at all, so only their absence is checked
            // and no database is opened for them.
            if (Utils.examNameStartWithFlashcard(file)) {
                assertTrue(!texts.contains(names[i].trim()));
                continue;
            }
            SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/" + file + ".db",
                    null, SQLiteDatabase.OPEN_READONLY);
            // The table shares the file's name, so COUNT(*) is the topic's question count. For
            // example, 6 rows must appear as "6 " followed by the term string.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + file, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            db.close();
            int at = texts.indexOf(names[i].trim());
            assertTrue(names[i] + " is listed", at >= 0);
            // This relies on the count text coming straight after the title in the screen's text
            // order.
            assertTrue(texts.get(at + 1), texts.get(at + 1).equals(count + " " + term));
            shown++;
        }
        // At least two topics must have been checked, so a list that showed only one topic fails.
        assertTrue(shown > 1);
    }
}
