/*
 * Holds a process-wide app list and a progress flag in static fields.
 */
package com.selnolor.entertaiment.ui;

import java.util.ArrayList;

import unnamed.AppItem;

public class AppState {

    public static ArrayList<AppItem> apps = new ArrayList<>();
    public static boolean inProgress = false;

}
