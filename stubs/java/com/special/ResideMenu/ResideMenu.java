// Stand-in for the ResideMenu library view com.special.ResideMenu.ResideMenu: a side menu laid
// over the whole activity, hidden until openMenu; its items sit in a column on the side they were
// added to. No swiping and no scaling of the activity.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private final LinearLayout[] columns = new LinearLayout[2];
    private OnMenuListener menuListener;
    private float scaleValue;
    private int swipeDirectionDisabled;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public ResideMenu(Context context) {
        super(context);
        for (int direction = DIRECTION_LEFT; direction <= DIRECTION_RIGHT; direction++) {
            columns[direction] = new LinearLayout(context);
            columns[direction].setOrientation(LinearLayout.VERTICAL);
            columns[direction].setGravity(Gravity.CENTER_VERTICAL);
            addView(columns[direction], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    direction == DIRECTION_LEFT ? Gravity.START : Gravity.END));
        }
        // A tap beside the items closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        setVisibility(GONE);
    }

    /** Lays the (hidden) menu over the activity's whole window. */
    public void attachToActivity(Activity activity) {
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /** Kept only: the activity is not scaled. */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        columns[direction].addView(item);
    }

    /** Kept only: the menu does not open by swiping. */
    public void setSwipeDirectionDisable(int direction) {
        swipeDirectionDisabled = direction;
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    /** Shows the menu; items were put on their side by addMenuItem, so the direction only names it. */
    public void openMenu(int direction) {
        setVisibility(VISIBLE);
        bringToFront();
        if (menuListener != null)
            menuListener.openMenu();
    }

    public void closeMenu() {
        setVisibility(GONE);
        if (menuListener != null)
            menuListener.closeMenu();
    }
}
