/*
 * On a long press it remembers the row view and its position, then moves that row with the finger
 * until release. On release it works out the target position and calls the drop listener; a cancel
 * ends the drag without a drop. moveChecked then keeps the checked position on the moved data.
 */
package com.entertaiment.bubbleLib.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged after a long press. The row follows the finger; on release
 * the drop listener gets the from and to positions. The list does not reorder its adapter: the
 * listener does that, then calls moveChecked.
 */
public class BubbleChannelDragSortListView extends ListView {
    private DropListener dropListener;
    private View dragView;
    private int dragFrom;
    private float downY;

    public interface DropListener {
        void drop(int from, int to);
    }

    public BubbleChannelDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragView = view;
                dragFrom = position;
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * A long press leaves the list at rest, so the list itself neither scrolls nor clicks while a
     * row is dragged. A release outside the rows drops at the first or last visible row.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Recorded on every down, before any long press, so the drag offset is measured from
            // where the finger first touched.
            downY = event.getY();
        }
        if (dragView != null) {
            dragView.setTranslationY(event.getY() - downY);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragView.setTranslationY(0);
                dragView = null;
                // The column at half the width and the finger's y pick the row under the release
                // point.
                int to = pointToPosition(getWidth() / 2, (int) event.getY());
                if (to == INVALID_POSITION) {
                    to = event.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                }
                if (action == MotionEvent.ACTION_UP && dropListener != null) {
                    dropListener.drop(dragFrom, to);
                }
            }
        }
        // Every event, the drag ones included, also reaches the ListView's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * Moves the checked state with the row moved from one position to another; the rows in
     * between shift by one toward the gap.
     */
    public void moveChecked(int from, int to) {
        // With from 2 and to 5, a checked 2 becomes 5 and a checked 4 becomes 3; with from 5 and
        // to 2, a checked 3 becomes 4. Nothing checked (INVALID_POSITION) matches no branch and is
        // left alone.
        int checked = getCheckedItemPosition();
        if (checked == from) {
            checked = to;
        } else if (from < to && checked > from && checked <= to) {
            checked--;
        } else if (to < from && checked >= to && checked < from) {
            checked++;
        }
        if (checked != INVALID_POSITION) {
            setItemChecked(checked, true);
        }
    }
}
