// Stand-in for the AppsFlyer SDK class com.appsflyer.AppsFlyerLib, the calls the app makes: records
// and sends nothing.
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Starts tracking with the developer key. */
    public void startTracking(Application application, String devKey) {
    }

    /** Reports the activity's launch with its deep link data. */
    public void sendDeepLinkData(Activity activity) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
