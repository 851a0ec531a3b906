/*
 * Two no-argument callbacks, one for each change in the ad's visibility.
 */
package unnamed;

/** Told when a screen's full-screen ad is shown and hidden. */
public interface ScreenCallback {
    void onShown();

    void onHidden();
}
