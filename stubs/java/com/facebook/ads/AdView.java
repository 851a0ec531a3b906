// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AdView, in the call form
// ExitAdDialog uses: contacts nothing; every load ends in a no-fill error.
package com.facebook.ads;

import android.content.Context;

public class AdView extends g {
    public AdView(Context context, String placementId, f size) {
        super(context, placementId, size);
    }

    public void loadAd() {
        a();
    }

    public void destroy() {
        b();
    }
}
