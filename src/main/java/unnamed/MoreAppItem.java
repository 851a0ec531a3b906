/*
 * A Gson model of one more-apps entry with an extra ad-mode field.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** A more-apps entry as the server sends it; the one for this app's package carries the ad mode. */
public class MoreAppItem extends AppItem {
    /**
     * Filled from the JSON "ad_mode" key; it stays null when the key is absent.
     */
    @SerializedName("ad_mode")
    private String adMode;

    public String getAdMode() {
        return adMode;
    }
}
