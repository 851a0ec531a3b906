// Stand-in for the Facebook Audience Network SDK interface com.facebook.ads.Ad: the ad a listener
// is told about. Contacts nothing.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
