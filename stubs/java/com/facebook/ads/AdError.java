// Stand-in for the Facebook Audience Network SDK class com.facebook.ads.AdError: the error a
// listener is told about. The only error this stand-in reports is no fill.
package com.facebook.ads;

/**
 * Holds no error code or message here, unlike the SDK's AdError, which has getErrorCode and
 * getErrorMessage.
 */
public class AdError {
}
