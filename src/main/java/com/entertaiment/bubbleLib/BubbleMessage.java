/*
 * Static helpers that show a text or a string resource as a short Android Toast; the two
 * subclasses add nothing and use these same methods.
 */
package com.entertaiment.bubbleLib;

import android.content.Context;
import android.widget.Toast;

/** Shows a short neutral message. BubbleNotice and BubbleToast show theirs the same way. */
public class BubbleMessage {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
