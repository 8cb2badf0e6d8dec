package adwords.fl.com.awords.Entity;

import java.io.Serializable;

/**
 * This class is for Section. Each section has an identity id, title, icon,
 * questionNo and questionDone.
 *
 *
 */
public class Section implements Serializable {

    private int id;
    private String title;
    private String icon;
    private int questionNo;
    private int questionDone;

    /**
     * Section Constructor
     *
     * @param id           id of section
     * @param title        title of section
     * @param icon         icon of section
     * @param questionNo   number of question of each session
     * @param questionDone number of question have done of each section
     */
    public Section(int id, String title, String icon, int questionNo, int questionDone) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.questionNo = questionNo;
        this.questionDone = questionDone;
    }

    /**
     * get the identity of section
     *
     * @return integer
     */
    public int getId() {
        return id;
    }

    /**
     * set the identity of section
     *
     * @param id the id to set
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * get the title of section
     *
     * @return string
     */
    public String getTitle() {
        return title;
    }

    /**
     * set the title of section
     *
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * get reference to section icon
     *
     * @return string
     */
    public String getIcon() {
        return icon;
    }

    /**
     * set reference to section icon
     *
     * @param icon the icon to set
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * get number of questions of each section
     *
     * @return integer
     */
    public int getQuestionNo() {
        return questionNo;
    }

    /**
     * set number of questions of each section
     *
     * @param questionNo the questionNo to set
     */
    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    /**
     * get number of questions have done of each section
     *
     * @return integer
     */
    public int getQuestionDone() {
        return questionDone;
    }

    /**
     * set number of questions have done of each section
     *
     * @param questionDone the questionDone to set
     */
    public void setQuestionDone(int questionDone) {
        this.questionDone = questionDone;
    }

    @Override
    public String toString() {
        return "Section{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", questionNo=" + questionNo +
                ", questionDone=" + questionDone +
                '}';
    }
}
