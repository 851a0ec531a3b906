/*
 * A RecyclerView adapter for the more-apps list. Each row shows the app's name and an icon loaded
 * by AdImageLoader, and a tap calls Constants.openMarket with the app's package name. Rows come
 * from the list passed to setApps.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolor.entertaiment.ui.AdImageLoader;

import java.util.ArrayList;

/** The more-apps rows (launch strip, exit dialog, AdGui): icon and name; a tap opens the store page. */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.Holder> {
    private Activity activity;
    private AdImageLoader imageLoader;
    private ArrayList<AppItem> apps = new ArrayList<>();

    public MoreAppsAdapter(Activity activity) {
        this.activity = activity;
        // One loader serves every row of this adapter.
        imageLoader = new AdImageLoader(activity);
    }

    /** Shows the given list itself, so later changes show after the next call. */
    public void setApps(ArrayList<AppItem> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflated views are never attached here; the RecyclerView attaches them.
        return new Holder(activity.getLayoutInflater().inflate(R.layout.more_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppItem app = apps.get(position);
        holder.name.setText(app.getName());
        imageLoader.loadIcon(holder.icon, app);
        // The listener is set on every bind, so a recycled row opens the app it now shows, not the
        // one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.openMarket(activity, app.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        Holder(View view) {
            super(view);
            // The views are looked up once per holder, not on every bind.
            icon = (ImageView) view.findViewById(R.id.more_app_icon);
            name = (TextView) view.findViewById(R.id.more_app_name);
        }
    }
}
