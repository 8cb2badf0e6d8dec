/*
 * Counts the questions in each configured database file off the UI thread and hands the counts to
 * a listener. doInBackground walks Config.DATABASE_FILES_ARRAY, setting the shared SessionData
 * exam name to each file before asking DatabaseAssetHelper for a count, then sets the name to
 * null. A listener set before execute is told onPreExecute first and then receives the counts in
 * array order.
 */
package adwords.fl.com.awords.Utils;

import adwords.fl.com.awords.data.DatabaseAssetHelper;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

public class GetTopicInfoAsyncTask extends AsyncTask {

    private Activity currentActivity;
    private GetTopicDataListener onGetTopicDataListener;
    ArrayList<Long> listNumberOfQuestions;

    public GetTopicInfoAsyncTask(Activity activity) {
        currentActivity = activity;
    }

    @Override
    protected ArrayList<Long> doInBackground(Object[] objects) {

        listNumberOfQuestions = new ArrayList<Long>();

        // Config.DATABASE_FILES_ARRAY must be assigned before this runs, since a null array throws
        // here.
        for (int i = 0; i < Config.DATABASE_FILES_ARRAY.length; i++) {
            SessionData.getInstance().currentExamName = Config.DATABASE_FILES_ARRAY[i];
            long n = DatabaseAssetHelper.getInstance(currentActivity).getNumberOfQuestions();
            listNumberOfQuestions.add(n);

            Log.d("abc", SessionData.getInstance().currentExamName + ": " + n);
        }

        // Left null afterwards rather than restored to whatever name was set before the task ran.
        SessionData.getInstance().currentExamName = null;
        return listNumberOfQuestions;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (onGetTopicDataListener != null)
            onGetTopicDataListener.onPreExecute();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // Passes the field rather than o, though both refer to the same list.
        if (onGetTopicDataListener != null)
            onGetTopicDataListener.onPostExecute(listNumberOfQuestions);
    }

    public void setOnGetTopicDataListener(
            GetTopicDataListener onGetTopicDataListener) {
        this.onGetTopicDataListener = onGetTopicDataListener;
    }

    public static interface GetTopicDataListener {
        public void onPreExecute();

        public void onPostExecute(ArrayList<Long> result);
    }
}
