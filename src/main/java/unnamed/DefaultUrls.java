/*
 * Two fixed pairs of wallpaper URLs in the "Wallpaler/Default" folder under FILE_PREFIX, so they
 * follow SERVER_URL.
 */
package unnamed;

/** Wallpapers always listed after the server's, small ones on the left and tall ones on the right. */
public class DefaultUrls {
    public static final String[] SMALL_URLS = {
            Constants.FILE_PREFIX + "Wallpaler/Default/small_1.png",
            Constants.FILE_PREFIX + "Wallpaler/Default/small_2.png"};
    public static final String[] TALL_URLS = {
            Constants.FILE_PREFIX + "Wallpaler/Default/tall_1.png",
            Constants.FILE_PREFIX + "Wallpaler/Default/tall_2.png"};
}
