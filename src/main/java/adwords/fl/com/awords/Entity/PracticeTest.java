package adwords.fl.com.awords.Entity;

/**
 * This class is PracticeTest. A set of questions built from fromQuestionID
 * to toQuestionID, with the number of correct answers of the set.
 *
 *
 */
public class PracticeTest {
    private int id;
    private int fromQuestionID;
    private int toQuestionID;
    private int correctAnswer;

    /**
     * PracticTest Constructor
     * @param id id of PracticeTest
     * @param fromQuestionID from question id of this set
     * @param toQuestionID to question id of this set
     * @param correctAnswer number of correct Answer of this set
     */
    public PracticeTest(int id, int fromQuestionID, int toQuestionID, int correctAnswer) {
        this.id = id;
        this.fromQuestionID = fromQuestionID;
        this.toQuestionID = toQuestionID;
        this.correctAnswer = correctAnswer;
    }

    /**
     * get unique identity of PracticeTest
     * @return integer
     */
    public int getId() {
        return id;
    }

    /**
     * set unique identity of the class
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * get number of starting question id of PracticeTest
     * @return integer
     */
    public int getFromQuestionID() {
        return fromQuestionID;
    }

    /**
     * get number of ending question id of PracticeTest
     * @return integer
     */
    public int getToQuestionID() {
        return toQuestionID;
    }

    /**
     * get number of correct answers per PracticeTest set
     * @return integer
     */
    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
