/*
 * Opens a prepackaged per-exam SQLite database shipped as an app asset and copies its questions
 * into a local flashcard store. The database file and its question table are both named after
 * SessionData's currentExamName. getInstance keeps one shared helper and rebuilds it when that
 * name changes, so the current exam must be set before asking for the helper.
 * copyFromFileToLocalDb then reads each row, drops incomplete questions and hands the rest to
 * FlashcardDBHelper.insertQuestion.
 */
package adwords.fl.com.awords.data;

import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseAssetHelper extends SQLiteAssetHelper {
    /**
     * Read once at class load. getInstance rewrites both names whenever the current exam changes,
     * and the private constructor and copyFromFileToLocalDb read them after that.
     */
    private static String DATABASE_NAME = SessionData.getInstance().currentExamName + ".db";
    private static String TABLE_NAME = SessionData.getInstance().currentExamName;
    private static final int DATABASE_VERSION = 4;

    private static DatabaseAssetHelper sInstance;

    private DatabaseAssetHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Asks SQLiteAssetHelper to replace the installed copy with the asset file when upgrading
        // to this version, instead of running migrations.
        setForcedUpgrade(DATABASE_VERSION);

    }

    /**
     * Builds a separate helper for a named exam. It is not cached and does not touch the shared
     * instance or the static names.
     */
    public DatabaseAssetHelper(Context context, String examName) {
        super(context, examName + ".db", null, DATABASE_VERSION);
        setForcedUpgrade(DATABASE_VERSION);
    }

    public static synchronized DatabaseAssetHelper getInstance(Context context) {

        String newDatabaseName = SessionData.getInstance().currentExamName + ".db";

        // Recreate the helper whenever the current exam switches to a different database
        if(sInstance == null || !DATABASE_NAME.equalsIgnoreCase(newDatabaseName)) {
            // DATABASE_NAME must be assigned before construction because the private constructor
            // reads it. The comparison ignores case, so a switch from "Math" to "math" keeps the
            // existing helper.
            DATABASE_NAME = newDatabaseName;
            TABLE_NAME = SessionData.getInstance().currentExamName;
            sInstance = new DatabaseAssetHelper(context);
        }
        return sInstance;
    }

    public long getNumberOfQuestions() {
        long numQuestions = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The table name is read from SessionData at call time, not from TABLE_NAME. Any
            // failure, such as a missing table, is printed and the method returns 0.
            Cursor cursor = db.rawQuery("SELECT * FROM " + SessionData.getInstance().currentExamName, null);
            numQuestions = cursor.getCount();
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return numQuestions;
    }

    public long getNumberOfQuestions(String examName) {
        long numQuestions = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The caller must name a table that exists in this helper's database file; on any
            // failure the result stays 0.
            Cursor cursor = db.rawQuery("SELECT * FROM " + examName, null);
            numQuestions = cursor.getCount();
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return numQuestions;
    }

    public int copyFromFileToLocalDb(FlashcardDBHelper databaseHelper) {
        int count = 0;

        SQLiteDatabase database = getReadableDatabase();

        // Columns are read by position: 0 content, 1 to 4 options, 5 answer index as text, 6
        // explanation, 7 image.
        Cursor cursor = database.rawQuery("select * from " + TABLE_NAME, null);


        while (cursor.moveToNext()) {
            String content = cursor.getString(0);
            String o1 = cursor.getString(1);
            String o2 = cursor.getString(2);
            String o3 = cursor.getString(3);
            String o4 = cursor.getString(4);

            int answer = 1;

            // If the answer is missing or not numeric, the index stays at 1.
            try {
                answer = Integer.parseInt(cursor.getString(5));
            } catch (Exception ex) {
                // keep the default answer index
            }
            String explaination = cursor.getString(6);
            String image = cursor.getString(7);
            if (image == null) {
                image = "";
            }

            String answerText = Utils.mapQuestionAnswerIndexToText(answer, o1, o2, o3, o4);

            String log = "Question: " + content + " not meet requirement to be added";
            // Rows with no content, or whose answer index maps to no option text, are logged and
            // skipped.
            if(Utils.isEmptyString(content) || Utils.isEmptyString(answerText)) {
                Log.d("abc", log);
                continue;
            }

            if(!Utils.hasMoreThanOneOptionsNotNull(o1, o2, o3, o4)) {
                Log.d("abc", log);
                continue;
            }

            // Ids come from count, so kept rows get consecutive ids starting at 0 even when rows
            // are skipped. With five rows and the second rejected, the ids are 0 to 3 and the
            // method returns 4.
            databaseHelper.insertQuestion(count++, content, o1, o2, o3, o4, answer, explaination, image);
        }

        cursor.close();

        return count;
    }
}
