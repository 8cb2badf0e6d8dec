package adwords.fl.com.awords.Entity;

/**
 * This class is another course offered in the store. Its icon is read from
 * assets/courses/<folder>/<icon>, and url is the store id of the course.
 */
public class MyCourse {
    private String folder;
    private String icon;
    private String name;
    private String users;
    private String price;
    private String url;

    /**
     * MyCourse constructor
     *
     * @param folder asset folder of the course
     * @param icon   icon file name in the folder
     * @param name   name of the course
     * @param users  number of users
     * @param price  price to display
     * @param url    store id of the course
     */
    public MyCourse(String folder, String icon, String name, String users, String price, String url) {
        this.folder = folder;
        this.icon = icon;
        this.name = name;
        this.users = users;
        this.price = price;
        this.url = url;
    }

    public String getFolder() {
        return folder;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getUsers() {
        return users;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "MyCourse{" +
                "folder='" + folder + '\'' +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", users='" + users + '\'' +
                ", price='" + price + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
