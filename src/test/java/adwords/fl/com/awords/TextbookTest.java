/*
 * Robolectric tests of the textbook: the section pager in SolorlearnActivity and the quiz in
 * SoloQuizActivity. Expected titles, questions, right answers and wrong options come from SQL run
 * against the bundled textbook.db, opened read-only from src/main/assets, while the app reads
 * through TextBookDBHelper; one test compares the two readings row by row. Screens are driven as a
 * user drives them, with clicks, typed answers and touch swipes on the pager. After each action,
 * settle lets main-looper time pass and draws frames so that scrolls and result panels come to
 * rest. Progress is checked in the helper's passed flags and in preferences such as
 * pref_section_passed<id>, pref_quiz_passed<ids> and pref_section_unlocked_counter.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Entity.QuestionSolo;
import adwords.fl.com.awords.Entity.Reading;
import adwords.fl.com.awords.Entity.Section;
import adwords.fl.com.awords.Sololearn.SoloQuizActivity;
import adwords.fl.com.awords.Sololearn.SolorlearnActivity;
import adwords.fl.com.awords.Sololearn.TextBookDBHelper;
import adwords.fl.com.awords.Utils.Utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextbookTest {

    /**
     * The text a locked page shows; the tests assert it never appears on a page they reach in
     * order.
     */
    private static final String LOCKED = "Locked. Pass the page before this one to open it.";
    /** The text of a question's answer: its option, or o1 for a typed answer (-1). */
    private static final String ANSWER = "CASE answer WHEN 2 THEN o2 WHEN 3 THEN o3 WHEN 4 THEN o4 ELSE o1 END";
    /**
     * Opened fresh for each test and closed in tearDown; every query in row goes through it.
     */
    private SQLiteDatabase asset;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
        // Read-only, so the tests' queries can never change the bundled file.
        asset = SQLiteDatabase.openDatabase("src/main/assets/databases/textbook.db", null, SQLiteDatabase.OPEN_READONLY);
    }

    @After
    public void tearDown() {
        asset.close();
    }

    @Test
    public void sectionPagesThroughItsReadingsAndQuestionsRecordingEachPass() throws Exception {
        SolorlearnActivity a = section(1, 0);
        // The keys order each reading's title before its own questions: reading 3 gets key 3000,
        // and its questions with rowids 7 and 9 get 3007 and 3009, all before reading 4 at 4000.
        List<String> pages = row("SELECT text FROM (SELECT id * 1000 AS k, title AS text FROM reading WHERE sectionId = 1"
                + " UNION ALL SELECT q.readingId * 1000 + q.rowid, q.content FROM question q JOIN reading r ON r.id = q.readingId"
                + " WHERE r.sectionId = 1) ORDER BY k");
        assertTrue(texts(a).contains(row("SELECT title FROM section WHERE id = 1").get(0)));
        // One tap on the font-size control must make the reading text 18sp, compared in pixels
        // after conversion with the screen's display metrics.
        a.findViewById(R.id.ll_font_size).performClick();
        settle(a);
        TextView reading = page(a).findViewById(R.id.tv_reading);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, a.getResources().getDisplayMetrics()), reading.getTextSize(), 0.01);

        for (int p = 0; p < pages.size(); p++) {
            assertTrue(pages.get(p), texts(a).contains(pages.get(p)));
            assertFalse(texts(a).contains(LOCKED));
            // Reading pages carry tv_solo_continue, and question pages lack it, which is how the
            // loop tells the two apart.
            if (page(a).findViewById(R.id.tv_solo_continue) != null) {
                page(a).findViewById(R.id.tv_solo_continue).performClick();
            } else {
                // A question page's listed text is its content, which is also the key right uses
                // to look up the answer.
                answer(a, right(pages.get(p)));
                assertTrue(texts(a).contains("Correct!"));
                // The last page's button reads "Finish" instead of "Continue".
                assertEquals(p < pages.size() - 1 ? "Continue" : "Finish", ((TextView) page(a).findViewById(R.id.tv_questionsolo_continue)).getText().toString());
                page(a).findViewById(R.id.ll_solo_continue).performClick();
            }
            settle(a);
        }
        assertTrue(a.isFinishing());
        TextBookDBHelper helper = TextBookDBHelper.getInstance(a);
        // After a full pass, the helper's passed count, the set stored under pref_section_passed1
        // and the question count all agree, and the unlocked counter reaches 1.
        int questions = helper.getQuestionNoBySectionId(1);
        assertEquals(questions, helper.getPassedQuestionNoBySectionId(1));
        assertEquals(questions, Utils.stringToSet(Utils.getInstance().readFromPreferences(a, "pref_section_passed1")).size());
        assertEquals(1, Utils.getInstance().readFromPreferencesInt(a, "pref_section_unlocked_counter", 0));
    }

    @Test
    public void quizOfSectionsMovesTheBarPerAnswerAndSavesTheScoreAtFinish() throws Exception {
        SoloQuizActivity a = quiz("1|2");
        ViewPager pager = a.findViewById(R.id.viewpager);
        RoundCornerProgressBar bar = a.findViewById(R.id.progressbar_quiz);
        assertTrue(texts(a).contains("Quiz"));
        // Sections "1|2" yield a quiz of 10 pages.
        assertEquals(10, pager.getAdapter().getCount());

        for (int p = 0; p < 10; p++) {
            String question = question(page(a));
            // Even pages are answered right and odd pages wrong, so after page p the bar's
            // progress counts right answers (p / 2 + 1: 1, 1, 2, 2, …), and its secondary progress
            // counts answers given (p + 1).
            answer(a, p % 2 == 0 ? right(question) : wrong(question));
            assertFalse(page(a).findViewById(R.id.btn_solo_check).isEnabled()); // an answer counts once
            assertEquals(10, bar.getMax(), 0);
            assertEquals(p / 2 + 1, bar.getProgress(), 0);
            assertEquals(p + 1, bar.getSecondaryProgress(), 0);
            assertEquals(p < 9 ? "Continue" : "Finish", ((TextView) page(a).findViewById(R.id.tv_questionsolo_continue)).getText().toString());
            page(a).findViewById(R.id.ll_solo_continue).performClick();
            settle(a);
        }
        assertTrue(a.isFinishing());
        // Five right answers out of 10 are saved under the key built from the ids string as
        // passed, "pref_quiz_passed1|2".
        assertEquals(5, Utils.getInstance().readFromPreferencesInt(a, "pref_quiz_passed1|2", -1));
    }

    @Test
    public void finalExamQuizzesEveryQuestionAndBackSavesTheScore() throws Exception {
        SoloQuizActivity a = quiz(SoloQuizActivity.EXTRA_SECTION_FINAL);
        ViewPager pager = a.findViewById(R.id.viewpager);
        assertTrue(texts(a).contains("Final exam"));
        // The final exam takes every question in the bundled file, capped at 50 pages.
        assertEquals(Math.min(50, row("SELECT content FROM question").size()), pager.getAdapter().getCount());

        a.findViewById(R.id.ll_back).performClick();
        assertTrue(a.isFinishing());
        // Leaving with no answers still saves a score, 0, instead of leaving the key absent.
        assertEquals(0, Utils.getInstance().readFromPreferencesInt(a, "pref_quiz_passed" + SoloQuizActivity.EXTRA_SECTION_FINAL, -1));
    }

    @Test
    public void helperHoldsTheBundledSectionsReadingsAndQuestions() {
        TextBookDBHelper helper = TextBookDBHelper.getInstance(RuntimeEnvironment.getApplication());
        List<String> copied = new ArrayList<>();
        // Flattens the helper's view into section title, reading titles, then
        // "question=answerText/answer" lines, and builds the same shape from SQL; the lists must
        // match in content and order.
        for (Section section : helper.getAllSections()) {
            copied.add(section.getTitle());
            for (Reading reading : helper.getReadingBySectionId(section.getId())) {
                copied.add(reading.getTitle());
                for (QuestionSolo q : helper.getQuestionByReadingId(reading.getId())) {
                    copied.add(q.getQuestion() + "=" + q.getAnswerText() + "/" + q.getAnswer());
                }
            }
        }
        List<String> bundled = new ArrayList<>();
        List<String> sections = row("SELECT id, title FROM section ORDER BY id");
        // row returns id and title flattened in turn, so the loop steps by 2 with the id at s and
        // the title at s + 1.
        for (int s = 0; s < sections.size(); s += 2) {
            bundled.add(sections.get(s + 1));
            List<String> readings = row("SELECT id, title FROM reading WHERE sectionId = ?", sections.get(s));
            for (int r = 0; r < readings.size(); r += 2) {
                bundled.add(readings.get(r + 1));
                bundled.addAll(row("SELECT content || '=' || " + ANSWER + " || '/' || answer FROM question WHERE readingId = ?", readings.get(r)));
            }
        }
        assertEquals(bundled, copied);
        // Guards against both lists matching only because they are empty or nearly so.
        assertTrue(bundled.size() > 10);
    }

    @Test
    public void swipeAheadOfAnUnpassedQuestionIsBlockedUntilItIsAnswered() throws Exception {
        SolorlearnActivity a = section(1, 0);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // From the reading on page 0, a left swipe reaches the question on page 1, but a second
        // swipe stays there while that question is unanswered; swiping back still works.
        swipe(a, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        swipe(a, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        swipe(a, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        swipe(a, 0.9f, 0.1f);
        answer(a, right(question(page(a))));
        // Once the question is answered right, the same forward swipe reaches page 2.
        swipe(a, 0.9f, 0.1f);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void sectionResumesAfterItsPassedQuestionsAndAWrongAnswerOffersTryAgainAndGoBack() throws Exception {
        TextBookDBHelper helper = TextBookDBHelper.getInstance(RuntimeEnvironment.getApplication());
        List<Reading> readings = helper.getReadingBySectionId(2);
        List<QuestionSolo> earlier = new ArrayList<>(helper.getQuestionByReadingId(readings.get(0).getId()));
        earlier.add(helper.getQuestionByReadingId(readings.get(1).getId()).get(0));
        // Marks as passed both questions of the section's first reading and the first question of
        // its second reading, through the helper and without touching the screens.
        for (QuestionSolo q : earlier) {
            helper.updatePassedQuestion(q.getId(), true);
        }
        // Though position 1 is asked for, the pager opens on the last passed page.
        SolorlearnActivity a = section(2, 1);
        ViewPager pager = a.findViewById(R.id.viewpager);
        int lastPassed = 4; // pages: reading, 2 questions, reading, the third passed question
        assertEquals(lastPassed, pager.getCurrentItem());
        swipe(a, 0.9f, 0.1f);
        assertFalse(texts(a).contains(LOCKED));

        String question = question(page(a));
        answer(a, wrong(question));
        // A wrong answer shows the retry panel and no "Continue".
        assertTrue(texts(a).containsAll(List.of("Incorrect", "Go back", "Try again")));
        assertFalse(texts(a).contains("Continue"));
        // Try again clears the result and shows the same question again.
        page(a).findViewById(R.id.ll_solo_tryagain).performClick();
        settle(a);
        assertFalse(texts(a).contains("Incorrect"));
        assertTrue(texts(a).contains(question));
        answer(a, wrong(question));
        // After a second wrong answer, Go back returns to the last passed page; the question stays
        // unpassed, and pref_section_passed2 stays absent, since the helper-side marks earlier
        // never wrote it.
        page(a).findViewById(R.id.ll_solo_goback).performClick();
        settle(a);
        assertEquals(lastPassed, pager.getCurrentItem());
        assertEquals(0, helper.getQuestionByReadingId(readings.get(1).getId()).get(1).getPassed());
        assertNull(Utils.getInstance().readFromPreferences(a, "pref_section_passed2"));
    }

    @Test
    public void singleSectionQuizScoreStaysApartFromTheSectionsPassedRecord() throws Exception {
        // A right answer in a one-section quiz, followed by back, saves the quiz score under
        // pref_quiz_passed1.
        SoloQuizActivity quiz = quiz("1");
        answer(quiz, right(question(page(quiz))));
        quiz.findViewById(R.id.ll_back).performClick();
        assertTrue(quiz.isFinishing());

        SolorlearnActivity a = section(1, 0);
        page(a).findViewById(R.id.tv_solo_continue).performClick();
        settle(a);
        answer(a, right(question(page(a))));
        assertTrue(texts(a).contains("Correct!"));
        // The section's passed record then holds only the id of the one question passed in the
        // section itself, so the quiz answer did not count there.
        assertEquals("" + TextBookDBHelper.getInstance(a).getQuestionByReadingId(firstReading(a, 1).getId()).get(0).getId(),
                Utils.getInstance().readFromPreferences(a, "pref_section_passed1"));
        assertEquals(1, Utils.getInstance().readFromPreferencesInt(a, "pref_quiz_passed1", -1));
    }

    // ---- helpers

    private SolorlearnActivity section(int id, int position) throws Exception {
        // The section id and the starting page position travel as extras; setup runs the activity
        // through create, start and resume before settling.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolorlearnActivity.class)
                .putExtra(SolorlearnActivity.EXTRA_SECTION_ID, id)
                .putExtra(SolorlearnActivity.EXTRA_SECTION_POS, position);
        SolorlearnActivity a = Robolectric.buildActivity(SolorlearnActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    private SoloQuizActivity quiz(String sectionIds) throws Exception {
        // The ids string is passed as given: "1", "1|2", or the final-exam constant.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoloQuizActivity.class)
                .putExtra(SoloQuizActivity.EXTRA_SECTION_IDS, sectionIds);
        SoloQuizActivity a = Robolectric.buildActivity(SoloQuizActivity.class, intent).setup().get();
        settle(a);
        return a;
    }

    private Reading firstReading(Activity a, int section) {
        return TextBookDBHelper.getInstance(a).getReadingBySectionId(section).get(0);
    }

    /** Lets time pass and draws a frame, so that the pager's scroll and the result panel come to rest. */
    private void settle(Activity a) throws Exception {
        // Three rounds of 500 ms looper time, each followed by a full draw into a throwaway bitmap
        // the size of the window, for 1.5 s in all.
        View decor = a.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // With a condition that is true at once, this idles the main looper one more time and
        // returns without sleeping.
        Screens.waitUntil(() -> true);
    }

    private List<String> texts(Activity a) {
        return Screens.texts(a.getWindow().getDecorView());
    }

    private View page(Activity a) {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The page is the view of the fragment that the adapter's getItem gives for the pager's
        // current position.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private String question(View page) {
        // A typed question shows ll_typing and keeps its text in tv_question_typing; multiple
        // choice keeps its text in tv_question.
        boolean typed = page.findViewById(R.id.ll_typing).getVisibility() == View.VISIBLE;
        return ((TextView) page.findViewById(typed ? R.id.tv_question_typing : R.id.tv_question)).getText().toString();
    }

    /** Picks the option shown with this text, or types it and checks. */
    private void answer(Activity a, String text) throws Exception {
        View page = page(a);
        if (page.findViewById(R.id.ll_typing).getVisibility() == View.VISIBLE) {
            ((EditText) page.findViewById(R.id.ed_question_typing)).setText(text);
            page.findViewById(R.id.btn_solo_check).performClick();
        } else {
            RadioGroup group = page.findViewById(R.id.radioGroupAnswer);
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView option = (TextView) group.getChildAt(i);
                // Only visible options count, and when none matches the text, nothing is clicked.
                if (option.getText().toString().equals(text) && option.getVisibility() == View.VISIBLE) {
                    option.performClick();
                }
            }
        }
        settle(a);
    }

    private String right(String question) {
        // Takes the first matching row; with no question of that content, get(0) throws.
        return row("SELECT " + ANSWER + " FROM question WHERE content = ?", question).get(0);
    }

    /** Another option of a multiple-choice question; for a typed one, the answer reversed. */
    private String wrong(String question) {
        String right = right(question);
        // Only multiple-choice rows (answer > 0) return options, and the first non-empty one that
        // differs from the right answer is chosen.
        for (String option : row("SELECT o1, o2, o3, o4 FROM question WHERE content = ? AND answer > 0", question)) {
            if (!right.equals(option) && !Utils.isEmptyString(option)) {
                return option;
            }
        }
        // Typed questions fall through to here: for example, "SELECT" becomes "TCELES".
        return new StringBuilder(right).reverse().toString();
    }

    private List<String> row(String sql, String... args) {
        List<String> values = new ArrayList<>();
        // Every column of every row goes into one flat list, row by row: SELECT id, title over two
        // rows gives [id1, title1, id2, title2].
        Cursor cursor = asset.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.add(cursor.getString(i));
            }
        }
        cursor.close();
        return values;
    }

    private void swipe(Activity a, float from, float to) throws Exception {
        ViewPager pager = a.findViewById(R.id.viewpager);
        // from and to are fractions of the pager's width, and the touch runs at one-twentieth of
        // its height.
        long t = SystemClock.uptimeMillis();
        // along the top, over the question's text: a blocked swipe over an option would tap it
        float w = pager.getWidth(), y = pager.getHeight() / 20f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from * w, y, 0));
        // Ten moves 10 ms apart, then the up at 110 ms: over a width of 1000, a swipe from 0.9 to
        // 0.1 passes x = 820, 740, … 100.
        for (int k = 1; k <= 10; k++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, (from + (to - from) * k / 10) * w, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to * w, y, 0));
        settle(a);
    }
}
