// Stand-in for the Facebook Audience Network SDK class AdSize under its short name f.
package com.facebook.ads;

public class f extends AdSize {
}
