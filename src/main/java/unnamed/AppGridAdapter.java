/*
 * Fills the more-apps grid from a list of AppItem entries the caller hands in. Each cell is
 * inflated once and then reused. getView writes the app's name, passes the icon view and the item
 * to AdImageLoader, and sets a click listener that sends the app's package to
 * Constants.openMarket. The list is only read, so getCount follows the caller's list as it stands.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolor.entertaiment.ui.AdImageLoader;

import java.util.ArrayList;

/** The more-apps grid of the progress screen: icon and name; a tap opens the store page. */
public class AppGridAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<AppItem> apps;
    private AdImageLoader imageLoader;

    public AppGridAdapter(Activity activity, ArrayList<AppItem> apps) {
        this.activity = activity;
        this.apps = apps;
        imageLoader = new AdImageLoader(activity);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppItem getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled cells skip inflation, and every field below is set again so a reused cell never
        // keeps the previous app.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.more_app_item, parent, false);
        final AppItem app = apps.get(position);
        ((TextView) view.findViewById(R.id.more_app_name)).setText(app.getName());
        imageLoader.loadIcon((ImageView) view.findViewById(R.id.more_app_icon), app);
        // A new listener on each bind ties the tap to this position's app, not to the app the
        // recycled cell showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.openMarket(activity, app.getPackageName());
            }
        });
        return view;
    }
}
