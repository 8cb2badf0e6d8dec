/*
 * Gathers app-wide feature switches, limits, question type codes and preference key strings as
 * static members. The final members are fixed. The non-final booleans without an initialiser start
 * false, and any code can change them at runtime, so readers see whatever value was set last.
 */
package adwords.fl.com.awords.Utils;

public class Constant {

    public static final boolean REMOVE_EMPTY_ST = false;
    public static boolean TEST_MODE;
    public static final boolean SHOW_CARD_GAME_ON_TEST = true;
    public static final boolean SHOW_MATCHING_GAME_ON_TEST = true;
    public static boolean SHOW_EXAM_SIMULATOR;

    /**
     * These two start true and, since they are not final, can be switched off at runtime; the
     * other non-final flags start false.
     */
    public static boolean SHOW_QUES_TYPE = true;
    public static boolean SHOW_QUES_TYPE_FC = true;
    public static boolean SHOW_EXAM_SIMULATOR_FC;
    public static boolean SHOW_MATCHING_GAME;
    public static boolean SHOW_MATCHING_GAME_FC = true;


    public static final int FREE_TEST_THRESH_HOLE = 3;
    public static final int FREE_TEST_THRESH_HOLE_FC = 3;

    public static final int FREE_GUIDE_THRESH_HOLE = 100;
    /**
     * Stored as a fraction, so 0.6 means 60 percent.
     */
    public static final double GUIDE_FINAL_PASS_RATE = 0.6;
    public static final int GUIDE_SECTION_OPEN_NO = 0;
    public static final boolean GUIDE_ENABLE_QUIZ = true;
    public static final int GUIDE_QUIZ_ROWS = 2;
    public static final int GUIDE_QUIZ_NO = 10;
    public static final boolean GUIDE_ENABLE_EXAM = true;
    public static final int GUIDE_EXAM_NO = 50;

    /**
     * Integer codes for question types. The typing type uses -1, outside the 0 to 3 range the
     * other types occupy.
     */
    public static final int TYPE_CARD = 0;
    public static final int TYPE_TF = 1;
    public static final int TYPE_MC = 2;
    public static final int TYPE_MATCH = 3;
    public static final int TYPE_TYPING = -1;

    public static final int MY_ADS_FREQUENCY = 10;

    public static final int FEEDBACK_DIALOG_INTERVAL = 5;
    public static final int FEEDBACK_DIALOG_LIMIT = 30; // the rate dialog never shows from this count on

    public static final String FLASHCARD_PREFIX = "flashcard"; // topic files named so, in any case, are flashcard topics

    /**
     * These are plain string keys, and their values, not the field names, are what gets matched.
     * Editing a value therefore loses the link to anything saved under the old string.
     */
    public static final String PREF_CONFIG_SET_FIRSTTIME = "pref_config_set_firsttime";
    public static final String PREF_FIRSTTIME_OPEN_APP = "pref_firsttime_open_app";
    public static final String PREF_FEEDBACK_DIALOG_COUNTER = "pref_feedback_dialog_counter";
    public static final String PREF_SECTION_UNLOCKED_COUNTER = "pref_section_unlocked_counter";
    public static final String PREF_MATCHING_GAME_HIGH_SCORE = "pref_matching_game_high_score";
    public static final String PREF_TOPIC_NUM_QUESTIONS =  "pref_topic_num_questions"; // Save number of questions current topic has
    public static final String PREF_CURRENT_EXAM_NAME = "currentExamName"; // Exam name - selected exam
    public static final String PREF_TOPIC_STAT_PREFIX = "pref_topic_stat_"; // mastered topic = "pref_topic_stat_"  + topicName
    public static final String PREF_SECTION_PASSED = "pref_section_passed";
    public static final String PREF_SECTION_NO = "pref_section_no";
    public static final String PREF_ENABLE_TRUE_FALSE = "enableTrueFalse";
    public static final String PREF_ENABLE_MULTIPLE_CHOICE = "enableMultipleChoice";
    public static final String PREF_IS_NOTIFICATION_ON = "isNotificationOn";
    public static final String PREF_REMINDER_TIME = "reminderTime";
    public static final String PREF_START_WITH_DEFINITION = "startWithDefinition";
    public static final String PREF_IS_SOUND_ON = "isSoundOn";
    public static final String PREF_INSTANT_FEEDBACK = "instantFeedback";
    public static final String PREF_FREE_EXAM_SIMULATOR ="pref_free_exam_simulator";
    /**
     * A count of free exams, kept next to PREF_FREE_EXAM_SIMULATOR.
     */
    public static final int NUMBER_OF_FREE_EXAM =  5;

    public static final boolean SHOW_LIMITED_TIME_ICON = true;

    public static final boolean ENABLE_INAPP =  true;

}
