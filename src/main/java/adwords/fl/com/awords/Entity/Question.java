package adwords.fl.com.awords.Entity;

import adwords.fl.com.awords.Utils.Utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is question. A question has 4 options, the index of the answer,
 * and may also have an image and an explanation text
 *
 *
 */
public class Question implements Parcelable {
    private int id;
    private String question;
    private String o1;
    private String o2;
    private String o3;
    private String o4;
    private int answerIndex;
    private String explanation;
    private String image;
    private String answerText;
    private String answerFromUser;
    private boolean isAnswered;
    private boolean isAnsweredCorrectly;
    private boolean isAnsweredInOneRound;

    /**
     *  contructor for Question
     * @param id id of question
     * @param question question description
     * @param o1 option 1
     * @param o2 option 2
     * @param o3 option 3
     * @param o4 option 4
     * @param answerIndex int,  know which string in our 4 options is exactly our answer ranged from 1 to 4
     * @param explanation
     * @param image image to display
     */
    public Question(int id, String question, String o1, String o2, String o3, String o4, int answerIndex, String explanation, String image) {
        this.id = id;
        this.question = question;
        this.o1 = o1;
        this.o2 = o2;
        this.o3 = o3;
        this.o4 = o4;
        this.answerIndex = answerIndex;
        this.explanation = explanation;
        this.image = image;
        this.isAnsweredCorrectly = false;
        this.isAnswered = false;
        this.isAnsweredInOneRound = false;
        this.answerFromUser = "";
        if (getAnswerIndex() == 1) {
            answerText = getO1();
        } else if (getAnswerIndex() == 2) {
            answerText = getO2();
        } else if (getAnswerIndex() == 3) {
            answerText = getO3();
        } else
            answerText = getO4();
    }

    /**
     * get question
     *
     * @return string
     */
    public String getQuestion() {
        return question;
    }

    /**
     * get option 1
     *
     * @return string
     */
    public String getO1() {
        if (o1 == null) {
            o1 = "";
        }
        return o1;
    }

    /**
     * get option 2
     *
     * @return string
     */
    public String getO2() {
        if (o2 == null) {
            o2 = "";
        }
        return o2;
    }

    /**
     * get option 3
     *
     * @return string
     */
    public String getO3() {
        if (o3 == null) {
            o3 = "";
        }
        return o3;
    }

    /**
     * get option 4
     *
     * @return string
     */
    public String getO4() {
        if (o4 == null) {
            o4 = "";
        }
        return o4;

    }

    /**
     * get answer index ranged from 1 to 4
     *
     * @return integer
     */
    public int getAnswerIndex() {
        return answerIndex;
    }

    /**
     *
     * get the explaination for the question
     * @return explanation of question
     */
    public String getExplanation() {
        return explanation;
    }

    /**
     * get the image for the question
     * @return image string
     */
    public String getImage() {
        return image;
    }

    /**
     * get the id for question
     *
     * @return integer
     */
    public int getId() {
        return id;
    }

    /**
     * set the id for question
     * @param id id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * get status of the question whether is it was answered correctly
     *
     * @return boolean
     */
    public boolean isAnsweredCorrectly() {
        return isAnsweredCorrectly;
    }

    /**
     * mark the answer status of a question
     *
     * @param ansStatus the ansStatus to set
     *                  correctly
     */
    public void setAnsweredCorrectly(boolean ansStatus) {
        this.isAnsweredCorrectly = ansStatus;
    }

    /**
     * get the answer (text) of the question
     * @return the answer String
     */
    public String getAnswerText() {
        return answerText;
    }

    /**
     * setup the question
     * @param question text to set
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * set option o1 of the question
     * @param o1 o1 option to set
     */
    public void setO1(String o1) {
        this.o1 = o1;
    }

    /**
     * set option o2 of the question
     * @param o2 o2 option to set
     */
    public void setO2(String o2) {
        this.o2 = o2;
    }

