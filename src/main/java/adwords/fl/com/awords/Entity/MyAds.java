package adwords.fl.com.awords.Entity;

/**
 * This class is a house ad: an image to show and the store id it leads to.
 */
public class MyAds {
    private String image;
    private String url;

    /**
     * MyAds constructor
     *
     * @param image image of the ad
     * @param url   store id the ad leads to
     */
    public MyAds(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}
