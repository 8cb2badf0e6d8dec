package adwords.fl.com.awords.Entity;

import adwords.fl.com.awords.Utils.Utils;

import java.io.Serializable;

/**
 * This class is for topic. For each topic we have its file name, name,
 * total questions, studied questions and missed questions.
 *
 *
 */
public class Topic implements Serializable {
    private String topicName;
    private int questionTotal;
    private int questionStudied;
    private int questionMissed;
    private String topicFileName;

    /**
     * Topic constructor
     * @param topicFileName name of database file
     * @param topicName
     * @param questionTotal
     * @param questionStudied
     * @param questionMissed
     */
    public Topic(String topicFileName, String topicName, int questionTotal, int questionStudied, int questionMissed) {
        this.topicFileName = topicFileName;
        this.topicName = topicName;
        this.questionTotal = questionTotal;
        this.questionStudied = questionStudied;
        this.questionMissed = questionMissed;
    }

    /**
     * get the database file name attached with this topic
     *
     * @return string
     */
    public String getTopicFileName() {
        return topicFileName;
    }

    /**
     * set the database file name attached with this topic
     *
     * @param topicFileName the topicFileName to set
     */
    public void setTopicFileName(String topicFileName) {
        this.topicFileName = topicFileName;
    }

    /**
     * get the topic name
     *
     * @return string
     */
    public String getTopicName() {
        return topicName;
    }

    /**
     * set the topic name
     *
     * @param topicName the topicName to set
     */
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * get the total questions of a topic
     *
     * @return integer
     */
    public int getQuestionTotal() {
        return questionTotal;
    }

    /**
     * set the total questions of a topic
     *
     * @param questionTotal the questionTotal to set
     */
    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    /**
     * get number questions studied of specific topic
     *
     * @return integer
     */
    public int getQuestionStudied() {
        return questionStudied;
    }

    /**
     * set number questions studied of specific topic
     *
     * @param questionStudied the questionStudied to set
     */
    public void setQuestionStudied(int questionStudied) {
        this.questionStudied = questionStudied;
    }

    /**
     * get number missed question of topic
     *
     * @return integer
     */
    public int getQuestionMissed() {
        return questionMissed;
    }

    /**
     * set number of missed question of topic
     *
     * @param questionMissed the questionMissed to set
     */
    public void setQuestionMissed(int questionMissed) {
        this.questionMissed = questionMissed;
    }

    /**
     * encode a Topic object to string
     *
     * @param object
     * @return - String
     */
    public static String toString(Topic object) {
        return object.topicFileName + "|" + object.topicName + "|" + object.questionTotal + "|" + object.questionStudied + "|" + object.questionMissed;
    }

    /**
     * decode a string to Topic object
     *
     * @param object encoded topic string
     * @return Topic, or null if the string can't be decoded
     */
    public static Topic fromString(String object) {
        if (Utils.isEmptyString(object)) {
            return null;
        }

        String[] arrData = object.split("\\|");
        if (arrData != null && arrData.length == 5) {
            String fileName = arrData[0];
            String topicName = arrData[1];
            int quesTotal = 0;
            int quesStudied = 0;
            int quesMissed = 0;

            try {
                quesTotal = Integer.parseInt(arrData[2]);
                quesStudied = Integer.parseInt(arrData[3]);
                quesMissed = Integer.parseInt(arrData[4]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return null;
            }

            return new Topic(fileName, topicName, quesTotal, quesStudied, quesMissed);
        }

        return null;
    }
}
