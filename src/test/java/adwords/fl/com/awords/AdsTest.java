/*
 * Each test builds a screen with Robolectric, drains the main looper with idle(), then inspects
 * views, started intents, dialogs or saved preferences. SessionData is filled directly where a
 * screen reads from it, and topicQuestions copies a bundled topic into its local database first.
 * The home test also flips every purchase entry to true and expects an empty ad row on a freshly
 * built home screen.
 */
package adwords.fl.com.awords;

import adwords.fl.com.awords.Activity.LearnActivity;
import adwords.fl.com.awords.Activity.ResultActivity;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Sololearn.SoloQuizActivity;
import adwords.fl.com.awords.Sololearn.SololearnHomeActivity;
import adwords.fl.com.awords.Utils.Config;
import adwords.fl.com.awords.Utils.Constant;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: screens ask for ads with the resources' unit ids, none loads, and each goes on without one. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Screens.forgetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work posted during setup or by callbacks
        // completes before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeAsksForABannerAndAnOpeningAdAndShowsNeitherNorAnyOncePaid() throws Exception {
        // the banner and the opening ad are skipped on the very first opening of the app
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Constant.PREF_FIRSTTIME_OPEN_APP, false).commit();
        // With the first-run flag cleared above, setup() takes the screen through create, start
        // and resume.
        SololearnHomeActivity home = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        idle();

        ViewGroup adRow = home.findViewById(R.id.ll_ad_view);
        // Exactly one child is expected, and it must be an AdView with the banner unit id.
        assertEquals(1, adRow.getChildCount());
        AdView banner = (AdView) adRow.getChildAt(0);
        assertEquals(app.getString(R.string.bannerId), banner.getAdUnitId());
        // mInterstitialAd is private, so reflection reads it to check its unit id.
        Field field = SololearnHomeActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        InterstitialAd opening = (InterstitialAd) field.get(home);
        assertEquals(app.getString(R.string.interstitialId), opening.getAdUnitId());
        // Nothing loads under the test, so the opening ad is not ready and no other screen is
        // started.
        assertFalse(opening.isLoaded());
        assertNull(shadowOf(home).getNextStartedActivity());

        // hasUserUnlockedFull() is false for an empty map, so this check depends on the map
        // already holding keys once the first home screen is built.
        for (String file : SessionData.getInstance().hmIsPurchase.keySet()) {
            SessionData.getInstance().hmIsPurchase.put(file, true);
        }
        // A new home screen is built so that ad setup runs again with every purchase true.
        SololearnHomeActivity paidHome = Robolectric.buildActivity(SololearnHomeActivity.class).setup().get();
        idle();
        assertEquals(0, ((ViewGroup) paidHome.findViewById(R.id.ll_ad_view)).getChildCount());
    }

    /** The topic's questions, copied into its local database as opening the topic does. */
    private ArrayList<Question> topicQuestions(String topic) {
        // Set first, since copyDbFromFiles works on the current topic.
        SessionData.getInstance().currentExamName = topic;
        FlashcardDBHelper db = FlashcardDBHelper.getInstance(app);
        db.copyDbFromFiles();
        return db.getListOfQuestionsByRange(1, SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET);
    }

    @Test
    public void learningLeavesAtOnceAfterARightAnswer() throws Exception {
        SessionData.getInstance().listQuestionsOfInMemory = topicQuestions("Solar_System");
        SessionData.getInstance().rbSelectedPosition = Constant.TYPE_CARD;
        Intent intent = new Intent(app, LearnActivity.class);
        intent.putExtra(LearnActivity.EXTRA_USING_SET_PURPOSE, Config.USING_SET_PURPOSE.LEARNING);
        intent.putExtra(ResultActivity.EXTRA_PREVIEW_SET_INDEX, 1);
        LearnActivity learn = Robolectric.buildActivity(LearnActivity.class, intent).setup().get();
        idle();

        AdView banner = (AdView) ((ViewGroup) learn.findViewById(R.id.ll_ad_view)).getChildAt(0);
        assertEquals(app.getString(R.string.bannerId), banner.getAdUnitId());
        // One tap on the know button must count as one right answer.
        learn.findViewById(R.id.btn_learn_know).performClick();
        idle();
        assertEquals(1, learn.correctAnswer);
        // Two back presses, then the screen must be finishing with no ad having loaded.
        learn.onBackPressed();
        learn.onBackPressed();
        assertTrue(learn.isFinishing());
    }

    @Test
    public void examResultHasAnEmptyAdRowAndGoesHomeAtOnce() throws Exception {
        ArrayList<Question> questions = topicQuestions("Solar_System");
        // One question is marked answered and right, matching the correct-answer extra of 1 below.
        questions.get(0).setAnswered(true);
        questions.get(0).setAnsweredCorrectly(true);
        SessionData.getInstance().listQuestionsOfInMemory = questions;
        // as LearnActivity opens it at the end of an exam
        Intent intent = new Intent(app, ResultActivity.class);
        intent.putExtra(ResultActivity.EXTRA_PREVIEW_SET_INDEX, 0);
        intent.putExtra(ResultActivity.EXTRA_PREVIEW_DISPLAY_SCORE, true);
        intent.putExtra(ResultActivity.EXTRA_PREVIEW_FROM_GAME, true);
        intent.putExtra(ResultActivity.EXTRA_PREVIEW_CORRECT_ANSWER, 1);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        idle();

        RecyclerView list = result.findViewById(R.id.rvQuestions);
        // The list has one item more than the questions: position 0 is the ad row, which stays
        // empty, and position 1 holds question text.
        assertEquals(questions.size() + 1, list.getAdapter().getItemCount());
        assertEquals(0, ((ViewGroup) list.getLayoutManager().findViewByPosition(0)).getChildCount());
        assertTrue(Screens.texts(list.getLayoutManager().findViewByPosition(1)).size() > 0);

        // the first leaving tries a house ad, the next an interstitial: neither is there
        for (int i = 0; i < 2; i++) {
            result.onBackPressed();
            // No dialog means no house ad appeared. The home intent with CLEAR_TASK must still
            // start on each of the two presses.
            assertNull(ShadowDialog.getLatestDialog());
            Intent home = shadowOf(result).getNextStartedActivity();
            assertEquals(SololearnHomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }

    @Test
    public void textbookQuizLeavesAtOnceAndKeepsTheScore() throws Exception {
        Intent intent = new Intent(app, SoloQuizActivity.class);
        intent.putExtra(SoloQuizActivity.EXTRA_SECTION_IDS, "1");
        Activity quiz = Robolectric.buildActivity(SoloQuizActivity.class, intent).setup().get();
        idle();
        // as a right answer on one of its pages does
        SessionData.getInstance().soloCorrectAnswers = 1;
        // Back must finish the quiz directly while keeping the score set above.
        quiz.onBackPressed();
        assertTrue(quiz.isFinishing());
        // The score of 1 is expected under pref_quiz_passed1 for the quiz opened with section ids
        // "1".
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_quiz_passed1", 0));
    }
}
