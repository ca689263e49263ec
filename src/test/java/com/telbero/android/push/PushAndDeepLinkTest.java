package com.telbero.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.start.AppStart;
import com.telbero.android.view.SGActivitySmartphone;
import com.telbero.android.view.SGActivityTablet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Tests start the backend themselves with startBackend or through app.launch, then build the
 * activity with create and resume.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndDeepLinkTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * The test's application, through which broadcasts, started services, notifications and the
     * package manager are read.
     */
    private final Application application = RuntimeEnvironment.getApplication();

    /** Answers openPushNotification with a page to open and the finish, both for the id sent. */
    private static final String OPEN_REPLIES = "{'appStart':[{'c':'hideSplashScreen','p':{}}],"
            + "'openPushNotification':[{'c':'pushNotificationResponse','p':{'notificationId':'${p.notificationId}',"
            + "'cmds':[{'c':'openPage','p':{'src':'${base}${p.notificationId}.html','targetTab':'main'}}]}},"
            + "{'c':'pushNotificationResponseFinished','p':{'notificationId':'${p.notificationId}'}}]}";

    /** The commands of the message that carried appStart. */
    private List<?> appStartMessage() {
        // Scans the received messages in order and returns the command list of the first one whose
        // first command is appStart, or null. Every message is expected to have a non-empty cmds
        // list.
        for (Map<String, Object> message : app.backend.getReceivedMessages()) {
            List<?> cmds = (List<?>) message.get("cmds");
            if ("appStart".equals(((Map<?, ?>) cmds.get(0)).get("c"))) {
                return cmds;
            }
        }
        return null;
    }

    /** Delivers a message as the push service does and lets the receiver and the service handle it. */
    private void deliver(Intent message) {
        // The RECEIVE action with the app's package as category is what the receiver's filter
        // matches. Idling runs the receiver.
        application.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(application.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the service instead of handling the message itself, so the service
        // comes from the started-services record.
        Intent started = shadowOf(application).getNextStartedService();
        assertNotNull("the receiver starts the service", started);
        assertNotNull("the service is declared", application.getPackageManager().resolveService(started, 0));
        // The service is created and its onHandleIntent is called on this thread, so the
        // notification is posted before deliver returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    /**
     * The message id goes under the "telbero" extra, and title and text are built from it: "m1"
     * gives "Sale m1" and "Half price m1".
     */
    private static Intent pushMessage(String id) {
        return new Intent().putExtra("telbero", id).putExtra("title", "Sale " + id).putExtra("text", "Half price " + id);
    }

    private List<Notification> notifications() {
        return shadowOf(application.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /**
     * Creates the activity as Android starts it for this intent, on a device that has its id. The
     * rest of its start follows in resume, so a test sees the screen before the backend answers.
     */
    private ActivityController<SGActivitySmartphone> create(Intent intent) {
        // The device id is set before onCreate, so the start reads it.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, AppStart.DEVICE_ID);
        return Robolectric.buildActivity(SGActivitySmartphone.class, intent).create();
    }

    private static Activity resume(ActivityController<SGActivitySmartphone> created) {
        // The remaining lifecycle steps up to a visible activity; appStart is sent only after
        // these.
        return created.start().postCreate(null).resume().visible().get();
    }

    private Intent notificationIntent(String id) {
        // The intent a notification opens: the message id plus CLEAR_TOP and SINGLE_TOP. In a
        // running app, newIntent delivers it to the existing activity.
        return new Intent(application, SGActivitySmartphone.class).putExtra("telbero", id)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private String mainPageUrl(Activity activity) {
        // Null until a web view is in the main content.
        WebView web = PageCommands.find(activity.findViewById(R.id.flMainContentSmartphone), WebView.class);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The backend's answer opens its page in the main content, and its finish hides the overlay. */
    private void answerShows(Activity activity, View overlay, String page) {
        assertTrue("the answer's page opens", AppStart.runUntil(
                () -> app.url(page).equals(mainPageUrl(activity)), 10000));
        assertTrue("overlay hidden", AppStart.runUntil(() -> overlay.getVisibility() == View.GONE, 5000));
    }

    // registration

    @Test
    public void tokenRequestRegistersUnderTheSenderIdSettingSendsTheTokenAndCachesIt() throws Exception {
        // The appStart reply asks for the push token.
        app.launch(app.replies("{'appStart':[{'c':'getPushNotificationToken','p':{}}]}"));
        assertTrue("setPushToken sent", AppStart.runUntil(() -> app.sent("setPushToken").size() == 1, 10000));
        // The expected token is whatever registering under the configured sender id returns.
        String token = GoogleCloudMessaging.getInstance(application).register(application.getString(R.string.gcmSenderId));
        assertEquals(token, app.sent("setPushToken").get(0).get("pushToken"));
        // The token is stored in the cache store as pushMessageDeviceToken in pushTokenContext.
        assertEquals("token cached", token, ControllerRegistry.getCacheStore()
                .getVariable("pushMessageDeviceToken", "pushTokenContext").value);
    }

    @Test
    public void aCachedTokenIsSentWithoutRegisteringAgain() throws Exception {
        // Seeds the cache variable that the previous test finds written after registering.
        ControllerRegistry.getCacheStore().putVariable(
                new CacheEntry("token-of-an-earlier-run", "pushTokenContext", "pushMessageDeviceToken"));
        app.launch(app.replies("{'appStart':[{'c':'getPushNotificationToken','p':{}}]}"));
        assertTrue("setPushToken sent", AppStart.runUntil(() -> app.sent("setPushToken").size() == 1, 10000));
        assertEquals("token-of-an-earlier-run", app.sent("setPushToken").get(0).get("pushToken"));
    }

    // a push message becomes a notification

    @Test
    public void aPushMessagePostsOneNotificationThatOpensTheActivityWithTheMessageId() {
        deliver(pushMessage("m1"));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Sale m1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price m1", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the notification's PendingIntent is the one the notification
        // opens.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SGActivitySmartphone.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("telbero"));
        assertTrue("immutable, as Android 12 and later require", shadowOf(notification.contentIntent).isImmutable());
        assertNotNull("in a channel of the app, as Android 8 and later require",
                application.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));
    }

    @Test
    public void theManifestGuardsTheReceiverAndAsksForThePermissionsPushNeeds() throws Exception {
        PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
        // The first declared receiver accepts broadcasts only from senders holding the push SEND
        // permission.
        assertEquals("com.google.android.c2dm.permission.SEND", info.receivers[0].permission);
        assertTrue(Arrays.asList(info.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.WAKE_LOCK,
                Manifest.permission.POST_NOTIFICATIONS, "com.google.android.c2dm.permission.RECEIVE",
                application.getPackageName() + ".permission.C2D_MESSAGE")));
        // The app's C2D_MESSAGE permission has signature protection.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, application.getPackageManager()
                .getPermissionInfo(application.getPackageName() + ".permission.C2D_MESSAGE", 0).getProtection());
    }

    @Test
    public void onlyARegularMessageWithAnIdPostsANotificationAndARepeatedIdReplacesIt() {
        // Deleted and send-error message types post nothing, and neither does a regular message
        // without an id.
        deliver(pushMessage("m1").putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_DELETED));
        deliver(pushMessage("m1").putExtra("message_type", GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR));
        Intent withoutId = pushMessage("m1");
        withoutId.removeExtra("telbero");
        deliver(withoutId);
        assertEquals(0, notifications().size());
        deliver(pushMessage("m1"));
        // A second message with the same id replaces the first notification instead of adding one.
        deliver(pushMessage("m1"));
        assertEquals(1, notifications().size());
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletTheNotificationOpensTheTabletActivity() {
        deliver(pushMessage("m1"));
        Intent open = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SGActivityTablet.class.getName(), open.getComponent().getClassName());
    }

    // opening a notification

    @Test
    public void openingAMessageOnAColdStartGoesWithAppStartRunsTheAnswerAndHidesTheOverlay() throws Exception {
        // Starts only the backend, so the activity can be created by hand with the notification's
        // intent.
        app.startBackend(app.replies(OPEN_REPLIES));
        ActivityController<SGActivitySmartphone> created = create(notificationIntent("m1"));
        View overlay = created.get().findViewById(R.id.sgPushOverlayContainerSmartphone);
        // The overlay is already visible after onCreate, before resume.
        assertEquals("overlay shown", View.VISIBLE, overlay.getVisibility());
        Activity activity = resume(created);

        assertNotNull("appStart sent", app.backend.awaitCommand("appStart", 10000));
        // openPushNotification is the second command in the same message as appStart.
        assertEquals("openPushNotification", ((Map<?, ?>) appStartMessage().get(1)).get("c"));
        assertEquals("m1", app.sent("openPushNotification").get(0).get("notificationId"));
        answerShows(activity, overlay, "m1.html");
    }

    @Test
    public void openingMessagesInTheRunningAppSendsEachIdOnceAndAtOnce() throws Exception {
        app.startBackend(app.replies(OPEN_REPLIES));
        // Started without an intent, as from the launcher.
        ActivityController<SGActivitySmartphone> controller = create(null);
        resume(controller);
        Activity activity = controller.get();
        assertNotNull("appStart sent", app.backend.awaitCommand("appStart", 10000));
        View overlay = activity.findViewById(R.id.sgPushOverlayContainerSmartphone);

        // The overlay shows as soon as the new intent arrives.
        controller.newIntent(notificationIntent("m2"));
        assertEquals("overlay shown", View.VISIBLE, overlay.getVisibility());
        answerShows(activity, overlay, "m2.html");

        // m2 again and then m3: only m3 is sent, so after the extra 500 ms exactly two requests
        // exist.
        controller.newIntent(notificationIntent("m2"));
        controller.newIntent(notificationIntent("m3"));
        assertTrue(AppStart.runUntil(() -> app.sent("openPushNotification").size() == 2, 10000));
        PageCommands.idle(500);
        assertEquals("m2", app.sent("openPushNotification").get(0).get("notificationId"));
        assertEquals("m3", app.sent("openPushNotification").get(1).get("notificationId"));
        assertEquals(2, app.sent("openPushNotification").size());
    }

    // deep links

    private static final String LINK = "app12815://offers/42";

    /** Answers the first deep link with a page to open and its finish. */
    private static final String LINK_REPLIES = "{'appStart':[{'c':'hideSplashScreen','p':{}}],"
            + "'openDeepLink':[{'c':'deepLinkResponse','p':{'linkSerial':1,"
            + "'cmds':[{'c':'openPage','p':{'src':'${base}offers.html','targetTab':'main'}}]}},"
            + "{'c':'deepLinkResponseFinished','p':{'linkSerial':1}}]}";

    /** A link opened from outside, as Android delivers it to the activity its manifest names. */
    private Intent viewIntent(String link) {
        // A browsable VIEW intent is resolved the way Android resolves one, through the manifest's
        // filters.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = application.getPackageManager().resolveActivity(view, 0);
        assertNotNull("an activity takes the link", target);
        assertEquals(SGActivitySmartphone.class.getName(), target.activityInfo.name);
        // Makes the intent explicit for the activity that resolved it.
        return view.setClassName(application, target.activityInfo.name);
    }

    @Test
    public void aDeepLinkOnAColdStartGoesWithAppStartRunsTheAnswerAndEnds() throws Exception {
        app.startBackend(app.replies(LINK_REPLIES));
        ActivityController<SGActivitySmartphone> created = create(viewIntent(LINK));
        View overlay = created.get().findViewById(R.id.sgPushOverlayContainerSmartphone);
        assertEquals("overlay shown", View.VISIBLE, overlay.getVisibility());
        Activity activity = resume(created);

        assertNotNull("appStart sent", app.backend.awaitCommand("appStart", 10000));
        // openDeepLink goes second in the appStart message, with the link itself as linkId.
        Map<?, ?> open = (Map<?, ?>) appStartMessage().get(1);
        assertEquals("openDeepLink", open.get("c"));
        assertEquals(LINK, ((Map<?, ?>) open.get("p")).get("linkId"));
        answerShows(activity, overlay, "offers.html");
    }

    @Test
    public void aDeepLinkInTheRunningAppGoesAtOnceRunsTheAnswerAndEnds() throws Exception {
        app.startBackend(app.replies(LINK_REPLIES));
        ActivityController<SGActivitySmartphone> controller = create(null);
        Activity activity = resume(controller);
        assertNotNull("appStart sent", app.backend.awaitCommand("appStart", 10000));
        View overlay = activity.findViewById(R.id.sgPushOverlayContainerSmartphone);

        controller.newIntent(viewIntent(LINK));
        assertEquals("overlay shown", View.VISIBLE, overlay.getVisibility());
        assertTrue("openDeepLink sent", AppStart.runUntil(() -> app.sent("openDeepLink").size() == 1, 10000));
        assertEquals(LINK, app.sent("openDeepLink").get(0).get("linkId"));
        answerShows(activity, overlay, "offers.html");
    }

    @Test
    public void theFinishOfAnOlderLinkLeavesTheOverlayUpForTheNewerOne() throws Exception {
        // An empty reply map, so the first link gets no answer.
        app.startBackend(app.replies("{}"));
        ActivityController<SGActivitySmartphone> controller = create(null);
        Activity activity = resume(controller);
        assertNotNull("appStart sent", app.backend.awaitCommand("appStart", 10000));
        controller.newIntent(viewIntent(LINK));
        assertTrue(AppStart.runUntil(() -> app.sent("openDeepLink").size() == 1, 10000));

        // From here on, requests get LINK_REPLIES, which answer linkSerial 1, the older link.
        app.replies(LINK_REPLIES);
        // The second link's request is answered with the first link's page and finish.
        controller.newIntent(viewIntent(LINK + "?again"));
        assertTrue("the older link's answer runs", AppStart.runUntil(
                () -> app.url("offers.html").equals(mainPageUrl(activity)), 10000));
        PageCommands.idle(500);
        // The second link is sent with serial 2, which reads back as a double.
        assertEquals(2.0, app.sent("openDeepLink").get(1).get("linkSerial"));
        // The finish named serial 1, so the overlay stays up for the newer link.
        assertEquals("overlay still shown", View.VISIBLE,
                activity.findViewById(R.id.sgPushOverlayContainerSmartphone).getVisibility());
    }
}
