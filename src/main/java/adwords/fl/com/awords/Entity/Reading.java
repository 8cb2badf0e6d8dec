package adwords.fl.com.awords.Entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is a textbook reading. Each reading has an id, title, content (html),
 * an optional image and the id of its section.
 */
public class Reading implements Parcelable {
    private int id;
    private String title;
    private String content;
    private String image;
    private int sectionId;

    /**
     * Reading constructor
     *
     * @param id        id of reading
     * @param title     title of reading
     * @param content   content of reading
     * @param image     image to display
     * @param sectionId id of the section the reading belongs to
     */
    public Reading(int id, String title, String content, String image, int sectionId) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.image = image;
        this.sectionId = sectionId;
    }

    protected Reading(Parcel in) {
        id = in.readInt();
        title = in.readString();
        content = in.readString();
        image = in.readString();
        sectionId = in.readInt();
    }

    public static final Creator<Reading> CREATOR = new Creator<Reading>() {
        @Override
        public Reading createFromParcel(Parcel in) {
            return new Reading(in);
        }

        @Override
        public Reading[] newArray(int size) {
            return new Reading[size];
        }
    };

    /**
     * get the id of reading
     *
     * @return integer
     */
    public int getId() {
        return id;
    }

    /**
     * get the title of reading
     *
     * @return string
     */
    public String getTitle() {
        return title;
    }

    /**
     * get the content of reading
     *
     * @return string
     */
    public String getContent() {
        return content;
    }

    /**
     * get the image of reading
     *
     * @return image name
     */
    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeInt(sectionId);
    }
}
