/*
 * Opens the bundled textbook.db asset through SQLiteAssetHelper as one shared instance.
 * copyFromFileToLocalDb copies its section, reading and question rows into the local
 * TextBookDBHelper database, one table at a time. Columns are read by position, not by name, so
 * the asset tables must keep their column order.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Utils.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class TextBookAssetHelper extends SQLiteAssetHelper {
    private static String DATABASE_NAME = "textbook.db";
    /**
     * Because setForcedUpgrade is given this same version, raising it makes SQLiteAssetHelper
     * replace the local copy with the asset instead of running upgrade scripts.
     */
    private static final int DATABASE_VERSION = 4;

    private static TextBookAssetHelper sInstance;

    private TextBookAssetHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        // Replace the local copy with the bundled asset database on upgrade
        setForcedUpgrade(DATABASE_VERSION);
    }

    /**
     * Lazy singleton, synchronized so concurrent first calls create only one instance. Later calls
     * ignore their context.
     */
    public static synchronized TextBookAssetHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TextBookAssetHelper(context);
        }
        return sInstance;
    }

    /**
     * Returns false on any exception; rows inserted before the failure stay in localDb. Returns
     * true otherwise.
     */
    public boolean copyFromFileToLocalDb(TextBookDBHelper localDb) {

        try {

            SQLiteDatabase fileDb = this.getReadableDatabase();

            // Copy table section
            Cursor c = fileDb.rawQuery("select * from " + TextBookContract.SectionContract.TABLE_NAME, null);
            while (c.moveToNext()) {
                int sectionId = c.getInt(0);
                String sectionTitle = c.getString(1);
                String sectionIcon = c.getString(2);

                // Sections and readings with an empty title are skipped and logged. Question rows
                // are copied without this check.
                if (!Utils.isEmptyString(sectionTitle)) {
                    localDb.insertSection(sectionId, sectionTitle, sectionIcon);
                } else {
                    Log.d("abc", "Section: " + sectionTitle + " not meet requirement to be added");
                }
            }
            c.close();

            // Copy table reading
            c = fileDb.rawQuery("select * from " + TextBookContract.ReadingContract.TABLE_NAME, null);
            while (c.moveToNext()) {
                int readingId = c.getInt(0);
                String readingTitle = c.getString(1);
                String readingContent = c.getString(2);
                String readingImage = c.getString(3);
                int sectionId = c.getInt(4);

                if (!Utils.isEmptyString(readingTitle)) {
                    localDb.insertReading(readingId, readingTitle, readingContent, readingImage, sectionId);
                } else {
                    Log.d("abc", "Reading: " + readingId + " not meet requirement to be added");
                }
            }
            c.close();

            // Copy table question
            c = fileDb.rawQuery("select * from " + TextBookContract.QuestionSoloContract.TABLE_NAME, null);
            // Question ids are not read from the asset. They are numbered 0, 1, 2, … in cursor
            // order.
            int questionId = 0;
            while (c.moveToNext()) {
                String questionContent = c.getString(0);
                String o1 = c.getString(1);
                String o2 = c.getString(2);
                String o3 = c.getString(3);
                String o4 = c.getString(4);
                // Falls back to 1 when the stored answer is not a number. "3" gives 3, while "c"
                // or a null value makes parseInt throw and leaves 1.
                int answer = 1;
                try {
                    answer = Integer.parseInt(c.getString(5));
                } catch (Exception e) {
                    // Keep the default answer when the stored value is not a number
                }
                String image = c.getString(6);
                int readingId = c.getInt(7);

                // A null image is stored as an empty string.
                if (image == null)
                    image = "";

                localDb.insertQuestion(questionId, questionContent, o1, o2, o3, o4, answer, image, readingId);
                questionId++;
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


}
