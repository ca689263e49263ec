/*
 * Supplies the app's own package name as the provider authority.
 */
package com.telbero.android.controller.provider;

import android.util.Log;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.controller.provider.SGContentProvider;

public class SGClientContentProvider extends SGContentProvider
{
	/**
	 * Computed once at class initialization, so the application object must already be constructed
	 * for getAppContext to return it.
	 */
	private static final String packageAuthority = getAppPackage();
	
	public static String getAppPackage()
	{
		return SGAbstractApplication.getAppContext().getPackageName();
	}
	
	@Override
	public String getAuthority()
	{
		Log.v("init", "SGClientContentProvider/getAuthority: "+packageAuthority);
		return packageAuthority;
	}	
}
