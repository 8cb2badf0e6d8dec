package adwords.fl.com.awords.Entity;

import java.io.Serializable;

/**
 * This class stores a saved test with its date and total score
 *
 *
 */
public class Exam implements Serializable {
    private int id;
    private String dateTaken;
    private int totalScore;

    /**
     * get unique identity of the object
     *
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * set unique identity of the object
     *
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * get date of the saved-test
     *
     * @return string
     */
    public String getDateTaken() {
        return dateTaken;
    }

    /**
     * set date of the saved-test
     *
     * @param dateTaken the date to set
     */
    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    /**
     * get total scores of one exam
     *
     * @return integer
     */

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * set total scores of one exam
     *
     * @param totalScore the totalScore to set
     *
     */
    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    /**
     *  constructor of exam
     * @param id id of exam
     * @param dateTaken date the test was taken
     * @param totalScore total score of exam
     */
    public Exam(int id, String dateTaken, int totalScore) {
        this.id = id;
        this.dateTaken = dateTaken;
        this.totalScore = totalScore;
    }

    @Override
    public String toString() {
        return "Exam{" +
                "id=" + id +
                ", dateTaken='" + dateTaken + '\'' +
                ", totalScore=" + totalScore +
                '}';
    }
}
