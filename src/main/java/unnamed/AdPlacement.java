/*
 * Two no-argument callbacks that an ad slot implements to react when connectivity changes.
 */
package unnamed;

/** Told by VideoBBBaseActivity when the network goes away or comes back. */
public interface AdPlacement {
    void onNetworkAvailable();

    void onNetworkLost();
}
