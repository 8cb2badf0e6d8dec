/*
 * Keeps a local history of taken exams in exam.db through one shared SQLiteOpenHelper. The exam
 * table holds one row per attempt, with its date text and total score. The examquestion table
 * holds a full copy of every question in that attempt: options, correct index, explanation, image,
 * the user's answer text and a correctness flag, linked back by exam_id. To save an attempt, call
 * insertExam first and pass the returned row id to insertExamQuestion. getQuestionOfExam later
 * rebuilds Question objects from that copy alone, while the other queries read the exam table for
 * lists, counts and averages.
 */
package adwords.fl.com.awords.data;

import adwords.fl.com.awords.Entity.Exam;
import adwords.fl.com.awords.Entity.Question;
import adwords.fl.com.awords.data.FlashcardContract.ExamContract;
import adwords.fl.com.awords.data.FlashcardContract.ExamQuestionContract;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/*
  Store list of exams under exam table
  Each exam has id, date_taken, total_score

  Store list of questions per exam
  Exam question table has exam_id, question info (id, text, answers), is_correct
 */
public class ExamDBHelper extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "exam.db";
    private static final int DATABASE_VERSION = 4;

    private static ExamDBHelper instance;
    private Context mContext;

    private ExamDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Lazily creates one helper shared by all callers. The method is synchronized so that
     * concurrent first calls cannot create two.
     */
    public static synchronized ExamDBHelper getInstance(Context context) {
        if(instance == null) {
            instance = new ExamDBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // _ID is INTEGER PRIMARY KEY, so SQLite assigns it as the row id, and that row id is what
        // insertExam returns.
        String sqlCreateTable = "CREATE TABLE " + ExamContract.TABLE_NAME +
                " (" +
                ExamContract._ID + " INTEGER PRIMARY KEY, " +
                ExamContract.DATE_TAKEN + " TEXT NOT NULL, " +
                ExamContract.TOTAL_SCORE + " INTEGER NOT NULL DEFAULT 0" +
                ");";

        // exam_id is a plain integer column with no declared foreign key, so the link between the
        // two tables rests only on the values callers write. is_correct falls back to 0 when no
        // value is given.
        String sqlCreateExamQuestionTable = "CREATE TABLE " + ExamQuestionContract.TABLE_NAME +
                " (" +
                ExamQuestionContract._ID + " INTEGER PRIMARY KEY, " +
                ExamQuestionContract.EXAM_ID + " INTEGER NOT NULL, " +
                ExamQuestionContract.QUESTION_ID + " INTEGER NOT NULL, " +
                ExamQuestionContract.QUESTION_CONTENT + " TEXT NOT NULL, " +
                ExamQuestionContract.QUESTION_O1 + " TEXT, " +
                ExamQuestionContract.QUESTION_O2 + " TEXT, " +
                ExamQuestionContract.QUESTION_O3 + " TEXT, " +
                ExamQuestionContract.QUESTION_O4 + " TEXT, " +
                ExamQuestionContract.QUESTION_ANSWER + " INTEGER NOT NULL, " +
                ExamQuestionContract.EXPLANATION + " TEXT, " +
                ExamQuestionContract.IMAGE + " TEXT, " +
                ExamQuestionContract.USER_ANSWER_TEXT + " TEXT, " +
                ExamQuestionContract.IS_CORRECT + " INTEGER DEFAULT 0" +
                ");";

        sqLiteDatabase.execSQL(sqlCreateTable);
        sqLiteDatabase.execSQL(sqlCreateExamQuestionTable);
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. That id is the
     * examId that insertExamQuestion and getQuestionOfExam expect.
     */
    public long insertExam(String dateTaken, int totalScore) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues examData = new ContentValues();
        examData.put(ExamContract.DATE_TAKEN, dateTaken);
        examData.put(ExamContract.TOTAL_SCORE, totalScore);
        return db.insert(ExamContract.TABLE_NAME, null, examData);
    }

    public ArrayList<Exam> getListOfExams() {
        ArrayList<Exam> exams = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        // No ORDER BY is given, so exams come back in whatever order SQLite scans them.
        Cursor cursor = db.query(ExamContract.TABLE_NAME, null, null, null, null, null, null);

        while (cursor.moveToNext()) {
            // Columns are looked up by name, so this does not depend on the column order in
            // onCreate.
            int id = cursor.getInt(cursor.getColumnIndex(ExamContract._ID));
            String dateTaken = cursor.getString(cursor.getColumnIndex(ExamContract.DATE_TAKEN));
            int totalScore = cursor.getInt(cursor.getColumnIndex(ExamContract.TOTAL_SCORE));

            exams.add(new Exam(id, dateTaken, totalScore));
        }
        cursor.close();

        return exams;
    }

    public int getNumberOfExams() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts rows by loading the whole table into a cursor. The count is also logged under the
        // tag "abc".
        Cursor cursor = db.query(ExamContract.TABLE_NAME, null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        Log.d("abc", "Number of exam: " + count);

        return count;
    }

    public long getAverageExamScore() {
        double avg = 0.0;
        SQLiteDatabase db = getReadableDatabase();
        // Averages over every exam row. Math.round then gives the nearest whole number, with
        // halves rounding up: scores of 7 and 8 average 7.5 and return 8.
        Cursor cursor = db.rawQuery("SELECT AVG(total_score) FROM " + ExamContract.TABLE_NAME, null);

        if (cursor.moveToFirst()) {
            avg = cursor.getDouble(0);
        }
        cursor.close();

        return Math.round(avg);
    }

    public Exam getExamById(int examId) {
        SQLiteDatabase db = getReadableDatabase();
        String selection = ExamContract._ID + "=?";
        String[] selectionArgs = {String.valueOf(examId)};

        Cursor cursor = db.query(ExamContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        // _ID is the primary key, so at most one row can match. No match returns null.
        if (cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(ExamContract._ID));
            String dateTaken = cursor.getString(cursor.getColumnIndex(ExamContract.DATE_TAKEN));
            int totalScore = cursor.getInt(cursor.getColumnIndex(ExamContract.TOTAL_SCORE));
            // The cursor is closed here because this branch returns before the close below.
            cursor.close();

            return new Exam(id, dateTaken, totalScore);
        }
        cursor.close();

        return null;
    }

    public void insertExamQuestion(long examId, ArrayList<Question> questions) {
        SQLiteDatabase db = getReadableDatabase();
        // One ContentValues is reused for every question. exam_id is set once, and every other key
        // is overwritten on each pass, so no value from one question carries into the next row.
        ContentValues contentValues = new ContentValues();
        contentValues.put(ExamQuestionContract.EXAM_ID, examId);

        for (Question question : questions) {
            contentValues.put(ExamQuestionContract.QUESTION_ID, question.getId());
            contentValues.put(ExamQuestionContract.QUESTION_CONTENT, question.getQuestion());
            contentValues.put(ExamQuestionContract.QUESTION_O1, question.getO1());
            contentValues.put(ExamQuestionContract.QUESTION_O2, question.getO2());
            contentValues.put(ExamQuestionContract.QUESTION_O3, question.getO3());
            contentValues.put(ExamQuestionContract.QUESTION_O4, question.getO4());
            contentValues.put(ExamQuestionContract.QUESTION_ANSWER, question.getAnswerIndex());
            contentValues.put(ExamQuestionContract.EXPLANATION, question.getExplanation());
            contentValues.put(ExamQuestionContract.IMAGE, question.getImage());
            contentValues.put(ExamQuestionContract.USER_ANSWER_TEXT, question.getAnswerFromUser());
            // The boolean is stored as 1 or 0 to fit the INTEGER column. getQuestionOfExam treats
            // only 1 as correct.
            contentValues.put(ExamQuestionContract.IS_CORRECT, question.isAnsweredCorrectly() ? 1 : 0);

            // Writes one row per question. An empty list writes nothing.
            db.insert(ExamQuestionContract.TABLE_NAME, null, contentValues);
        }
    }

    /**
     * Returns Question objects for the given exam id, in the order SQLite yields them, or an empty
     * list when no rows match.
     */
    public ArrayList getQuestionOfExam(int examId) {
        SQLiteDatabase db = getReadableDatabase();

        ArrayList questions = new ArrayList<>();

        String selection = ExamQuestionContract.EXAM_ID + "=?";
        String[] selectionArgs = {String.valueOf(examId)};

        Cursor cursor = db.query(ExamQuestionContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            int questionId = cursor.getInt(cursor.getColumnIndex(ExamQuestionContract.QUESTION_ID));
            String questionContent = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.QUESTION_CONTENT));
            String questionO1 = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.QUESTION_O1));
            String questionO2 = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.QUESTION_O2));
            String questionO3 = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.QUESTION_O3));
            String questionO4 = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.QUESTION_O4));
            int questionAnswer = cursor.getInt(cursor.getColumnIndex(ExamQuestionContract.QUESTION_ANSWER));
            String questionExplain = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.EXPLANATION));
            String questionImage = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.IMAGE));
            String userAnswer = cursor.getString(cursor.getColumnIndex(ExamQuestionContract.USER_ANSWER_TEXT));
            int isCorrect = cursor.getInt(cursor.getColumnIndex(ExamQuestionContract.IS_CORRECT));

            // The constructor takes only the stored question fields. The user's answer and
            // correctness are not constructor arguments, so they are set on the object afterwards.
            Question question = new Question(questionId, questionContent, questionO1, questionO2, questionO3,
                    questionO4, questionAnswer, questionExplain, questionImage);
            question.setAnswerFromUser(userAnswer);
            question.setAnsweredCorrectly(isCorrect == 1);
            questions.add(question);
        }
        cursor.close();

        return questions;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
