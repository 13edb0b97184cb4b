/*
 * Plain holder pairing an image's url with its creation time.
 */
package unnamed;

public class ImageItem {

    public String url;
    public long createTime;
}
