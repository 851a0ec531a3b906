// Stand-in for the Facebook Audience Network SDK class AdError under its short name c.
package com.facebook.ads;

public class c extends AdError {
}
