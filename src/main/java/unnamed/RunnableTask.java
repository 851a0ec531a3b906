/*
 * Same shape as Runnable but a separate type: no arguments, no result.
 */
package unnamed;

/** A task posted to a screen's handler, see VideoBBBaseActivity.postTask. */
public interface RunnableTask {
    void run();
}
