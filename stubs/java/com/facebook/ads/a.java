// Stand-in for the Facebook Audience Network SDK class AbstractAdListener under its short name a:
// every callback does nothing until overridden.
package com.facebook.ads;

public abstract class a implements j {
    public void a(b ad) {
    }

    public void a(b ad, c error) {
    }

    public void b(b ad) {
    }

    public void c(b ad) {
    }

    public void d(b ad) {
    }

    public void e(b ad) {
    }
}
