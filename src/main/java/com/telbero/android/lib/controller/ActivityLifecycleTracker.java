package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telbero.android.lib.view.SGActivityAbstract;

/**
 * Tells the activity when the whole app goes to the background and comes back, by counting the
 * started activities of the application.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private final SGActivityAbstract activity;
	private int startedActivities = 0;

	public ActivityLifecycleTracker(SGActivityAbstract activity) {
		this.activity = activity;
	}

	/**
	 * The first activity started after none was running brings the app to the foreground. On the
	 * very first start the activity has no background time stored, so it sends nothing.
	 */
	@Override
	public void onActivityStarted(Activity startedActivity) {
		if (startedActivities == 0) {
			activity.onAppEnterForeground();
		}
		startedActivities++;
	}

	/**
	 * The last running activity stopped puts the app in the background.
	 */
	@Override
	public void onActivityStopped(Activity stoppedActivity) {
		if (startedActivities > 0) {
			startedActivities--;
			if (startedActivities == 0) {
				activity.onAppEnterBackground();
			}
		}
	}

	@Override
	public void onActivityCreated(Activity createdActivity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity resumedActivity) {
	}

	@Override
	public void onActivityPaused(Activity pausedActivity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity savedActivity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity destroyedActivity) {
	}
}
