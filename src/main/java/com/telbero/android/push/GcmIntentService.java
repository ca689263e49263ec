package com.telbero.android.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

/**
 * Class is responsible for
 * <ul>
 *     <li>receiving and reacting on push messages</li>
 *     <li>Parsing the received push messages</li>
 *     <li>Building the notification</li>
 *     <li>Configuring the Intent called when the user checks a notification</li>
 *     <li>Configuring the appearance of each notification</li>
 * </ul>
 */
public class GcmIntentService extends IntentService implements HtmlPatterns {

    /**
     * Stores the logTag used within this class. It is initialized with the simple class name
     */
    protected String logTag = this.getClass().getSimpleName();

    private static final String PUSH_CHANNEL = "push";

    private NotificationManager notificationManager;
    private boolean isTablet;

    /**
     * the constructor will be called due to the initialization. no further work it done here
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * update the flag
     */
    private void updateTabletFlag() {
        // Tablet mode needs all three: a large or larger screen layout, Honeycomb or newer, and
        // the isTabletApp resource set to true.
        if ((this.isLargeScreen()) && (isHoneycombOrNewer()) && getResources().getBoolean(R.bool.isTabletApp)) {
            isTablet = true;
        } else {
            isTablet = false;
        }
    }

    /**
     * This method is responsible for building the Notification using a NotificationManager.
     * <p/>
     * If the notificationId != null -> create the real Notification message based on the incomeData
     * #1 build the Notification message based on the incomeData
     * #2 build the Intent to check a Notification
     * #3 Add the wow factor: Style - Okay the push message doesn't deliver a bigText => Do it!
     * #4 do the small Icon trick
     * #5 push the intent into the Notification
     * #6 send the notification in the background to the Message Center
     * <p/>
     * Build the Notification using the {@link android.support.v4.app.NotificationCompat.Builder}
     * param 'context' -> Android app context
     * .setContentTitle(title) -> title of the Notification
     * .setContentText(text) -> the message text
     * .setDefaults(Notification.DEFAULT_ALL) -> default appearance of the notification
     * (vibra on, sound on, ...)
     * .setAutoCancel(true) -> auto remove the notification from the status bar
     * .setStyle(BigTextStyle) -> build the notification as big notification (dropdown)
     * .setLargeIcon(BitmapFactory.decodeResource(getResources(),
     * R.drawable.telbero_icon)) -> add an icon
     *
     * @param receivedData extras-data delivered by the requesting push-intent
     */
    private void showNotification(Bundle receivedData) {
        // The manager is fetched on every notification rather than cached at creation.
        this.notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // The "telbero" extra doubles as notification tag and identity; without it no
        // notification is shown.
        String notificationId = receivedData.getString("telbero");
        if (notificationId != null) {
            String title = receivedData.getString("title");
            String text = receivedData.getString("text");
            Bundle extras = new Bundle();
            // Only the id is forwarded to the activity, not the title or text.
            extras.putString("telbero", notificationId);

            Log.i(this.logTag, "building notification with notificationId: " + notificationId);

            //Build the Intent, should be invoked with click on Notification
            Intent notificationIntent;
            if (this.isTablet) {
                //Tablet Intent
                notificationIntent = new Intent(this, SGActivityTablet.class);
            } else {
                //Smartphone Intent
                notificationIntent = new Intent(this, SGActivitySmartphone.class);
            }
            notificationIntent.putExtras(extras);
            // CLEAR_TOP with SINGLE_TOP brings an existing activity instance forward and delivers
            // the intent to it instead of stacking a new one.
            notificationIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
            );
            // The id's hash is used as both request code and notification number, so a repeated id
            // replaces its earlier notification and PendingIntent instead of adding one; distinct
            // ids may still collide on the same hash.
            int pushNumber = notificationId.hashCode();

            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and
            // FLAG_ONE_SHOT makes it usable for a single tap. Android 12 and later want it immutable.
            PendingIntent contentIntent = PendingIntent.getActivity(this, pushNumber, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            //Build the Notification using the {@link android.support.v4.app.NotificationCompat.Builder}
            //param 'context' -> Android app context
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setDefaults(Notification.DEFAULT_ALL) //vibra, sound,
                    .setAutoCancel(true) //automatically removed
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text)) // the wow factor
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.telbero_icon));

            //Adding the Shopping cart as smalliCon depends on the OS-version
            if (isKitKatOrOlder()) {
                // KitKat and older get the full app icon as small icon.
                mBuilder.setSmallIcon(R.drawable.telbero_icon);
            } else {
                mBuilder.setSmallIcon(R.drawable.push_shopping_cart_icon);
            }

            // add content intent
            mBuilder.setContentIntent(contentIntent);

            // Android 8 and later show a notification only in a channel of the app.
            Notification notification = mBuilder.build();
            if (isSdkAtLeast(Build.VERSION_CODES.O)) {
                this.notificationManager.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL,
                        getString(R.string.pushChannelName), NotificationManager.IMPORTANCE_DEFAULT));
                notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(PUSH_CHANNEL).build();
            }

            // Issue the notification in the Message Center
            this.notificationManager.notify(notificationId, pushNumber, notification);
        } else {
            Log.w(this.logTag, "can not perform sendNotificationTest() => notificationId is null.");
        }
    }

    private boolean isScreenSizeAtLeast(int size) {
        // Only the size bits of screenLayout are compared; the size constants rise from small to
        // extra large, so at least LARGE also accepts extra large.
        return (this.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) >= size;
    }

    private boolean isLargeScreen() {
        return this.isScreenSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    private static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    private static boolean isHoneycombOrNewer() {
        return isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB);
    }

    private static boolean isKitKatOrOlder() {
        return Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(logTag, "GCMIntentService - onHandleIntent");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // check the message type of the received intent
        String messageType = gcm.getMessageType(intent);
        // Reading the bundle unparcels it first; an empty bundle skips all handling but the wake
        // lock is still released.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                Log.e(logTag, "PushMessageType : Error");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                Log.i(logTag, "PushMessageType : Deleted");
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Log.i(logTag, "It is regular message type. Send notification...");
                // The tablet flag is refreshed per message because the configuration may have
                // changed since the last one.
                this.updateTabletFlag();
                this.showNotification(extras);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
