/*
 * Picks the launch activity for the device. The tablet activity is chosen only when the screen
 * size class is large or above, the SDK is 11 or later and the isTabletApp resource is true; every
 * other case opens the smartphone activity. The unused activity's component is disabled in the
 * package manager, and the startup page finishes right after starting the chosen one.
 */
package com.telbero.android.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.telbero.android.app12815.R;

/**
 * Disables either the smartphone or the tablet activity, based on the device and on whether the app supports tablets, then opens the other one.
 */
public class SGStartupPage extends Activity {

    private void disableActivity(Context context, Class<? extends Activity> theClass) {
        if (context != null && theClass != null) {
            ComponentName componentName = new ComponentName(context, theClass);
            // The disabled state is kept by the package manager beyond this activity, and
            // DONT_KILL_APP keeps the running process alive while it is applied.
            context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
    }

    private static boolean isSdkAtLeast(int input) {
        return Build.VERSION.SDK_INT >= input;
    }

    private boolean isScreenSizeAtLeast(int input) {
        // The mask isolates the size class, and >= relies on the size constants rising from small
        // to xlarge, so xlarge also counts as large.
        return (this.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= input;
    }

    private static boolean isHoneycombOrLater() {
        return isSdkAtLeast(11);
    }

    private boolean isLargeScreen() {
        return isScreenSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    public void launchTabletActivity() {
        disableActivity(SGStartupPage.this, SGActivitySmartphone.class);
        startActivityAndFinish(new Intent(this.getBaseContext(), SGActivityTablet.class), null);
    }

    protected void startActivityAndFinish(final Intent intent, final Bundle extras) {
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }

            // finish() right after the start removes the startup page from the back stack, so Back
            // from the chosen activity does not return here.
            startActivityForResult(intent, 0);
            finish();
        }
    }

    public void launchSmartphoneActivity() {
        disableActivity(SGStartupPage.this, SGActivityTablet.class);
        startActivityAndFinish(new Intent(this.getBaseContext(), SGActivitySmartphone.class), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isLargeScreen() && isHoneycombOrLater() && getResources().getBoolean(com.telbero.android.app12815.R.bool.isTabletApp)) {
            launchTabletActivity();
        } else {
            launchSmartphoneActivity();
        }
    }
}
