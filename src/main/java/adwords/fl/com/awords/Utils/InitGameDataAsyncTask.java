/*
 * Copies the current topic's bundled questions into its local database on a background thread.
 * Only when that database has no sets yet, it splits the copied count into sets. The optional
 * listener hears onPreExecute and onPostExecute on the main thread around that work. Set the
 * listener before execute(), or its onPreExecute is missed.
 */
package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.data.FlashcardDBHelper;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Prepares the current topic (SessionData.currentExamName): fills its local database from the
 * bundled one and, when it has no practice sets yet, cuts its questions into sets of
 * NUMBER_QUESTIONS_PER_SET.
 */
public class InitGameDataAsyncTask extends AsyncTask<Void, Void, Void> {

    private Activity currentActivity;
    /**
     * Null unless setOnInitGameDataListener was called; both callbacks skip it when null.
     */
    private InitGameDataListener onInitGameDataListener;

    public InitGameDataAsyncTask(Activity activity) {
        currentActivity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FlashcardDBHelper dbHelper = FlashcardDBHelper.getInstance(currentActivity);
        int questionCount = dbHelper.copyDbFromFiles();
        int questionsPerSet = SessionData.getInstance().configEntity.NUMBER_QUESTIONS_PER_SET;
        // Example: 53 questions with 10 per set give 5 full sets and 3 left over, and all three
        // numbers go to insertManySets.
        int setQuantity = questionCount / questionsPerSet;
        int remainedQuestions = questionCount % questionsPerSet;
        // Checked after the copy, so a second run on a topic that already has sets adds none.
        if (dbHelper.getListAllSets().size() == 0)
            dbHelper.insertManySets(setQuantity, questionsPerSet, remainedQuestions);

        Log.d("abc", SessionData.getInstance().currentExamName + ": " + questionCount + " questions copied");
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onInitGameDataListener != null)
            onInitGameDataListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (onInitGameDataListener != null)
            onInitGameDataListener.onPostExecute();
    }

    public void setOnInitGameDataListener(InitGameDataListener onInitGameDataListener) {
        this.onInitGameDataListener = onInitGameDataListener;
    }

    public static interface InitGameDataListener {
        public void onPreExecute();

        public void onPostExecute();
    }
}
