/*
 * Sets up the tablet screen. It inflates the tablet layout, binds the view fields inherited from
 * the base activity to the tablet view ids, registers the interjection overlay, then checks the
 * intent for a push notification and a deep link. In debug builds it either shows the server
 * config dialog, whose confirm calls initAppInfo, or applies the stored server url and app
 * identifier and calls initAppInfo directly. Release builds call initAppInfo at once.
 */
package com.telbero.android.view;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.controller.listener.MarkerListener;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.view.custom.container.SGSplashScreenContainer;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;
import com.telbero.android.lib.view.custom.layer.SGInterjectionOverlay;

public class SGActivityTablet 
    extends SGActivityMain 
    implements MarkerListener {

 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tablet_main_layout);

        // create views for this screen type 
        frameLayoutForMainContent = (FrameLayout) findViewById(R.id.flMainContentTablet);
        frameLayoutForNavigationBar = (FrameLayout) findViewById(R.id.flNavigationBarTablet);
        frameLayoutForMenuBar = (FrameLayout) findViewById(R.id.flMenuBarTablet);
        frameLayoutForScanner = (FrameLayout) findViewById(R.id.flScannerTablet);
        layoutForMainContentAndNavigationBar = (ViewGroup) findViewById(R.id.navigationBarAndContentContainerTablet);
        splashScreenContainer = (SGSplashScreenContainer) findViewById(R.id.sgSplashScreenContainerTablet);
        interjectionOverlay = (SGInterjectionOverlay) findViewById(R.id.sgPushOverlayContainerTablet);
        
        super.registerInterjectionOverlay();
        
        // Runs on every create, including recreation: an already opened push id is skipped by the
        // static check, but a deep link URI still in the intent is handled again.
        checkPushMessage();
        checkDeepLink();
        
        if (AppConfig.getDebugEnabled()) {

            boolean showServerConfig = true;
            int value = ControllerRegistry.getSharedPrefsCache().getInt(
                    "show_server_config_dialog", 1);

            // A missing key falls back to 1 and shows the dialog; any other stored value, such as
            // 0, skips it.
            if (value == 1) {
                showServerConfig = true;
            } else {
                showServerConfig = false;
            }

            // On recreation savedInstanceState is non-null, so the else branch applies the stored
            // values, with "" for a missing key, and calls initAppInfo.
            if (showServerConfig && savedInstanceState == null) {
                ServerConfigDialog serverConfigDialog = new ServerConfigDialog();
                serverConfigDialog.show(getSupportFragmentManager(),
                        "SGServerConfigDialog");
            } else {
                // apply the stored server url.
                ServerConfigDialog.applyServerUrl(this,
                        ControllerRegistry.getSharedPrefsCache().getString(
                                "sg_api_server_url", ""));
                ServerConfigDialog.applyAppIdentifier(ControllerRegistry
                        .getSharedPrefsCache().getString("sg_app_identifier",
                                ""));

                // clear caches and pass the app version to the request controller
                initAppInfo();
            }
        } else {
            // clear caches and pass the app version to the request controller
            initAppInfo();
        }
    }
}
