/*
 * The Gson model of the more-apps reply.
 */
package unnamed;

import java.util.List;

/** The more-apps reply: {"apps": [...]}. */
public class MoreAppsResponse {
    /**
     * Stays null when the reply has no "apps" key.
     */
    private List<MoreAppItem> apps;

    public List<MoreAppItem> getApps() {
        return apps;
    }
}
