/*
 * Selects which ViewFlipper child is displayed, given that child's view id. All four public
 * methods perform the same switch, so the argument is always the panel to end on. The
 * constructor's activity and panel count are not stored.
 */
package unnamed;

import android.app.Activity;
import android.widget.ViewFlipper;

/**
 * Shows one panel of a ViewFlipper at a time, picked by the panel's view id. show and flipTo open
 * a panel; hide and flipBackTo go back to the panel named, the flipper's home panel (child 0 when
 * the id is not one of its children).
 */
public class PanelSwitcher {

    private final ViewFlipper flipper;

    /** panels is the number of panels the flipper holds; they are found by id. */
    public PanelSwitcher(Activity activity, ViewFlipper flipper, int panels) {
        this.flipper = flipper;
    }

    public void show(int viewId) {
        int index = 0;
        // The whole list is scanned, so if two children share an id the last one wins; an id not
        // found leaves index at child 0.
        for (int i = 0; i < flipper.getChildCount(); i++) {
            if (flipper.getChildAt(i).getId() == viewId) {
                index = i;
            }
        }
        // Showing the panel that is already displayed leaves the flipper untouched.
        if (flipper.getDisplayedChild() != index) {
            flipper.setDisplayedChild(index);
        }
    }

    public void hide(int viewId) {
        // This shows the panel named, rather than hiding it.
        show(viewId);
    }

    public void flipTo(int viewId) {
        show(viewId);
    }

    public void flipBackTo(int viewId) {
        show(viewId);
    }
}
