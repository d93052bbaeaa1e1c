// Stand-in for Google Analytics' EasyTracker, which can't be had here: with no analytics server to
// report to, starting and stopping an activity's tracking does nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
