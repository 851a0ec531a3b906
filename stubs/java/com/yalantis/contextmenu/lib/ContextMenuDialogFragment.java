// Stand-in for the Context-Menu library class com.yalantis.contextmenu.lib.ContextMenuDialogFragment:
// a dialog listing the entries as icon and title rows; a tap reports the entry's position to the
// listener and closes the dialog.
package com.yalantis.contextmenu.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yalantis.contextmenu.lib.interfaces.OnMenuItemClickListener;

public class ContextMenuDialogFragment extends DialogFragment {
    public static final String TAG = ContextMenuDialogFragment.class.getSimpleName();

    private MenuParams params;
    private OnMenuItemClickListener listener;

    public static ContextMenuDialogFragment newInstance(MenuParams params) {
        ContextMenuDialogFragment fragment = new ContextMenuDialogFragment();
        fragment.params = params;
        // params and listener are fields, so the instance is kept over configuration changes.
        fragment.setRetainInstance(true);
        fragment.setStyle(STYLE_NO_TITLE, 0);
        return fragment;
    }

    /** Sets the listener told of taps. */
    public void setItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows appear and go at once here, while the library's fragment animates them in and out.
        LinearLayout menu = new LinearLayout(getActivity());
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.DKGRAY);
        menu.setFitsSystemWindows(params.fitsSystemWindow);
        for (int i = 0; i < params.menuObjects.size(); i++) {
            MenuObject item = params.menuObjects.get(i);
            LinearLayout row = new LinearLayout(getActivity());
            row.setGravity(Gravity.CENTER_VERTICAL);
            ImageView icon = new ImageView(getActivity());
            icon.setImageResource(item.resource);
            row.addView(icon, new LinearLayout.LayoutParams(params.actionBarSize, params.actionBarSize));
            TextView title = new TextView(getActivity());
            title.setText(item.title);
            title.setTextColor(Color.WHITE);
            title.setPadding(params.actionBarSize / 4, 0, params.actionBarSize / 2, 0);
            row.addView(title);
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onMenuItemClick(v, position);
                    dismiss();
                }
            });
            menu.addView(row);
        }
        return menu;
    }
}
