/*
 * Shows an app's icon in an ImageView. A non-empty icon URL is fetched through Glide, with the
 * failure drawable shown on error, and a missing or empty URL shows that drawable directly.
 */
package com.selnolor.entertaiment.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import unnamed.AppItem;
import com.bumptech.glide.Glide;
import unnamed.R;

public class AdImageLoader {

    public Context context;

    public AdImageLoader(Context context) {
        this.context = context;
    }

    public final void loadIcon(ImageView view, AppItem app) {
        if (!TextUtils.isEmpty(app.getIconUrl())) {
            Glide
                    .with(context).load(app.getIconUrl())
                    .error(R.drawable.ic_fail).into(view);
        } else {
            view.setImageResource(R.drawable.ic_fail);
        }
    }

}
