// Stand-in for the Context-Menu library class com.yalantis.contextmenu.lib.MenuParams: the
// entries and layout options of a ContextMenuDialogFragment.
package com.yalantis.contextmenu.lib;

import java.util.List;

public class MenuParams {
    int actionBarSize;
    List<MenuObject> menuObjects;
    boolean fitsSystemWindow;

    /** Sets the action bar height in px, also the height of each entry. */
    public void setActionBarSize(int actionBarSize) {
        this.actionBarSize = actionBarSize;
    }

    public void setMenuObjects(List<MenuObject> menuObjects) {
        this.menuObjects = menuObjects;
    }

    /** Sets whether the menu keeps clear of the system bars. */
    public void setFitsSystemWindow(boolean fitsSystemWindow) {
        this.fitsSystemWindow = fitsSystemWindow;
    }
}
