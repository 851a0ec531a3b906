/*
 * A generic RecyclerView adapter that keeps the activity and a reference to a list the caller
 * owns. Subclasses create holders and bind them through bindHolder, which receives each holder
 * cast to the subclass's own type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView adapter over a list the caller owns: subclasses create the holder and bind one
 * item in bindHolder. clear() empties that list.
 */
public abstract class BaseRecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final ArrayList<T> items;

    public BaseRecyclerAdapter(Activity activity, ArrayList<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public abstract void bindHolder(H holder, int position);

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast is unchecked: onCreateViewHolder must return an H, or this throws
        // ClassCastException at bind time.
        bindHolder((H) holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Clears the very list the caller passed in, then redraws all rows as empty.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
