package com.telbero.android.view;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.lib.controller.deeplink.DeepLinkHandler;
import com.telbero.android.lib.controller.push.PushNotificationHandler;
import com.telbero.android.lib.core.cache.WebCacheDatabase;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialog;
import com.telbero.android.lib.view.custom.dialog.ServerConfigDialogListener;

public class SGActivityMain extends SGActivityAbstract implements
        ServerConfigDialogListener {

    /**
     * Static, so it outlives this activity instance: an id already opened by an earlier instance
     * in the same process is not opened again.
     */
    private static String lastNotificationId;

    /**
     * Opens the push notification passed in the intent extras, once per notification id.
     * Returns true if a notification was opened.
     */
    protected boolean checkPushMessage() {
        // Set only when a notification is handed on; stays false for missing extras, a missing
        // "telbero" entry, or an id equal to the last one.
        boolean notificationOpened = false;

        /* check if is opened by push notifications */
        final Intent intent = this.getIntent();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            /* check if push notification bundle contains telbero */
            String notificationId = bundle.getString("telbero");
            if (notificationId != null) {

                /* open a notification only ONE time */
                if (lastNotificationId == null
                        || !notificationId.equals(lastNotificationId)) {

                    /* show toast message for debugging */
                    if (AppConfig.getDebugEnabled()) {
                        Toast.makeText(this,
                                "checkPushMessage => open push notification with notificationId: " + notificationId,
                                Toast.LENGTH_LONG).show();
                    }

                    Log.d(tag, "checkPushMessage => open push notification with notificationId: " + notificationId);
                    // Recorded before the handler runs, so if the handler throws, the same id
                    // still counts as opened on the next call.
                    lastNotificationId = notificationId;
                    openPushNotification(notificationId);
                    notificationOpened = true;
                } else {
                    /* message was already opened */
                    Log.i(tag, "checkPushMessage => notification with id: " + notificationId + " was already opened.");
                }
            } else {
                Log.w(tag, "checkPushMessage => no notification found with id: " + notificationId);
            }
        } else {
            Log.i(tag, "checkPushMessage => no notification found.");
        }

        return notificationOpened;
    }

    /**
     * Hands the intent's data URI to the deep link handler from
     * ControllerRegistry.getDeepLinkHandler(). An intent without data does nothing.
     */
    protected void checkDeepLink() {

        final Intent intent = getIntent();
        if (intent != null) {
            final Uri uri = intent.getData();
            if (uri != null) {
                DeepLinkHandler deepLinkHandler = ControllerRegistry.getDeepLinkHandler();
                deepLinkHandler.setActivity(this);
                deepLinkHandler.handleDeepLink(uri);
            }
        }
    }

    /**
     * Clears the web and image caches, then hands the app version to the request controller, which
     * starts the app: it fetches the advertising id and sends appStart. The version stays null if
     * the package lookup fails.
     */
    protected void initAppInfo() {
        String versionNumber = null;

        /* clean web cache entries */
        WebCacheDatabase.clearDatabase();

        /* clean image cache entries */
        ControllerRegistry.getImageController().clear();

        /* get current version number */
        try {
            PackageInfo packageInfo = getPackageManager()
                    .getPackageInfo(
                            getPackageName(), 0
                    );
            versionNumber = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        /* set up request controller */
        if (requestController == null) {
            requestController = ControllerRegistry.getRequestController();
            requestController.setActivity(this);
        }
        // Skips the app start if the registry returned null.
        if (requestController != null) {
            requestController.sendAppStart(versionNumber);
        }
    }

    @Override
    public void onConfirm(ServerConfigDialog dialog) {
        // Confirming the server dialog runs the cache clearing and version setup that onCreate
        // skips while the dialog is shown.
        initAppInfo();
    }

    @Override
    public void onCancel(ServerConfigDialog dialog) {
        // Cancelling the dialog is treated like leaving the screen.
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(tag, "call onNewIntent with intent: " + intent);

        super.onNewIntent(intent);
        // Must come before the init calls, which read getIntent(); without it they would see the
        // intent the activity was first started with.
        setIntent(intent);

        checkPushMessage();
        checkDeepLink();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Passes the id of a newly opened push notification to the push notification handler.
     *
     * @param notificationId id of the opened notification
     */
    public void openPushNotification(String notificationId) {

        PushNotificationHandler pushHandler = ControllerRegistry
                .getPushNotificationHandler();
        pushHandler.setActivity(this);
        pushHandler.handlePushNotification(notificationId);
    }
}
