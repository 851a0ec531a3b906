// Stand-in for the Google Mobile Ads class com.google.android.gms.ads.AdRequest: an empty request.
// Contacts nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
