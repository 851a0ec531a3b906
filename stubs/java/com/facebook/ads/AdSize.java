// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AdSize: the banner sizes.
// Nothing is ever shown, so a size only names the slot.
package com.facebook.ads;

public class AdSize {
    /** 50 dp high banner. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
    /** 250 dp high rectangle. */
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize();

    private AdSize() {
    }
}
