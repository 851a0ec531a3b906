/*
 * A base for looping lists. Subclasses supply getRealCount plus item and view lookup, and those
 * lookups should pass positions through getRealPosition.
 */
package unnamed;

import android.widget.BaseAdapter;

/**
 * List adapter that repeats its items without end: the list reports a very large count and every
 * position maps back into the real items through getRealPosition.
 */
public abstract class CyclicListAdapter extends BaseAdapter {

    /** Number of real items. */
    protected abstract int getRealCount();

    /** The real item index of a list position, e.g. position 7 of 3 items gives 1. */
    public int getRealPosition(int position) {
        // Valid only while getRealCount() is above 0; with no items getCount reports 0, so the
        // list never asks.
        return position % getRealCount();
    }

    /** No items give an empty list; otherwise the list never ends. */
    @Override
    public int getCount() {
        return getRealCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public long getItemId(int position) {
        // This is the list position, not the real index, so an item that repeats gets a different
        // id each time.
        return position;
    }
}
