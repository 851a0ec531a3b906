/*
 * Shows a long custom toast on the UI thread, with text from a string resource or a plain string,
 * placed on the left or right. The chosen layout resource also serves as the side flag: LEFT_ANIM
 * picks the left icon, bottom-left gravity and the leftward hand animation. Any other layout gets
 * the right icon, and RIGHT_ANIM gets bottom-right gravity and the rightward animation. The
 * showRandom methods pick a side with equal odds and center the text. Any exception while building
 * or showing the toast is caught and printed, and then no toast appears.
 */
package com.selnolor.entertaiment.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

import unnamed.R;

public class ToastHelper {
	
	/**
	 * Layout ids used both to inflate the toast and as the side flag.
	 */
	public final static int LEFT_ANIM = R.layout.mt_left;
	public final static int RIGHT_ANIM = R.layout.mt_right;

    /**
     * Sets the toast's gravity to the matching bottom corner and loads the hand animation. A flag
     * equal to neither constant returns null and leaves the gravity unchanged.
     */
    @SuppressLint("RtlHardcoded")
	public static Animation getToastAnimation(final Activity activity,
			final Toast customtoast, final int flag) {
		Animation an = null;
		if (flag == LEFT_ANIM) {
			an = AnimationUtils.loadAnimation(activity, R.anim.hander_to_left);
			customtoast.setGravity(Gravity.LEFT | Gravity.BOTTOM, 0, 0);
		}
		if (flag == RIGHT_ANIM) {
			customtoast.setGravity(Gravity.RIGHT | Gravity.BOTTOM, 0, 0);
			an = AnimationUtils.loadAnimation(activity, R.anim.hander_to_right);
		}
		return an;
	}

	public static void showToastRes(final Activity activity, final int txtres,
			final int layoutRes, final int gravity) {
		activity.runOnUiThread(new Runnable() {

			public final void run() {
				try {
					final LayoutInflater inflater = activity.getLayoutInflater();
					final View layout = inflater.inflate(layoutRes,
							(ViewGroup) activity.findViewById(R.id.toast_main));
					final TextView text = (TextView) layout
							.findViewById(R.id.message_show);
					final ImageView image = (ImageView) layout
							.findViewById(R.id.main_bo);
					final ImageView handView = (ImageView) layout
							.findViewById(R.id.iv_hand);

					text.setText(activity.getString(txtres));
					text.setGravity(gravity);
					if (layoutRes == LEFT_ANIM) {
						setLeftIcon(image);
					} else {
						setRightIcon(image);
					}

					final Toast customtoast = new Toast(activity);
					customtoast.setView(layout);
					customtoast.setDuration(Toast.LENGTH_LONG);

					// Corner gravity and the animation are applied only when the hand view is not
					// GONE; otherwise the toast keeps its default position.
					if (handView.getVisibility() != View.GONE) {
						handView.startAnimation(getToastAnimation(activity,
								customtoast, layoutRes));
					}
					customtoast.show();
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		});
	}

	public static void showToastText(final Activity activity,
			final String txtStr, final int layoutRes, final int gravity) {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				try {
					final LayoutInflater inflater = activity.getLayoutInflater();
					final View layout = inflater.inflate(layoutRes,
							(ViewGroup) activity.findViewById(R.id.toast_main));

					final TextView text = (TextView) layout
							.findViewById(R.id.message_show);
					final ImageView image = (ImageView) layout
							.findViewById(R.id.main_bo);
					final ImageView handView = (ImageView) layout
							.findViewById(R.id.iv_hand);

					// Same steps as showToastRes, except the text is used as given rather than
					// looked up.
					text.setText(txtStr);
					text.setGravity(gravity);
					
					if (layoutRes == LEFT_ANIM) {
						setLeftIcon(image);
					} else {
						setRightIcon(image);
					}

					final Toast customtoast = new Toast(activity);
					customtoast.setView(layout);
					customtoast.setDuration(Toast.LENGTH_LONG);
					
					if (handView.getVisibility() != View.GONE) {
						handView.startAnimation(getToastAnimation(activity,
								customtoast, layoutRes));
					}
					customtoast.show();
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		});
	}
	
	private static void setLeftIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.t_left);
	}
	
	private static void setRightIcon(ImageView imageView) {
		imageView.setImageResource(R.drawable.t_right);
	}
	
	public static void showRandomRes(final Activity activity, final int txtres) {
		// nextInt(2) returns 0 or 1, so each side has a one-in-two chance; for example, 0 gives
		// the left layout and the left icon.
		switch (new Random().nextInt(2)) {
		case 0:
			showToastRes(activity, txtres, LEFT_ANIM, Gravity.CENTER);
			break;
		default:
			showToastRes(activity, txtres, RIGHT_ANIM, Gravity.CENTER);
			break;
		}
	}
	
	public static void showRandomText(final Activity activity, final String txtStr) {
		// Same coin flip as showRandomRes, for a plain string.
		switch (new Random().nextInt(2)) {
		case 0:
			showToastText(activity, txtStr, LEFT_ANIM, Gravity.CENTER);
			break;
		default:
			showToastText(activity, txtStr, RIGHT_ANIM, Gravity.CENTER);
			break;
		}
	}

}
