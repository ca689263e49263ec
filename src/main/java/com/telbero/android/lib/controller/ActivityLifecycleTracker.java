package com.telbero.android.lib.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.telbero.android.lib.view.SGActivityAbstract;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells the activity when the whole app goes to the background and comes back, by counting the
 * started activities of the application.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * This activity is told of every transition, whichever of the app's activities actually
	 * started or stopped.
	 */
	private final SGActivityAbstract activity;
	/**
	 * Only activities seen starting are counted, so the stop of an activity that started before this
	 * tracker was registered (the launcher) does not count as leaving the app.
	 */
	private final Set<Activity> startedActivities = new HashSet<Activity>();

	public ActivityLifecycleTracker(SGActivityAbstract activity) {
		this.activity = activity;
	}

	/**
	 * The first activity started after none was running brings the app to the foreground. On the
	 * very first start the activity has no background time stored, so it sends nothing.
	 */
	@Override
	public void onActivityStarted(Activity startedActivity) {
		// This is checked before the add below. Adding first would leave the set never empty here,
		// so the foreground would never be reported.
		if (startedActivities.isEmpty()) {
			activity.onAppEnterForeground();
		}
		startedActivities.add(startedActivity);
	}

	/**
	 * The last running activity stopped puts the app in the background.
	 */
	@Override
	public void onActivityStopped(Activity stoppedActivity) {
		// When one activity opens another, the new one starts before the old one stops. The set
		// stays non-empty, so no background is reported.
		if (startedActivities.remove(stoppedActivity) && startedActivities.isEmpty()) {
			activity.onAppEnterBackground();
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
