/*
 * Practises the first set of a bundled topic the way a user does: open the topic, tap its first
 * set, choose a question type on the preview, press Start, answer, then read the score and review
 * screens. setUp loads every bundled row keyed by its question text. The helpers use these rows to
 * find the right answer, explanation and image of whichever question is shown, whatever order
 * learning puts the questions in. start keeps one preview for the whole test, so later calls
 * choose another type on that same preview. Results are checked through FlashcardDBHelper's
 * statistics, bookmarks and question counts.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.*;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Fragment.ReviewFragment;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.*;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.*;
import static adwords.fl.com.awords.Screens.text;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 3 and 4: practise the first set of a topic, see its images, review its questions. */
@RunWith(RobolectricTestRunner.class)
public class PractiseSetTest {

    private static final String TOPIC = "Solar_System";
    /**
     * The order follows columns o1 to o4, so OPTIONS[k - 1] is the button for column k on the
     * review screen.
     */
    private static final int[] OPTIONS = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4};
    /** The bundled questions: content, o1..o4, answer index, explanation, image. */
    private final Map<String, String[]> rows = new HashMap<>();
    private ActivityController<LearnModesActivity> preview;
    private LearnModesActivity modes;
    /**
     * Counts taps on Next over the whole test, not just one round.
     */
    private int steps;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
        SQLiteDatabase db = SQLiteDatabase.openDatabase("src/main/assets/databases/" + TOPIC + ".db", null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TOPIC, null);
        while (cursor.moveToNext()) {
            String[] row = new String[8];
            for (int i = 0; i < 8; i++) {
                // Null columns are read as "". A question with no explanation or image then gives
                // an empty string, and isEmpty and endsWith work without null checks.
                row[i] = cursor.isNull(i) ? "" : cursor.getString(i);
            }
            // Rows are keyed by content, so two rows with the same question text would leave only
            // the later one.
            rows.put(row[0], row);
        }
        db.close();
    }

    private String answerOf(String question) {
        String[] row = rows.get(question);
        // row[5] is the number of the answer's column, from 1 to 4. For example, "2" gives row[2],
        // the o2 text.
        return row[Integer.parseInt(row[5])];
    }

    /** The question a view shows, without its "n. " number. */
    private static String question(View view) {
        String text = ((TextView) view).getText().toString();
        // The text is cut after the first ". ", so "3. Which planet" becomes "Which planet".
        return text.substring(text.indexOf(". ") + 2);
    }

    /** From the home, as a user: the topic, its first set (type 0 stops there), the question type, Start. */
    private LearnActivity start(int type) throws Exception {
        // Only the first call builds the home and the preview. Type 0 stops there and returns
        // null; later calls go straight to choosing a type and pressing Start.
        if (modes == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, Screens.openTopic(TOPIC)).setup().get();
            // Idling the looper lets the set list lay out its rows before the first one is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            ((RecyclerView) main.findViewById(R.id.rv_list_sets)).getChildAt(0).performClick();
            preview = Robolectric.buildActivity(LearnModesActivity.class, shadowOf(main).getNextStartedActivity()).setup();
            modes = preview.get();
            if (type == 0) {
                return null;
            }
        }
        modes.findViewById(type).performClick();
        modes.findViewById(R.id.btnStartTest).performClick();
        // Start only records LearnActivity's intent, so the learning screen is built from that
        // intent.
        return Robolectric.buildActivity(LearnActivity.class, shadowOf(modes).getNextStartedActivity()).setup().get();
    }

    private RadioButton option(LearnActivity learn, String text, boolean same) {
        for (int id : OPTIONS) {
            RadioButton option = learn.findViewById(id);
            // With same true this returns the visible option whose text equals text. With same
            // false it returns the first visible option that differs, which is a wrong answer.
            // Hidden options are never returned, and null means no option matched.
            if (option.getVisibility() == View.VISIBLE && option.getText().toString().equals(text) == same) {
                return option;
            }
        }
        return null;
    }

    /** Picks the right or a wrong option of the multiple-choice question shown; returns the question. */
    private String choose(LearnActivity learn, boolean right) {
        String question = question(learn.findViewById(R.id.tv_question));
        option(learn, answerOf(question), right).performClick();
        return question;
    }

    /** Taps "Next question"; returns the score screen that the end of a round starts, else null. */
    private Intent next(LearnActivity learn) {
        // More than 29 taps in one test fail the test instead of looping forever on a round that
        // never ends.
        assertTrue("a round ends", ++steps < 30);
        learn.findViewById(R.id.ll_next_btn).performClick();
        // One second of looper time runs the delayed steps that show the next question or start
        // the score screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(learn).getNextStartedActivity();
    }

    private static List<String> contents(List<Question> questions) {
        List<String> contents = new ArrayList<>();
        for (Question question : questions) {
            contents.add(question.getQuestion());
        }
        return contents;
    }

    private static void assertSaved(FlashcardDBHelper db, String question, boolean right) {
        // A right answer must appear in the list returned for false and not in the list returned
        // for true, so true selects the missed questions.
        assertTrue(contents(db.getListOfFilteredQuestions(!right)).contains(question));
        assertFalse(contents(db.getListOfFilteredQuestions(right)).contains(question));
    }

    @Test
    public void multipleChoiceRoundsRepeatTheMissedQuestionsUntilAllAreRight() throws Exception {
        LearnActivity learn = start(R.id.rbTypeMC);
        List<String> missed = new ArrayList<>();
        Intent result = null;
        // The first two questions are answered right and every later one wrong. A six-question set
        // therefore leaves 4 missed.
        for (int n = 0; result == null; n++) {
            String question = choose(learn, n < 2);
            assertEquals(learn.getString(n < 2 ? R.string.solo_question_correct : R.string.solo_question_incorrect),
                    text(learn, R.id.tv_result));
            if (n >= 2) {
                missed.add(question);
                // After a wrong pick, the right option's background turns to the correct colour.
                assertEquals(ContextCompat.getColor(learn, R.color.soloCorrect),
                        ((ColorDrawable) option(learn, answerOf(question), true).getBackground()).getColor());
            }
            result = next(learn);
        }
        RoundCornerProgressBar progress = learn.findViewById(R.id.progressbar_practice);
        // Primary progress counts the 2 right answers and secondary progress the 6 answered,
        // giving 2 of 6, shown as 33%.
        assertEquals(2, (int) progress.getProgress());
        assertEquals(6, (int) progress.getSecondaryProgress());
        ResultActivity score = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertTrue(Screens.texts(score.getWindow().getDecorView()).containsAll(
                Arrays.asList("33%", "You missed 4 out of 6 questions")));
        // Start on the score screen closes it. The same LearnActivity then goes on with a round of
        // only the missed questions.
        score.findViewById(R.id.btnStartTest).performClick();
        assertTrue(score.isFinishing());

        List<String> again = new ArrayList<>();
        for (result = null; result == null; result = next(learn)) {
            again.add(choose(learn, true));
        }
        // The repeat round asks each of the 4 missed questions once, in any order.
        assertEquals(missed.size(), again.size());
        assertEquals(new HashSet<>(missed), new HashSet<>(again));
        score = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertTrue(Screens.texts(score.getWindow().getDecorView()).containsAll(
                Arrays.asList("100%", "You missed 0 out of 6 questions")));
        // With nothing missed there is no further round, so Start is hidden.
        assertEquals(View.GONE, score.findViewById(R.id.btnStartTest).getVisibility());
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(learn);
        // A question missed and later answered right now counts as correct, so all six are correct
        // and none incorrect.
        assertEquals(6, db.getNumberOfCorrectQuestions());
        assertEquals(0, db.getNumberOfIncorrectQuestions());

        // Back on the score screen leads to MainActivity. Its topic summary then reports all six
        // questions studied.
        score.onBackPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(score).getNextStartedActivity())
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("6 studied / 6 questions"));
    }

    @Test
    public void trueFalseAndCardsScoreEachAnswerAndSaveItsStatistic() throws Exception {
        LearnActivity learn = start(R.id.rbTypeTF);
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(learn);
        for (boolean right : new boolean[]{true, false}) {
            String question = question(learn.findViewById(R.id.tv_question_true_false));
            // The statement is true when the shown answer is the real answer. Pressing True on a
            // true statement is right, so right=false on a true statement presses False.
            boolean isTrue = text(learn, R.id.tv_answer_true_false).equals(answerOf(question));
            learn.findViewById(isTrue == right ? R.id.tv_button_true : R.id.tv_button_false).performClick();
            assertEquals(learn.getString(right ? R.string.solo_question_correct : R.string.solo_question_incorrect),
                    text(learn, R.id.tv_result));
            assertSaved(db, question, right);
            next(learn);
        }

        // This reuses the preview and starts a second learning screen in card mode.
        learn = start(R.id.rbTypeCard);
        for (boolean right : new boolean[]{true, false}) {
            String question = question(learn.findViewById(R.id.tv_learn_question_content));
            // The card's answer appears only after See answer. Know or Don't know then records the
            // result.
            learn.findViewById(R.id.btn_learn_see_answer).performClick();
            assertEquals(answerOf(question), text(learn, R.id.tv_learn_question_answer));
            learn.findViewById(right ? R.id.btn_learn_know : R.id.btn_learn_dontknow).performClick();
            // One second of looper time lets the card record the answer and move on before its
            // statistic is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertSaved(db, question, right);
        }
    }

    @Test
    public void explanationBookmarkFontSizeAndHideActOnTheShownQuestion() throws Exception {
        LearnActivity learn = start(R.id.rbTypeMC);
        String question = choose(learn, false);
        learn.findViewById(R.id.ll_explain_content).performClick();
        Dialog explanation = ShadowDialog.getLatestDialog();
        // Column 6 of the row is the explanation, shown in the dialog.
        assertEquals(rows.get(question)[6], ((TextView) explanation.findViewById(R.id.tv_explain_content)).getText().toString());

        FlashcardDBHelper db = FlashcardDBHelper.getInstance(learn);
        // Star toggles the bookmark on the shown question, so the second tap leaves none.
        learn.findViewById(R.id.ll_star_question).performClick();
        assertEquals(Collections.singletonList(question), contents(db.getListOfBookmarkedQuestions()));
        learn.findViewById(R.id.ll_star_question).performClick();
        assertEquals(0, db.getNumberOfBookmarkedQuestions());

        learn.findViewById(R.id.ll_text_format).performClick();
        // One tap on text format makes the question text 18 sp, compared in pixels through the
        // display metrics.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, learn.getResources().getDisplayMetrics());
        assertEquals(size, ((TextView) learn.findViewById(R.id.tv_question)).getTextSize(), 0.01);

        // Flag opens a dialog. Its first item followed by the positive button hides the shown
        // question from the topic.
        learn.findViewById(R.id.ll_flag_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog hide = (MaterialDialog) ShadowDialog.getLatestDialog();
        hide.getRecyclerView().getChildAt(0).performClick();
        hide.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(rows.size() - 1, db.getNumberOfQuestions());
        assertFalse(contents(db.getListOfQuestionsByRange(0, rows.size())).contains(question));
        // With one question hidden, the index now counts out of 5 instead of 6.
        assertTrue(text(learn, R.id.tv_question_index).endsWith("/5 "));
    }

    @Test
    public void pngAndGifShowInThePreviewAndWhileLearningAndOpenLargeWhenTapped() throws Exception {
        start(0);
        RecyclerView list = modes.findViewById(R.id.rvQuestions);
        int images = 0;
        // The ad is skipped by starting at child 1.
        for (int i = 1; i < list.getChildCount(); i++) { // 0: the ad
            String image = rows.get(question(list.getChildAt(i).findViewById(R.id.tv_term)))[7];
            if (!image.isEmpty()) {
                boolean gif = image.endsWith(".gif");
                // GIF and other images use separate views, both in the row and for the large view.
                ImageView thumb = list.getChildAt(i).findViewById(gif ? R.id.iv_gif_image : R.id.iv_normal_image);
                ImageView large = modes.findViewById(gif ? R.id.iv_gif_expand : R.id.iv_image_expand);
                assertEquals(View.VISIBLE, thumb.getVisibility());
                assertTrue(gif ? thumb.getDrawable() instanceof GifDrawable : thumb.getDrawable() != null);
                thumb.performClick();
                assertEquals(View.VISIBLE, large.getVisibility());
                assertNotNull(large.getDrawable());
                large.performClick();
                assertEquals(View.GONE, large.getVisibility());
                images++;
            }
        }
        // Exactly two questions of the first set carry an image.
        assertEquals(2, images);

        LearnActivity learn = start(R.id.rbTypeMC);
        // Every answer is right, so each of the six questions is shown once and each image
        // question is counted back down to 0.
        for (Intent result = null; result == null; result = next(learn)) {
            String image = rows.get(question(learn.findViewById(R.id.tv_question)))[7];
            View png = learn.findViewById(R.id.iv_display);
            View gif = learn.findViewById(R.id.imv_gif_display);
            assertEquals(image.endsWith(".png") ? View.VISIBLE : View.GONE, png.getVisibility());
            assertEquals(image.endsWith(".gif") ? View.VISIBLE : View.GONE, gif.getVisibility());
            if (!image.isEmpty()) {
                (image.endsWith(".gif") ? gif : png).performClick();
                View large = learn.findViewById(R.id.imv_expanded_display);
                assertEquals(View.VISIBLE, large.getVisibility());
                // Back first closes the large image and does not finish the screen.
                learn.onBackPressed();
                assertEquals(View.GONE, large.getVisibility());
                assertFalse(learn.isFinishing());
                images--;
            }
            choose(learn, true);
        }
        assertEquals(0, images);
        modes.onBackPressed();
        // Back on the preview leads to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecycledRowShowsOnlyTheImageOfItsNewQuestion() throws Exception {
        start(0);
        RecyclerView list = modes.findViewById(R.id.rvQuestions);
        RecyclerView.Adapter adapter = list.getAdapter();
        int gifAt = -1, pngAt = -1;
        // Rows are looked up by child index as if it were the adapter position, which requires
        // every row to be laid out.
        for (int p = 1; p < adapter.getItemCount(); p++) { // 0: the ad
            String image = rows.get(question(list.getChildAt(p).findViewById(R.id.tv_term)))[7];
            if (image.endsWith(".gif")) gifAt = p;
            if (image.endsWith(".png")) pngAt = p;
        }
        // One holder of the GIF row's type is bound in turn to the PNG row, the GIF row and the
        // PNG row again. This shows whether an image from an earlier binding stays behind.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(gifAt));
        ImageView gif = row.itemView.findViewById(R.id.iv_gif_image);
        ImageView png = row.itemView.findViewById(R.id.iv_normal_image);
        adapter.onBindViewHolder(row, pngAt);
        adapter.onBindViewHolder(row, gifAt);
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, png.getVisibility());
        adapter.onBindViewHolder(row, pngAt);
        // Binding the PNG row after the GIF row clears the GIF drawable and shows the PNG view
        // again.
        assertNull(gif.getDrawable());
        assertEquals(View.VISIBLE, png.getVisibility());
    }

    @Test
    public void definitionFirstOnTwoBookmarkedTermsOffersEachTermOnce() throws Exception {
        // as a tap on a flashcard topic leaves it
        SessionData.getInstance().currentExamName = "Flashcard_Science_Terms";
        SessionData.getInstance().isLearningFlashcard = true;
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The flashcard topic's database is copied in first, so the two bookmarks have rows to
        // mark.
        db.copyDbFromFiles();
        db.toggleStaredQuestion(1, true);
        db.toggleStaredQuestion(2, true);
        Intent bookmarked = new Intent(RuntimeEnvironment.getApplication(), LearnModesActivity.class)
                .putExtra(LearnModesActivity.EXTRA_PREVIEW_SET_INDEX, ReviewFragment.SET_INDEX_BM);
        LearnModesActivity terms = Robolectric.buildActivity(LearnModesActivity.class, bookmarked).setup().get();
        // With definition first on and only two bookmarked terms, the options must be those two
        // terms, each offered once.
        terms.findViewById(R.id.swStartwDefinition).performClick();
        terms.findViewById(R.id.rbTypeMC).performClick();
        terms.findViewById(R.id.btnStartTest).performClick();
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, shadowOf(terms).getNextStartedActivity()).setup().get();
        Set<String> offered = new HashSet<>();
        for (int id : OPTIONS) {
            RadioButton option = learn.findViewById(id);
            // HashSet.add returns false for a duplicate, so an option shown twice fails here.
            if (option.getVisibility() == View.VISIBLE) assertTrue(offered.add(option.getText().toString()));
        }
        assertEquals(2, offered.size());
    }

    @Test
    public void theSettingsViewOfTheResultScreenStartsTheChosenGameOnItsSet() throws Exception {
        start(0);
        // The type the result screen starts is the one held in SessionData, here true-false.
        SessionData.getInstance().rbSelectedPosition = Constant.TYPE_TF;
        // A set index in the intent makes the result screen show its settings view. The same
        // index, 2, must be passed on to the learning screen it starts.
        Intent settings = new Intent(modes, ResultActivity.class).putExtra(ResultActivity.EXTRA_PREVIEW_SET_INDEX, 2);
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, settings).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_set_setting).getVisibility());
        screen.findViewById(R.id.btnStartTest).performClick();
        Intent learn = shadowOf(screen).getNextStartedActivity();
        assertEquals(LearnActivity.class.getName(), learn.getComponent().getClassName());
        assertEquals(2, learn.getIntExtra(ResultActivity.EXTRA_PREVIEW_SET_INDEX, 0));
    }

    @Test
    public void switchesTurnOffTheFeedbackAndTheImages() throws Exception {
        start(0);
        // Each tap turns a switch off: instant feedback, then images. They apply to the round
        // started next on the same preview.
        modes.findViewById(R.id.swInstantFeedback).performClick();
        modes.findViewById(R.id.swShowImage).performClick();
        LearnActivity learn = start(R.id.rbTypeMC);
        for (Intent result = null; result == null; result = next(learn)) {
            // With feedback off, the index hides the question number and shows "?/6 ".
            assertEquals("?/6 ", text(learn, R.id.tv_question_index));
            assertEquals(View.GONE, learn.findViewById(R.id.iv_display).getVisibility());
            assertEquals(View.GONE, learn.findViewById(R.id.imv_gif_display).getVisibility());
            choose(learn, false);
            assertEquals(View.GONE, learn.findViewById(R.id.tv_result).getVisibility());
        }
    }

    @Test
    public void reviewShowsTheQuestionItsImageTheRightAndChosenOptionAndTheExplanation() throws Exception {
        LearnActivity learn = start(R.id.rbTypeMC);
        String missed = choose(learn, false);
        // The chosen option's text is kept so the review can be checked against it.
        int checked = ((RadioGroup) learn.findViewById(R.id.radioGroupAnswer)).getCheckedRadioButtonId();
        String chosen = text(learn, checked);
        Intent result;
        while ((result = next(learn)) == null) {
            choose(learn, true);
        }
        ResultActivity score = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        RecyclerView list = score.findViewById(R.id.rvQuestions);
        // Seven rows: the ad, then the six questions.
        assertEquals(7, list.getChildCount()); // the ad, then the questions
        for (int i = 1; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            String question = question(item.findViewById(R.id.tv_term));
            assertEquals(question.equals(missed) ? R.drawable.ic_wrong : R.drawable.ic_correct,
                    shadowOf(((ImageView) item.findViewById(R.id.iv_icon_result)).getDrawable()).getCreatedFromResId());
            item.performClick();
            QuestionReviewActivity review = Robolectric.buildActivity(QuestionReviewActivity.class,
                    shadowOf(score).getNextStartedActivity()).setup().get();
            assertEquals(question, question(review.findViewById(R.id.tv_question)));
            String[] row = rows.get(question);
            for (int k = 1; k <= 4; k++) {
                RadioButton option = review.findViewById(OPTIONS[k - 1]);
                boolean right = k == Integer.parseInt(row[5]);
                // For the missed question, the checked option must be the one chosen. For every
                // other question it is the right one.
                boolean picked = question.equals(missed) ? row[k].equals(chosen) : right;
                assertEquals(row[k], option.getText().toString());
                assertEquals(picked, option.isChecked());
                // The right option's text is always the correct colour. A wrong pick is the
                // incorrect colour, and every other option keeps the plain answer colour.
                assertEquals(ContextCompat.getColor(review, right ? R.color.resultBackgroundCorrect
                        : picked ? R.color.resultBackgroundInCorrect : R.color.answerText), option.getCurrentTextColor());
            }
            assertEquals("Explanation: " + row[6], text(review, R.id.tv_explain_expand));
            ImageView png = review.findViewById(R.id.iv_display);
            ImageView gif = review.findViewById(R.id.imv_gif_display);
            // The PNG view must be visible and hold a drawable exactly when the image name ends in
            // .png, and the GIF view likewise with a GifDrawable.
            assertEquals(row[7].endsWith(".png"), png.getVisibility() == View.VISIBLE && png.getDrawable() != null);
            assertEquals(row[7].endsWith(".gif"), gif.getVisibility() == View.VISIBLE
                    && gif.getDrawable() instanceof GifDrawable);
        }

        // Pausing and resuming the preview reloads its list in the new order. Each row must then
        // open the review of the question it shows.
        preview.pause().resume(); // back on the set screen, whose list learning shuffled
        shadowOf(Looper.getMainLooper()).idle();
        list = modes.findViewById(R.id.rvQuestions);
        for (int i = 1; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            QuestionReviewActivity review = Robolectric.buildActivity(QuestionReviewActivity.class,
                    shadowOf(modes).getNextStartedActivity()).setup().get();
            assertEquals(question(list.getChildAt(i).findViewById(R.id.tv_term)),
                    question(review.findViewById(R.id.tv_question)));
        }
    }
}
