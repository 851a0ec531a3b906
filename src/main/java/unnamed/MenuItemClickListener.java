package unnamed;

import android.view.View;

/** Told of a tap in a ContextMenuDialogFragment; position is the entry's index in its list. */
public interface MenuItemClickListener {
    void onMenuItemClick(View view, int position);
}
