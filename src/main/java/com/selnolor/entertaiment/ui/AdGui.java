/*
 * Activity with a three-column RecyclerView grid backed by MoreAppsAdapter. The adapter is
 * attached first and then handed AppState.apps through setApps. The layout must contain rv_ad_gui
 * as a RecyclerView.
 */
package com.selnolor.entertaiment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import unnamed.MoreAppsAdapter;
import unnamed.R;

/**
 * Lists the fetched apps (AppState.apps) in a grid; a tap opens that app's store page. An empty
 * list shows an empty grid.
 */
public class AdGui extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_gui);
        RecyclerView appList = (RecyclerView) findViewById(R.id.rv_ad_gui);
        appList.setLayoutManager(new GridLayoutManager(this, 3));
        MoreAppsAdapter adapter = new MoreAppsAdapter(this);
        appList.setAdapter(adapter);
        adapter.setApps(AppState.apps);
    }
}
