// Stand-in for the AppsFlyer SDK class com.appsflyer.AppsFlyerLib, in both call forms the app
// uses (getInstance().trackEvent and the short a().a): records and sends nothing.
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

    /** Short name of getInstance. */
    public static AppsFlyerLib a() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }

    /** Starts tracking with the developer key. */
    public void a(Application application, String devKey) {
    }

    /** Reports the activity's launch. */
    public void a(Activity activity) {
    }

    /** Short name of trackEvent. */
    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        trackEvent(context, eventName, eventValues);
    }
}
