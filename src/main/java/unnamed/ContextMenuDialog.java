/*
 * Builds a PopupWindow whose content is a scrollable LinearLayout of text rows, one per addItem
 * call. Each row captures its index at the moment it is added, along with the item's id. A tap
 * dismisses the popup, then reports both to the single listener if one is set. The listener field
 * is read on each tap, so setListener may come before or after rows are added.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup list anchored to a view: one row of icon and title per item, laid out in the given
 * LinearLayout orientation. A tap closes the popup and tells the listener the row's position and
 * the item's id.
 */
public class ContextMenuDialog {

    private final Activity activity;
    private final LinearLayout list;
    private final PopupWindow popup;
    private ContextMenuListener listener;

    /** Told of a tap: the row's position and the item's id. */
    public static abstract class ContextMenuListener {
        public abstract void onItemClick(ContextMenuDialog source, int position, int id);
    }

    public ContextMenuDialog(Activity activity, int orientation) {
        this.activity = activity;
        list = new LinearLayout(activity);
        list.setOrientation(orientation);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        // The last argument, true, makes the popup focusable, so it takes touches and the back key
        // while it is open.
        popup = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside close the popup.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
    }

    public void addItem(ContextMenuItem item) {
        addItem(item, null);
    }

    /**
     * value, when given, is a font asset path (e.g. "fonts/a.ttf") the row's title is shown in,
     * so items with the same title can be told apart.
     */
    public void addItem(final ContextMenuItem item, String value) {
        // Positions count from 0 in the order rows are added: the first row is 0 and the third is
        // 2.
        final int position = list.getChildCount();
        int pad = DimenUtil.dpToPx(activity, 8);
        TextView row = new TextView(activity);
        row.setText(item.title);
        row.setTextColor(Color.BLACK);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        // The icon sits left of the title, and a null icon leaves the row with text only.
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
        if (value != null) {
            row.setTypeface(Typeface.createFromAsset(activity.getAssets(), value));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so the listener may open another
                // popup or dialog with this one already gone.
                popup.dismiss();
                if (listener != null) {
                    listener.onItemClick(ContextMenuDialog.this, position, item.id);
                }
            }
        });
        list.addView(row);
    }

    public void setListener(ContextMenuListener listener) {
        this.listener = listener;
    }

    /** Opens the popup below the anchor. */
    public void show(View anchor) {
        // The popup lines up with the anchor's left edge.
        popup.showAsDropDown(anchor);
    }
}
