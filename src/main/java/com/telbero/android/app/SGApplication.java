/*
 * Reads build-time resources and package info into AppConfig before the base class builds the
 * shared controllers.
 */
package com.telbero.android.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.telbero.android.app12815.R;
import com.telbero.android.controller.provider.SGClientContentProvider;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.util.DeviceInfo;

public class SGApplication extends SGAbstractApplication {

    private void initLibrary() {

        // The mask keeps only the screen-size bits, and >= LARGE admits both large and xlarge
        // screens; a normal-size phone fails this test, so isTabletApp is false whatever the
        // isTabletApp resource says.
        int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        boolean isLargeScreen = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
        boolean isTabletApp = isLargeScreen && DeviceInfo.isHoneycombOrLater()
                && getResources().getBoolean(R.bool.isTabletApp);

        boolean isDebug = getResources().getBoolean(R.bool.debug);

        String codeBase = getResources().getString(R.string.codeBase);
        String serverApiKey = getResources().getString(R.string.serverApiKey);
        String appIdentifier = getResources().getString(R.string.appIdentifier);
        String apiUrl = getResources().getString(R.string.apiUrl);
        // An empty or missing apiUrl resource falls back to the built-in default address.
        if(TextUtils.isEmpty(apiUrl)){
            apiUrl =  "https://rapid.backend.example/";
        }

        // Stays null if the package lookup fails, and AppConfig then receives that null.
        String appVersion = null;
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(SGAbstractApplication.getAppContext().getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        AppConfig.configure(serverApiKey, SGClientContentProvider.getAppPackage(), codeBase, isDebug, isTabletApp, appIdentifier, apiUrl, appVersion);
    }

    @Override
    public void onCreate() {

        // Runs before super.onCreate, so AppConfig is configured before
        // ControllerRegistry.initialize creates the controllers.
        initLibrary();

        super.onCreate();

    }

}
