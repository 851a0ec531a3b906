// Stand-in for the Context-Menu library class com.yalantis.contextmenu.lib.MenuObject: one menu
// entry, an icon and an optional title.
package com.yalantis.contextmenu.lib;

public class MenuObject {
    String title;
    int resource;

    public MenuObject() {
    }

    public MenuObject(String title) {
        this.title = title;
    }

    /** Sets the icon's drawable resource. */
    public void setResource(int resource) {
        this.resource = resource;
    }
}
