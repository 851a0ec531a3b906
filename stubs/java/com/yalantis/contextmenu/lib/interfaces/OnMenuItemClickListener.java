// Stand-in for the Context-Menu library interface
// com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener.
package com.yalantis.contextmenu.lib.interfaces;

import android.view.View;

/** Told of a tap in a ContextMenuDialogFragment; position is the entry's index in its list. */
public interface OnMenuItemClickListener {
    void onMenuItemClick(View view, int position);
}
