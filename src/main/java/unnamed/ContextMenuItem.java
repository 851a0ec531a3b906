/*
 * An immutable value holder whose package-private fields ContextMenuDialog reads directly when it
 * builds a row.
 */
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * One entry of a ContextMenuDialog: the id reported when it is tapped, its title and its icon.
 */
public class ContextMenuItem {

    final int id;
    final String title;
    final Drawable icon;

    public ContextMenuItem(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }
}
