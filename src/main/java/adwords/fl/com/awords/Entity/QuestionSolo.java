package adwords.fl.com.awords.Entity;

import adwords.fl.com.awords.data.QuestionType;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is a textbook question. It belongs to a reading, has up to 4 options
 * and the index of the answer (1 to 4), or -1 for a typed answer whose text is o1.
 * passed is 1 once the question has been answered correctly.
 */
public class QuestionSolo implements Parcelable {
    private int id;
    private String question;
    private String o1;
    private String o2;
    private String o3;
    private String o4;
    private int answer;
    private String image;
    private int readingId;
    private int passed;
    private String answerText;

    /**
     * QuestionSolo constructor
     *
     * @param id        id of question
     * @param question  question description
     * @param o1        option 1, or the expected text of a typed answer
     * @param o2        option 2
     * @param o3        option 3
     * @param o4        option 4
     * @param answer    index of the answer ranged from 1 to 4, -1 for a typed answer
     * @param image     image to display
     * @param readingId id of the reading the question belongs to
     * @param passed    1 if passed, 0 otherwise
     */
    public QuestionSolo(int id, String question, String o1, String o2, String o3, String o4, int answer, String image, int readingId, int passed) {
        this.id = id;
        this.question = question;
        this.o1 = o1;
        this.o2 = o2;
        this.o3 = o3;
        this.o4 = o4;
        this.answer = answer;
        this.image = image;
        this.readingId = readingId;
        this.passed = passed;
        if (answer == QuestionType.TYPE_FILL_BLANK || answer == 1) {
            answerText = getO1();
        } else if (answer == 2) {
            answerText = getO2();
        } else if (answer == 3) {
            answerText = getO3();
        } else {
            answerText = getO4();
        }
    }

    protected QuestionSolo(Parcel in) {
        id = in.readInt();
        question = in.readString();
        o1 = in.readString();
        o2 = in.readString();
        o3 = in.readString();
        o4 = in.readString();
        answer = in.readInt();
        image = in.readString();
        readingId = in.readInt();
        passed = in.readInt();
        answerText = in.readString();
    }

    public static final Creator<QuestionSolo> CREATOR = new Creator<QuestionSolo>() {
        @Override
        public QuestionSolo createFromParcel(Parcel in) {
            return new QuestionSolo(in);
        }

        @Override
        public QuestionSolo[] newArray(int size) {
            return new QuestionSolo[size];
        }
    };

    /**
     * get the id of question
     *
     * @return integer
     */
    public int getId() {
        return id;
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
     * get answer index ranged from 1 to 4, -1 for a typed answer
     *
     * @return integer
     */
    public int getAnswer() {
        return answer;
    }

    /**
     * get the answer (text) of the question
     *
     * @return the answer String
     */
    public String getAnswerText() {
        return answerText;
    }

    /**
     * get passed state
     *
     * @return 1 if passed, 0 otherwise
     */
    public int getPassed() {
        return passed;
    }

    /**
     * set passed state
     *
     * @param passed 1 if passed, 0 otherwise
     */
    public void setPassed(int passed) {
        this.passed = passed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(question);
        dest.writeString(o1);
        dest.writeString(o2);
        dest.writeString(o3);
        dest.writeString(o4);
        dest.writeInt(answer);
        dest.writeString(image);
        dest.writeInt(readingId);
        dest.writeInt(passed);
        dest.writeString(answerText);
    }
}
