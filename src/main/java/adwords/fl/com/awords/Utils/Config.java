/*
 * Holds a shared array of database file names, null until assigned, and an enum of the purposes a
 * question set can serve.
 */
package adwords.fl.com.awords.Utils;

public class Config {

    public static String[] DATABASE_FILES_ARRAY;

    public enum USING_SET_PURPOSE{
        LEARNING,
        REVIEWING_MISSED_QUESTIONS,
        PLAYING,
        REVIEWING_PASSES_QUESTIONS,
        REVIEWING_BOOKMARKED_QUESTIONS,
    }

}
