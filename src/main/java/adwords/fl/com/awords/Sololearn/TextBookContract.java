/*
 * Holds the table and column names of the textbook database as string constants. Each nested
 * contract implements BaseColumns, so it also inherits the _ID and _COUNT column names.
 * TextBookAssetHelper uses only the TABLE_NAME values, because it reads columns by position.
 */
package adwords.fl.com.awords.Sololearn;

import android.provider.BaseColumns;

public class TextBookContract {
    // Section table
    public static final class SectionContract implements BaseColumns {
        public static String TABLE_NAME = "section";

        public static final String SECTION_ID = "id";
        public static final String SECTION_TITLE = "title";
        public static final String SECTION_ICON = "icon";
        /**
         * Section columns for progress: "done" and "total".
         */
        public static final String QUESTION_DONE = "done";
        public static final String QUESTION_NO = "total";
    }

    // Reading table
    public static final class ReadingContract implements BaseColumns {
        public static String TABLE_NAME = "reading";

        public static final String READING_ID = "id";
        public static final String READING_TITLE = "title";
        public static final String READING_CONTENT = "content";
        public static final String READING_IMAGE = "image";
        public static final String SECTION_ID = "sectionId";
    }

    // QuestionSolo Table

    public static final class QuestionSoloContract implements BaseColumns {
        public static String TABLE_NAME = "question";

        /**
         * Links each question row to its reading, just as ReadingContract.SECTION_ID links a
         * reading to its section.
         */
        public static final String READING_ID = "readingId";
        public static final String QUESTION_CONTENT = "content";
        public static final String QUESTION_O1 = "o1";
        public static final String QUESTION_O2 = "o2";
        public static final String QUESTION_O3 = "o3";
        public static final String QUESTION_O4 = "o4";
        public static final String QUESTION_ANSWER = "answer";
        public static final String IMAGE = "image";
        /**
         * Holds the pass flag; SolorlearnActivity treats 1 as passed.
         */
        public static final String PASSED = "passed";
    }
}
