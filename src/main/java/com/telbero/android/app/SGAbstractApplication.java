/*
 * Application base that exposes itself as a static context and fills the ControllerRegistry on
 * creation.
 */
package com.telbero.android.app;

import android.app.Application;
import android.content.Context;

public abstract class SGAbstractApplication extends Application {

	private ControllerRegistry controllers;

	private static SGAbstractApplication instance;

	/**
	 * Set here rather than in onCreate, so getAppContext already works before onCreate runs.
	 */
	public SGAbstractApplication() {
		instance = this;
	}

	public static Context getAppContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// initialize controllers
		controllers = new ControllerRegistry();
		controllers.initialize(this);
	}

}
