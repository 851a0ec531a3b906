// Stand-in for the Facebook Audience Network SDK interface Ad under its short name b.
package com.facebook.ads;

public interface b extends Ad {
}
