/*
 * A single no-argument callback; the implementer decides what readiness sets off.
 */
package unnamed;

/** Run by runWhenReady once the screen is ready. */
public interface ReadyCallback {
    void onReady();
}
