/*
 * Keeps a local SQLite store of textbook sections, readings and multiple-choice questions, and
 * fills it once from bundled asset files. One shared instance is built on the first request. Its
 * constructor opens the database, creates the three tables when the section table is missing, and
 * asks TextBookAssetHelper to copy data in when that table is empty. Insert methods write rows
 * keyed by ids the caller supplies, and query methods turn cursor rows into Section, Reading and
 * QuestionSolo objects. Questions link to readings by readingId and readings link to sections by
 * sectionId, so the per-section question counts walk a section's readings first and then their
 * questions.
 */
package adwords.fl.com.awords.Sololearn;

import adwords.fl.com.awords.Entity.QuestionSolo;
import adwords.fl.com.awords.Entity.Reading;
import adwords.fl.com.awords.Entity.Section;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TextBookDBHelper extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and then reused; it keeps the Context passed on the first call.
     */
    private static TextBookDBHelper instance;
    private Context mContext;
    /**
     * File name handed to SQLiteOpenHelper; together with DATABASE_VERSION it decides whether
     * onCreate or onUpgrade runs when the database is opened.
     */
    private static String DATABASE_NAME = "_textbook.db";
    /**
     * Raising this number makes onUpgrade drop and rebuild all three tables. That clears the
     * stored passed flags, and the empty section table then triggers a fresh asset copy in
     * cloneDataFromFiles.
     */
    private static final int DATABASE_VERSION = 4;

    private TextBookDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
        // Runs inside the constructor, so the tables exist and hold data before getInstance hands
        // the helper out.
        cloneDataFromFiles();
    }

    /**
     * Synchronized so two threads cannot each build a helper; any later call ignores its context
     * argument.
     */
    public static synchronized TextBookDBHelper getInstance(Context context){
        if(instance == null)
            instance = new TextBookDBHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // total and done default to 0, and insertSection never sets them, so a new section starts
        // at 0 of 0.
        String CREATE_SECTION_TABLE = "CREATE TABLE " + TextBookContract.SectionContract.TABLE_NAME +
                " (id INTEGER PRIMARY KEY, " +
                "title TEXT NOT NULL, " +
                "icon TEXT, " +
                "total INTEGER DEFAULT 0, " +
                "done INTEGER DEFAULT 0);";
        String CREATE_READING_TABLE = "CREATE TABLE " + TextBookContract.ReadingContract.TABLE_NAME +
                " (id INTEGER PRIMARY KEY, " +
                "title TEXT NOT NULL, " +
                "content TEXT NOT NULL, " +
                "image TEXT, " +
                "sectionId INTEGER NOT NULL);";
        // Questions are keyed by _id rather than id, and o1 to o4 hold the answer options. passed
        // starts at 0 until updatePassedQuestion changes it.
        String CREATE_QUESTION_TABLE = "CREATE TABLE " + TextBookContract.QuestionSoloContract.TABLE_NAME +
                " (_id INTEGER PRIMARY KEY, " +
                "content TEXT NOT NULL, " +
                "o1 TEXT, " +
                "o2 TEXT, " +
                "o3 TEXT, " +
                "o4 TEXT, " +
                "answer INTEGER NOT NULL," +
                "image TEXT, " +
                "readingId INTEGER NOT NULL," +
                "passed INTEGER DEFAULT 0);";
        db.execSQL(CREATE_SECTION_TABLE);
        db.execSQL(CREATE_READING_TABLE);
        db.execSQL(CREATE_QUESTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever the old version was, so an upgrade rebuilds an empty
        // schema and migrates nothing.
        db.execSQL("DROP TABLE IF EXISTS " + TextBookContract.SectionContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TextBookContract.ReadingContract.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TextBookContract.QuestionSoloContract.TABLE_NAME);
        onCreate(db);
    }

    /**
     * Returns true when the section table already has rows or when the asset copy reports success;
     * it returns false if any step throws.
     */
    public boolean cloneDataFromFiles(){
        boolean ok = false;
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            // Only the section table is looked up in sqlite_master, and its absence leads onCreate
            // to create all three tables.
            String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+TextBookContract.SectionContract.TABLE_NAME+"'";
            Cursor cursor = db.rawQuery(query, null);
            if(cursor != null) {
                if (cursor.getCount() == 0) { // tables does not exist
                    onCreate(db);
                }
                cursor.close();
            }
            Cursor c = db.query(TextBookContract.SectionContract.TABLE_NAME,null,null,null,null,null,null);
            if(c.getCount()==0){
                // An empty section table is the signal to load the bundled data. This helper is
                // passed along so the copy writes through the same database.
                ok = TextBookAssetHelper.getInstance(mContext).copyFromFileToLocalDb(this);
            }
            else ok = true;
            c.close();
        }catch (Exception ex){
            ok = false;
            ex.printStackTrace();
        }
        return ok;
    }

    /**
     * Returns the id exactly as passed, not the row id that db.insert reports.
     */
    public long insertSection(int id, String title, String icon){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("title", title);
        contentValues.put("icon", icon);

        db.insert(TextBookContract.SectionContract.TABLE_NAME, null, contentValues);
        return id;
    }

    /**
     * Returns every section row in the order the query yields them; an empty table gives an empty
     * list.
     */
    public List<Section> getAllSections(){
        List<Section> sections = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TextBookContract.SectionContract.TABLE_NAME,null,null,null,null,null,null);
        while(c.moveToNext()){
            int id = c.getInt(c.getColumnIndex("id"));
            String title = c.getString(c.getColumnIndex("title"));
            String icon = c.getString(c.getColumnIndex("icon"));
            int total = c.getInt(c.getColumnIndex("total"));
            int done = c.getInt(c.getColumnIndex("done"));
            sections.add(new Section(id,title,icon,total,done));
        }
        c.close();
        return sections;
    }

    /**
     * Returns null when no row has this id, and the cursor is closed on both paths.
     */
    public Section getSectionById(int id){
        SQLiteDatabase db = this.getReadableDatabase();

        String id_selection = "id=?";
        String[] id_selectionArgs = {String.valueOf(id)};
        Cursor c = db.query(TextBookContract.SectionContract.TABLE_NAME,null,id_selection,id_selectionArgs,null,null,null);
        if(c.moveToFirst()){
            int _id = c.getInt(c.getColumnIndex("id"));
            String title = c.getString(c.getColumnIndex("title"));
            String icon = c.getString(c.getColumnIndex("icon"));
            int total = c.getInt(c.getColumnIndex("total"));
            int done = c.getInt(c.getColumnIndex("done"));
            c.close();
            return new Section(_id,title,icon,total,done);
        }
        else {
            c.close();
            return null;
        }
    }

    public long insertReading(int id, String title, String content, String image,int sectionId){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id",id);
        contentValues.put("title",title);
        contentValues.put("content",content);
        contentValues.put("image",image);
        contentValues.put("sectionId",sectionId);

        db.insert(TextBookContract.ReadingContract.TABLE_NAME,null,contentValues);
        return id;
    }

    /**
     * Any exception is printed and the rows read so far are returned, so an error shows up as
     * fewer readings. Each Reading gets its sectionId from the argument rather than from the row.
     */
    public List<Reading> getReadingBySectionId(int section_id){
        List<Reading> readings = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selection = "sectionId=?";
            String[] selectionArgs = {String.valueOf(section_id)};
            Cursor c = db.query(TextBookContract.ReadingContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String title = c.getString(c.getColumnIndex("title"));
                String content = c.getString(c.getColumnIndex("content"));
                String image = c.getString(c.getColumnIndex("image"));
                readings.add(new Reading(id, title, content, image,section_id));
            }
            c.close();
        }catch (Exception e){e.printStackTrace();}
        return readings;
    }

    public long insertQuestion(int id, String content, String o1, String o2, String o3, String o4, int answer, String image, int readingId){
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id",id);
        contentValues.put("content",content);
        contentValues.put("o1",o1);
        contentValues.put("o2",o2);
        contentValues.put("o3",o3);
        contentValues.put("o4",o4);
        contentValues.put("answer",answer);
        contentValues.put("image",image);
        contentValues.put("readingId",readingId);

        db.insert(TextBookContract.QuestionSoloContract.TABLE_NAME,null,contentValues);
        return id;
    }

    /**
     * On an exception this prints the error and returns the questions gathered up to that point.
     * passed comes back as stored, 0 or 1.
     */
    public List<QuestionSolo> getQuestionByReadingId(int reading_id){
        List<QuestionSolo> questions = new ArrayList<>();
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String selection = "readingId=?";
            String[] selectionArgs = {String.valueOf(reading_id)};
            Cursor c = db.query(TextBookContract.QuestionSoloContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("_id"));
                String content = c.getString(c.getColumnIndex("content"));
                String o1 = c.getString(c.getColumnIndex("o1"));
                String o2 = c.getString(c.getColumnIndex("o2"));
                String o3 = c.getString(c.getColumnIndex("o3"));
                String o4 = c.getString(c.getColumnIndex("o4"));
                int answer = c.getInt(c.getColumnIndex("answer"));
                String image = c.getString(c.getColumnIndex("image"));
                int passed  = c.getInt(c.getColumnIndex("passed"));
                questions.add(new QuestionSolo(id, content,o1, o2, o3, o4, answer, image, reading_id,passed));
            }
            c.close();
        }catch (Exception e){e.printStackTrace();}
        return questions;
    }

    /**
     * Counts by stepping through every question row of every reading in the section. For example,
     * two readings holding 3 and 4 questions give 7. Errors are printed, and the count reached so
     * far is returned.
     */
    public int getQuestionNoBySectionId(int section_id){
        int result = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            List<Reading> readings = getReadingBySectionId(section_id);
            for (int i = 0; i < readings.size(); i++){
                String selection = "readingId=?";
                String[] selectionArgs = {String.valueOf(readings.get(i).getId())};
                Cursor c = db.query(TextBookContract.QuestionSoloContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
                while (c.moveToNext()) result ++;
                c.close();
            }

        }catch (Exception e){e.printStackTrace();}
        return result;
    }

    /**
     * Works like getQuestionNoBySectionId but counts only rows whose passed value is 1. It has no
     * try block, so query errors reach the caller.
     */
    public int getPassedQuestionNoBySectionId(int section_id){
        int result = 0;
        SQLiteDatabase db = this.getReadableDatabase();

        List<Reading> readings = getReadingBySectionId(section_id);
        for (int i = 0; i < readings.size(); i++){
            String selection = "readingId=?";
            String[] selectionArgs = {String.valueOf(readings.get(i).getId())};
            Cursor c = db.query(TextBookContract.QuestionSoloContract.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            while (c.moveToNext()) {
                int passed  = c.getInt(c.getColumnIndex("passed"));
                if(passed == 1) result ++;
            }
            c.close();
        }

        return result;
    }

    /**
     * Writes 1 or 0 into passed for the question whose _id equals qno; no row changes if that id
     * does not exist.
     */
    public void updatePassedQuestion(int qno, boolean passed){
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        if(passed){
            query = "UPDATE " + TextBookContract.QuestionSoloContract.TABLE_NAME + " SET passed=1 WHERE _id=" + qno;
        }else {
            query = "UPDATE " + TextBookContract.QuestionSoloContract.TABLE_NAME + " SET passed=0 WHERE _id=" + qno;
        }

        db.execSQL(query);
    }

    /**
     * The subquery picks up to no ids in random order, and the outer select returns those rows.
     * The outer select has no ORDER BY, so the list order need not follow the random pick. Asking
     * for more questions than exist returns all of them.
     */
    public List<QuestionSolo> getRandomQuestions(int no){
        List<QuestionSolo> questions = new ArrayList<>();
        try{
            SQLiteDatabase db = this.getReadableDatabase();

            String rawQuery = "SELECT * " +
                    " FROM " + TextBookContract.QuestionSoloContract.TABLE_NAME + " WHERE _id" +
                    " IN (SELECT _id FROM " + TextBookContract.QuestionSoloContract.TABLE_NAME + " ORDER BY RANDOM()" +
                    " LIMIT " + no + ")";
            Cursor c = db.rawQuery(rawQuery,null);
            while(c.moveToNext()){
                int id = c.getInt(c.getColumnIndex("_id"));
                String content = c.getString(c.getColumnIndex("content"));
                String o1 = c.getString(c.getColumnIndex("o1"));
                String o2 = c.getString(c.getColumnIndex("o2"));
                String o3 = c.getString(c.getColumnIndex("o3"));
                String o4 = c.getString(c.getColumnIndex("o4"));
                int answer = c.getInt(c.getColumnIndex("answer"));
                String image = c.getString(c.getColumnIndex("image"));
                int passed  = c.getInt(c.getColumnIndex("passed"));
                // Unlike getQuestionByReadingId, this takes the reading id from each row, because
                // the picked questions can come from different readings.
                int reading_id = c.getInt(c.getColumnIndex("readingId"));
                questions.add(new QuestionSolo(id, content,o1, o2, o3, o4, answer, image, reading_id,passed));
            }
            c.close();
        }catch (Exception e){e.printStackTrace();}
        return questions;
    }

}
