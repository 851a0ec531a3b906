// Stand-in for the ListBuddies view com.jpardogo.listbuddies.lib.views.ListBuddiesLayout: two
// lists side by side that scroll by themselves, one faster than the other. The adapters are the
// app's cyclic adapters, so clicks report the position in the underlying list.
package com.jpardogo.listbuddies.lib.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.CyclicListAdapter;

public class ListBuddiesLayout extends LinearLayout {
    /** Scroll option value that makes the left list the faster one; any other value means the right. */
    private static final int FASTER_LEFT = 1;
    private static final int TICK_MS = 30;

    private final ListView left, right;
    private final Handler handler = new Handler();
    private int speed;
    private int autoScrollFaster;
    private int manualScrollFaster;
    private int dividerHeight;

    /** Item click listener; buddy 0 is the left list, 1 the right. */
    public interface OnBuddyItemClickListener {
        void onBuddyItemClicked(AdapterView<?> parent, View view, int buddy, int position, long id);
    }

    /** While the speed is above 0, each tick moves the slower list speed px and the faster twice that. */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            boolean leftFaster = autoScrollFaster == FASTER_LEFT;
            scroll(left, leftFaster ? 2 * speed : speed);
            scroll(right, leftFaster ? speed : 2 * speed);
            handler.postDelayed(this, TICK_MS);
        }
    };

    private static void scroll(ListView list, int dy) {
        View first = list.getChildAt(0);
        if (first != null)
            list.setSelectionFromTop(list.getFirstVisiblePosition(), first.getTop() - dy);
    }

    /**
     * Attributes in attrs such as speed or gap are not read here, unlike the library's view; only
     * the setters set them.
     */
    public ListBuddiesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        left = new ListView(context);
        right = new ListView(context);
        addView(left, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(right, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** Gap between the lists in px; it shows the gap colour. */
    public ListBuddiesLayout setGap(int gap) {
        ((LayoutParams) right.getLayoutParams()).leftMargin = gap;
        right.requestLayout();
        return this;
    }

    /** Auto-scroll speed; 0 stops it. */
    public ListBuddiesLayout setSpeed(int speed) {
        this.speed = speed;
        handler.removeCallbacks(autoScroll);
        if (speed > 0)
            handler.post(autoScroll);
        return this;
    }

    /** Divider height of both lists in px. */
    public ListBuddiesLayout setDividerHeight(int height) {
        dividerHeight = height;
        left.setDividerHeight(height);
        right.setDividerHeight(height);
        return this;
    }

    /** Colour of the gap (and of the edges around the lists). */
    public ListBuddiesLayout setGapColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    /** Which list auto-scrolls faster: FASTER_LEFT or else the right one. */
    public ListBuddiesLayout setAutoScrollFaster(int option) {
        autoScrollFaster = option;
        return this;
    }

    /** Which list scrolls faster by hand; kept only, the lists are scrolled by hand one at a time. */
    public ListBuddiesLayout setManualScrollFaster(int option) {
        manualScrollFaster = option;
        return this;
    }

    /** Divider of both lists; the divider height set by setDividerHeight stays. */
    public ListBuddiesLayout setDivider(Drawable divider) {
        left.setDivider(divider);
        right.setDivider(divider);
        return setDividerHeight(dividerHeight);
    }

    public void setAdapters(ListAdapter leftAdapter, ListAdapter rightAdapter) {
        left.setAdapter(leftAdapter);
        right.setAdapter(rightAdapter);
    }

    public void setOnItemClickListener(final OnBuddyItemClickListener listener) {
        AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onBuddyItemClicked(parent, view, parent == left ? 0 : 1,
                        ((CyclicListAdapter) parent.getAdapter()).getRealPosition(position), id);
            }
        };
        left.setOnItemClickListener(click);
        right.setOnItemClickListener(click);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSpeed(speed);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
