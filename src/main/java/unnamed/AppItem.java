/*
 * An entry of the more-apps list, filled by Gson. The JSON key "package" fills packageName, and
 * icon is a relative path that becomes a full URL when read.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/** One entry of the more-apps list: name, store package and icon path on the content server. */
public class AppItem {
    private String name;
    @SerializedName("package")
    private String packageName;
    private String icon;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The icon's URL under Constants.FILE_PREFIX; null or empty when the entry has no icon. */
    public String getIconUrl() {
        // Example: icon "apps/x.png" gives FILE_PREFIX + "apps/x.png", while null and "" pass
        // through unchanged.
        return TextUtils.isEmpty(icon) ? icon : Constants.FILE_PREFIX + icon;
    }
}
