// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AdSize: the banner sizes.
// Nothing is ever shown, so a size only names the slot.
package com.facebook.ads;

public class AdSize {
    /** 50 dp high banner. */
    public static final f c = new f();
    /** 250 dp high rectangle. */
    public static final f e = new f();
}
