/*
 * Keeps one SQLite database file per exam, named from the session's current exam name, with a
 * question table and a set table. The question table holds each question with right and wrong
 * streak counters and a star flag. The set table splits question ids into numbered ranges, each
 * with its own count of correct answers. Callers obtain the helper through getInstance, which
 * rebuilds the singleton when the exam name changes, and then call copyDbFromFiles so the question
 * table exists and is filled once through DatabaseAssetHelper. Query methods turn each cursor row
 * into a Question or PracticeTest, and update methods change counters in place with direct SQL.
 */
package adwords.fl.com.awords.data;

import adwords.fl.com.awords.Entity.PracticeTest;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.Utils.SessionData;
import adwords.fl.com.awords.data.FlashcardContract.QuestionContract;
import adwords.fl.com.awords.data.FlashcardContract.SetContract;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class FlashcardDBHelper extends SQLiteOpenHelper {
    /**
     * One shared helper for the whole process; getInstance swaps it for a new object when the exam
     * name no longer matches the file it was built for.
     */
    @SuppressLint("StaticFieldLeak")
    private static FlashcardDBHelper instance;
    private Context mContext;
    /**
     * Computed once when the class loads, from the exam name at that moment, and rewritten by
     * getInstance afterwards; because it is static, the constructor always opens whatever name
     * getInstance stored last. Example: an exam name of A gives flashcard_A.db.
     */
    private static String DATABASE_NAME = "flashcard_" + SessionData.getInstance().currentExamName + ".db";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing files, which drops both
     * tables and so loses stored questions, counters, stars and sets.
     */
    private static final int DATABASE_VERSION = 4;

    /*
     * Context is kept to reach DatabaseAssetHelper when the question table is filled
     */
    private FlashcardDBHelper(Context context) {
        // SQLiteOpenHelper opens the file lazily, so onCreate or onUpgrade runs only on the first
        // getReadableDatabase or getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /*
     * Singleton instance of the database; recreated when the current exam changes
     */
    public static synchronized FlashcardDBHelper getInstance(Context context) {
        // The name is rebuilt from the session on every call so that a switched exam is noticed
        // even though the caller passes only a context.
        String newNameStr = "flashcard_" + SessionData.getInstance().currentExamName + ".db";
        // The comparison ignores case, so two exam names that differ only in letter case reuse the
        // same helper and file.
        if (instance == null || !DATABASE_NAME.equalsIgnoreCase(newNameStr)) {
            // Must be stored before the constructor runs, because the constructor hands the static
            // DATABASE_NAME to SQLiteOpenHelper.
            DATABASE_NAME = newNameStr;
            instance = new FlashcardDBHelper(context);
        }
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Question rows take their _id from the inserter instead of an autoincrement; correct,
        // incorrect and is_stared all start at 0, which is what the unanswered and bookmark
        // queries test against.
        final String SQL_CREATE_QUESTION_TABLE = "CREATE TABLE "
                + QuestionContract.TABLE_NAME + " (" +
                "_id" + " INTEGER PRIMARY KEY, " +
                "content" + " TEXT NOT NULL, " +
                "o1" + " TEXT, " +
                "o2" + " TEXT, " +
                "o3" + " TEXT, " +
                "o4" + " TEXT, " +
                "answer" + " INTEGER NOT NULL," +
                "explanation" + " TEXT, " +
                "image" + " TEXT, " +
                "correct" + " INTEGER DEFAULT 0, " +
                "incorrect" + " INTEGER DEFAULT 0, " +
                "is_stared" + " INTEGER DEFAULT 0" +
                ");";

        // Each set row covers the closed id range from_id to to_id, and correct_answer counts
        // correct replies recorded for that set.
        final String SQL_CREATE_SET_TABLE = "CREATE TABLE "
                + SetContract.TABLE_NAME + " (" +
                "_id" + " INTEGER PRIMARY KEY, " +
                "from_id" + " INTEGER NOT NULL DEFAULT 0, " +
                "to_id" + " INTEGER NOT NULL DEFAULT 0, " +
                "correct_answer" + " INTEGER NOT NULL DEFAULT 0" +
                ");";
        // Plain CREATE TABLE without IF NOT EXISTS, so this throws if a table is already there;
        // copyDbFromFiles calls onCreate only after finding the question table absent.
        db.execSQL(SQL_CREATE_QUESTION_TABLE);
        db.execSQL(SQL_CREATE_SET_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("abc", "Database Version: OLD: " + oldVersion + " = NEW: " + newVersion);
        // Versions are not compared: any upgrade drops both tables and recreates them empty, and
        // the next copyDbFromFiles call refills the question table.
        db.execSQL("DROP TABLE IF EXISTS " + QuestionContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SetContract.TABLE_NAME);
        onCreate(db);
    }

    /*
     * Creates the question table if it does not exist and, when it is empty,
     * fills it through DatabaseAssetHelper
     */
    public int copyDbFromFiles() {
        SQLiteDatabase db = getReadableDatabase();
        // check table exist?
        Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                + QuestionContract.TABLE_NAME + "'", null);

        // The sqlite_master lookup yields one row when the question table is listed and no rows
        // otherwise, so the count acts as an existence test.
        if (c != null) {
            int count = 0;
            try {
                count = c.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count == 0) {
                // create table if NOT exist
                onCreate(db);
            }
            c.close();
        }

        // With the table known to exist, an unfiltered query tells whether questions were already
        // loaded; any row at all skips the copy.
        Cursor cursor = db.query(QuestionContract.TABLE_NAME, null, null, null, null, null, null);
        if (cursor.getCount() == 0) {
            cursor.close();
            // The result is whatever DatabaseAssetHelper reports for the copy; when rows already
            // exist the method returns 0 instead.
            return DatabaseAssetHelper.getInstance(mContext).copyFromFileToLocalDb(this);
        } else {
            cursor.close();
            return 0;
        }
    }

    /*
     * CRUD Question Method
     */
    public long insertQuestion(int id, String content, String option1, String option2, String option3, String option4, int answer, String explanation, String image) {
        // The caller's id becomes _id. The method returns that same id and not the row id from
        // insert, which yields -1 on failure instead of throwing.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("content", content);
        cv.put("o1", option1);
        cv.put("o2", option2);
        cv.put("o3", option3);
        cv.put("o4", option4);
        cv.put("answer", answer);
        cv.put("explanation", explanation);
        cv.put("image", image);
        db.insert(QuestionContract.TABLE_NAME, null, cv);
        return id;
    }

    public long getNumberOfQuestions() {
        // DatabaseUtils runs a COUNT query, so no rows are loaded into a cursor.
        return DatabaseUtils.queryNumEntries(this.getReadableDatabase(), QuestionContract.TABLE_NAME);
    }

    public ArrayList<Question> getListOfQuestionsByRange(int from, int to) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Both bounds are inclusive, so from=0 and to=9 returns up to ten questions; this matches
        // the inclusive ranges insertManySets writes into the set table.
        String selection = "_id >=? AND _id <=?";
        String[] selectionArgs = { String.valueOf(from), String.valueOf(to) };
        Cursor cursor = db.query(QuestionContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        // Columns are looked up by name on each row; the counters and is_stared are read by other
        // methods and are not passed into Question.
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explain = cursor.getString(cursor.getColumnIndex("explanation"));
            String image = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explain, image));
        }
        cursor.close();
        return list;
    }

    public int getNoOfQuestionsByRange(int from, int to) {
        SQLiteDatabase db = getReadableDatabase();
        // Same inclusive range as getListOfQuestionsByRange, but only the row count is returned.
        // Ids missing inside the range, for example after deleteQuestion, lower the count.
        String selection = "_id >=? AND _id <=?";
        String[] selectionArgs = { String.valueOf(from), String.valueOf(to) };
        Cursor cursor = db.query(QuestionContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void updateQuestionStatistic(int id, boolean isCorrect) {
        SQLiteDatabase db = getReadableDatabase();
        String query;
        // A correct answer raises correct and clears incorrect, and a wrong answer does the
        // reverse, so after any update at most one counter is non-zero. Example: correct=2,
        // incorrect=0 followed by a wrong answer gives correct=0, incorrect=1.
        if (isCorrect) {
            query = "UPDATE " + QuestionContract.TABLE_NAME + " SET correct=correct+1 , incorrect=0" + " WHERE _id=" + id;
        } else {
            query = "UPDATE " + QuestionContract.TABLE_NAME + " SET incorrect=incorrect+1 , correct=0" + " WHERE _id=" + id;
        }
        // An id with no row changes nothing and raises no error.
        db.execSQL(query);
    }

    public void toggleStaredQuestion(int id, boolean isBM) {
        SQLiteDatabase db = getReadableDatabase();
        String query;
        // Writes 1 or 0 outright instead of flipping the stored value, so repeating a call with
        // the same flag leaves the row unchanged.
        if (isBM) {
            query = "UPDATE " + QuestionContract.TABLE_NAME + " SET is_stared=" + "1" + " WHERE _id=" + id;
        } else {
            query = "UPDATE " + QuestionContract.TABLE_NAME + " SET is_stared=" + "0" + " WHERE _id=" + id;
        }
        db.execSQL(query);
    }

    public boolean getQuestionStaredStatus(int questionId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(questionId) };
        Cursor cursor = db.query(QuestionContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);

        // An id with no row falls through to false, the same answer as an unstarred question.
        if (cursor.moveToFirst()) {
            int isStared = cursor.getInt(cursor.getColumnIndex("is_stared"));
            cursor.close();
            // Only the exact value 1 counts as starred, matching what toggleStaredQuestion writes.
            if (isStared != 1) {
                return false;
            } else {
                return true;
            }
        }
        cursor.close();
        return false;
    }

    public ArrayList<Question> getListOfFilteredQuestions(boolean isIncorrect) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor;
        if (isIncorrect) {
            // incorrect only sorted in descending of most frequent mistake
            String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME + " WHERE incorrect>0"
                    + " ORDER BY incorrect DESC";
            cursor = db.rawQuery(sql, null);
        } else {
            // correct sorted in ascending of correct frequency
            String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME + " WHERE correct>0"
                    + " ORDER BY correct ASC";
            cursor = db.rawQuery(sql, null);
        }
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Question> getListOfBookmarkedQuestions() {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // Matches the value 1 written by toggleStaredQuestion. No ORDER BY is given, so rows come
        // back in whatever order SQLite chooses.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME + " WHERE is_stared=1";
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Question> getListOfUnansweredQuestions() {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        // A question stays here only while both counters are 0. updateQuestionStatistic always
        // raises one of them, so the first answer removes a question from this list for good.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME
                + " WHERE incorrect=0"
                + " AND correct=0";
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public int getNumberOfIncorrectQuestions() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts the same rows that getListOfFilteredQuestions(true) returns: questions whose last
        // answer was wrong.
        String sql = "SELECT _id FROM " + QuestionContract.TABLE_NAME + " WHERE incorrect>0";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getNumberOfCorrectQuestions() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts the same rows that getListOfFilteredQuestions(false) returns: questions whose
        // last answer was right.
        String sql = "SELECT _id FROM " + QuestionContract.TABLE_NAME + " WHERE correct>0";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getNumberOfBookmarkedQuestions() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts the rows that getListOfBookmarkedQuestions returns.
        String sql = "SELECT _id FROM " + QuestionContract.TABLE_NAME + " WHERE is_stared=1";
        Cursor cursor = db.rawQuery(sql, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public ArrayList<Question> getListRandomQuestions(int size) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // RANDOM() orders every row at random, and LIMIT keeps the first size of them. A smaller
        // table returns fewer rows, and in SQLite a negative limit returns all of them.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME + " ORDER BY RANDOM() LIMIT " + size;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Question> getListRandomQuestionsMissed(int size) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Random sample drawn only from questions whose last answer was wrong, since a right
        // answer resets incorrect to 0.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME + " WHERE " +
                "incorrect>0"
                + " ORDER BY RANDOM() LIMIT " + size;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Question> getListRandomQuestionsPassed(int size) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Random sample drawn only from questions whose last answer was right, since a wrong
        // answer resets correct to 0.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME + " WHERE " +
                "correct>0"
                + " ORDER BY RANDOM() LIMIT " + size;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Question> getListRandomQuestionsUn(int size) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Random sample drawn only from questions that have never been answered.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME
                + " WHERE incorrect=0"
                + " AND correct=0"
                + " ORDER BY RANDOM() LIMIT " + size;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public ArrayList<Question> getListRandomQuestionsBM(int size) {
        ArrayList<Question> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // Random sample drawn only from starred questions.
        String sql = "SELECT * " + " FROM " + QuestionContract.TABLE_NAME
                + " WHERE is_stared=1"
                + " ORDER BY RANDOM() LIMIT " + size;
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String op1 = cursor.getString(cursor.getColumnIndex("o1"));
            String op2 = cursor.getString(cursor.getColumnIndex("o2"));
            String op3 = cursor.getString(cursor.getColumnIndex("o3"));
            String op4 = cursor.getString(cursor.getColumnIndex("o4"));
            int answer = cursor.getInt(cursor.getColumnIndex("answer"));
            String explanation = cursor.getString(cursor.getColumnIndex("explanation"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("image"));
            list.add(new Question(id, content, op1, op2, op3, op4, answer, explanation, imageUrl));
        }
        cursor.close();
        return list;
    }

    public void deleteQuestion(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Only the question row is removed. Set ranges are stored separately and keep their
        // bounds, so getNoOfQuestionsByRange reports fewer questions for the set that held it.
        String sql = "DELETE FROM " + QuestionContract.TABLE_NAME + " WHERE _id=" + id;
        db.execSQL(sql);
    }

    /*
     * CRUD Set Table Method
     */
    public long insertSet(int positionId, int from, int to) {
        // positionId becomes _id, so a second insert for the same position conflicts with the
        // existing row. correct_answer takes its default of 0.
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", positionId);
        cv.put("from_id", from);
        cv.put("to_id", to);
        db.insert(SetContract.TABLE_NAME, null, cv);
        return positionId;
    }

    /**
     * Splits ids starting from 0 into quotient full sets of questionsPerSet each, then one shorter
     * set for the remainder, with inclusive bounds. Example: quotient=2, questionsPerSet=10,
     * remainder=5 gives set 0 [0,9], set 1 [10,19] and set 2 [20,24].
     */
    public void insertManySets(int quotient, int questionsPerSet, int remainder) {
        int from = 0;
        for (int i = 0; i < quotient; i++) {
            int to = from + questionsPerSet;
            // Here to is exclusive, so to-1 is stored as the inclusive upper bound the range
            // queries expect.
            insertSet(i, from, to - 1);
            from = to;
        }
        // The leftover set takes position quotient, right after the full sets; a remainder of 0
        // adds no extra set.
        if (remainder > 0) {
            insertSet(quotient, from, from + remainder - 1);
        }
    }

    public ArrayList<PracticeTest> getListAllSets() {
        ArrayList<PracticeTest> list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY is given, so callers get the sets in whatever order SQLite returns them,
        // each with its bounds and correct count.
        Cursor cursor = db.query(SetContract.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int posId = cursor.getInt(cursor.getColumnIndex("_id"));
            int fromId = cursor.getInt(cursor.getColumnIndex("from_id"));
            int toId = cursor.getInt(cursor.getColumnIndex("to_id"));
            int correct = cursor.getInt(cursor.getColumnIndex("correct_answer"));
            list.add(new PracticeTest(posId, fromId, toId, correct));
        }
        cursor.close();
        return list;
    }

    public PracticeTest getSetById(int positionId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selection = "_id=?";
        String[] selectionArgs = { String.valueOf(positionId) };
        Cursor cursor = db.query(SetContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        // Returns null when no set has this position id, so callers must check the result.
        if (cursor.moveToFirst()) {
            int posId = cursor.getInt(cursor.getColumnIndex("_id"));
            int fromId = cursor.getInt(cursor.getColumnIndex("from_id"));
            int toId = cursor.getInt(cursor.getColumnIndex("to_id"));
            int correct = cursor.getInt(cursor.getColumnIndex("correct_answer"));
            cursor.close();
            return new PracticeTest(posId, fromId, toId, correct);
        }
        cursor.close();
        return null;
    }

    public void deleteAllSets() {
        SQLiteDatabase db = getReadableDatabase();
        // Empties the set table but keeps its schema; questions and their counters stay as they
        // are, and insertManySets can rebuild the sets afterward.
        String sql = "DELETE FROM " + SetContract.TABLE_NAME;
        db.execSQL(sql);
    }

    public void incrementCorrectNumberOfSet(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Adds one to the set's stored correct count; an unknown id changes nothing.
        String sql = "UPDATE " + SetContract.TABLE_NAME + " SET correct_answer"
                + "=correct_answer" + "+" + "1"
                + " WHERE _id=" + id;
        db.execSQL(sql);
    }

    public void resetCorrectNumber(int id) {
        SQLiteDatabase db = getReadableDatabase();
        // Sets the stored correct count to 0; an unknown id changes nothing.
        String sql = "UPDATE " + SetContract.TABLE_NAME + " SET correct_answer"
                + "=" + "0" + " WHERE _id=" + id;
        db.execSQL(sql);
    }

}
