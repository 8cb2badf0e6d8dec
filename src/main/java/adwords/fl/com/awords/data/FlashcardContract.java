/*
 * Names the tables and columns of the app's local databases as string constants, with one nested
 * class per table. Each nested class implements BaseColumns, which supplies the _ID column name
 * "_id" and _COUNT. ExamDBHelper builds its exam and examquestion tables from ExamContract and
 * ExamQuestionContract.
 */
package adwords.fl.com.awords.data;

import android.provider.BaseColumns;

public class FlashcardContract {

    /**
     * Columns for a stored copy of one question inside one exam attempt. exam_id holds the _ID of
     * an ExamContract row, and is_correct holds 1 or 0 as written by ExamDBHelper.
     */
    public static final class ExamQuestionContract implements BaseColumns {
        public static String TABLE_NAME = "examquestion";

        public static final String EXAM_ID = "exam_id";
        public static final String QUESTION_ID = "question_id";

        public static final String QUESTION_CONTENT = "content";
        public static final String QUESTION_O1 = "o1";
        public static final String QUESTION_O2 = "o2";
        public static final String QUESTION_O3 = "o3";
        public static final String QUESTION_O4 = "o4";
        public static final String QUESTION_ANSWER = "answer";
        public static final String EXPLANATION = "explanation";
        public static final String IMAGE = "image";
        public static final String USER_ANSWER_TEXT = "user_answer_text";

        public static final String IS_CORRECT = "is_correct";
    }

    /**
     * One row per exam attempt, holding its date as text and its total score. ExamDBHelper
     * averages the total_score column by this literal name.
     */
    public static final class ExamContract implements BaseColumns {
        public static String TABLE_NAME = "exam";

        public static final String DATE_TAKEN = "date_taken";
        public static final String TOTAL_SCORE = "total_score";
    }

    public static final class SetContract implements BaseColumns {
        public static String TABLE_NAME = "practiceset";

        public static final String FROM_QUESTION_ID = "from_id";
        public static final String TO_QUESTION_ID = "to_id";
        public static final String CORRECT_ANSWER = "correct_answer";
    }

    /**
     * content, o1 to o4, answer, explanation and image use the same column names as in
     * ExamQuestionContract. This table adds the "correct", "incorrect" and "is_stared" columns.
     */
    public static final class QuestionContract implements BaseColumns {
        public static String TABLE_NAME = "question";

        public static final String QUESTION_CONTENT = "content";
        public static final String QUESTION_O1 = "o1";
        public static final String QUESTION_O2 = "o2";
        public static final String QUESTION_O3 = "o3";
        public static final String QUESTION_O4 = "o4";
        public static final String QUESTION_ANSWER = "answer";
        public static final String EXPLANATION = "explanation";
        public static final String IMAGE = "image";

        public static final String CORRECT_NUMBER = "correct";
        public static final String INCORRECT_NUMBER = "incorrect";
        public static final String IS_STARED = "is_stared";
    }

}
