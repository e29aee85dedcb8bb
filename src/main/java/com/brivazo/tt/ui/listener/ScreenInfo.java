/*
 * Fills its own DisplayMetrics once, in the constructor, from the activity's default display;
 * getHeight returns that stored value and never refreshes it.
 */
package com.brivazo.tt.ui.listener;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The size of the activity's screen in pixels.
 */
public class ScreenInfo {
	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