    /**
     * set option o3 of the question
     * @param o3 o3 option to set
     */
    public void setO3(String o3) {
        this.o3 = o3;
    }

    /**
     * shift the answer index down by one, wrapping from 1 to 4
     */
    public  void removeEmptyString()
    {
        answerIndex--;
        if(answerIndex == 0){
            answerIndex=4;
        }

    }

    /**
     * set option o4 of the question
     * @param o4 o4 option to set
     */
    public void setO4(String o4) {
        this.o4 = o4;
    }

    /**
     * set answerIndex a integer ranged from 1 to 4
     * @param answerIndex index to set
     */
    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

    /**
     * set explanation for the question
     * @param explanation explanation String
     */
    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    /**
     * set image for the question
     * @param image image name
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * set answer text
     * @param answerText answer String text
     */
    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    /**
     * get answer from user
     * @return answer got from the user
     */
    public String getAnswerFromUser() {
        return answerFromUser;
    }

    /**
     * set answer from user
     * @param answerFromUser the answer to set
     */
    public void setAnswerFromUser(String answerFromUser) {
        this.answerFromUser = answerFromUser;
    }

    /**
     * check if the question is answered or not
     * @return flag isAnswered
     */
    public boolean isAnswered() {
        return isAnswered;
    }

    /**
     *  set flag to determine question was answered or not
     * @param answered the answered to set
     */
    public void setAnswered(boolean answered) {
        this.isAnswered = answered;
    }

    /**
     * check if the question is answered in one round
     * @return flag isAnsweredInOneRound
     */
    public boolean isAnsweredInOneRound() {
        return isAnsweredInOneRound;
    }

    /**
     * set the flag to determine whether the question is answered in one round
     * @param answeredInOneRound the answeredInOneRound to set
     */
    public void setAnsweredInOneRound(boolean answeredInOneRound) {
        this.isAnsweredInOneRound = answeredInOneRound;
    }

    /**
     * get one of the other options as the wrong answer of a true/false question
     * @return a wrong option
     */
    public String getWrongAnswerForTFQuestion() {
        if (getAnswerIndex() == 1) {
            return Utils.getOneNotNull(getO2(), getO3(), getO4());
        } else if (getAnswerIndex() == 2) {
            return Utils.getOneNotNull(getO1(), getO3(), getO4());
        } else if (getAnswerIndex() == 3) {
            return Utils.getOneNotNull(getO2(), getO1(), getO4());
        } else {
            return Utils.getOneNotNull(getO2(), getO3(), getO1());
        }
    }

    /**
     *
     *
     * @return user's answer index ranged from 1 to 4, 0 if none matches
     */
    public int getUserAnswerIndex() {
        String[] arrAnswer = new String[4];
        arrAnswer[0] = o1;
        arrAnswer[1] = o2;
        arrAnswer[2] = o3;
        arrAnswer[3] = o4;

        int index = -1;
        for (int i = 0; i < arrAnswer.length; i++) {
            if (!Utils.isEmptyString(answerFromUser)) {
                if (answerFromUser.equalsIgnoreCase(arrAnswer[i])) {
                    index = i;
                    break;
                }
            }
        }

        return index + 1;
    }

    /**
     *
     * @return switched question
     */
    public  Question getSwitchedQuestion(){
         return  new Question(getId(), getAnswerText(), getQuestion(),getO2(), getO3(),getO4(), 1, getExplanation(),"");
    }

    /**
     *
     * @param userAnswerIndex answer index ranges from 1 to 4
     */
    public void setUserAnswerTextFromIndex(int userAnswerIndex) {

        switch (userAnswerIndex) {
            case 1:
                this.answerFromUser = this.o1;
                break;
            case 2:
                this.answerFromUser = this.o2;
                break;
            case 3:
                this.answerFromUser = this.o3;
                break;
            case 4:
                this.answerFromUser = this.o4;
                break;

            default:
                this.answerFromUser = "";
                break;
        }
    }

    @Override
    public String toString() {
        return "Question{" +
                "id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
