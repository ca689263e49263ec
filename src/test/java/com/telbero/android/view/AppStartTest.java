package com.telbero.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.util.AppConfig;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * Asks the test application's package manager for the enabled setting of the given activity
     * component. The tests compare the result with COMPONENT_ENABLED_STATE_DISABLED.
     */
    private static int enabledState(Class<?> activity) {
        return RuntimeEnvironment.getApplication().getPackageManager().getComponentEnabledSetting(
                new ComponentName(RuntimeEnvironment.getApplication(), activity));
    }

    /**
     * Runs the launcher through setup and then reads the next activity intent that the shadow
     * application recorded. It returns null when no activity was started.
     */
    private static Class<?> launchedBy(Class<? extends Activity> launcher) {
        Robolectric.buildActivity(launcher).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only an exact match with the tablet class name maps to SGActivityTablet. Any other
        // started component, not just the smartphone activity, is reported as
        // SGActivitySmartphone.
        return next == null ? null : next.getComponent().getClassName().equals(SGActivityTablet.class.getName())
                ? SGActivityTablet.class : SGActivitySmartphone.class;
    }

    @Test
    public void phoneScreenOpensTheSmartphoneActivityAndDisablesTheTabletOne() {
        // This test has no qualifiers, so it runs on Robolectric's default screen, which the
        // startup page is expected to treat as a phone.
        assertEquals(SGActivitySmartphone.class, launchedBy(SGStartupPage.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(SGActivityTablet.class));
    }

    /**
     * The large qualifier gives a large screen size, which should send the startup page to the
     * tablet activity instead.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenOpensTheTabletActivityAndDisablesTheSmartphoneOne() {
        assertEquals(SGActivityTablet.class, launchedBy(SGStartupPage.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, enabledState(SGActivitySmartphone.class));
    }

    @Test
    public void appStartReachesTheBackendAndItsReplyShowsTheFirstPage() throws Exception {
        Activity activity = app.launch(PageCommands.STAND_IN_REPLIES);

        // Waits up to 10000 ms for the backend to receive appStart. A timeout gives null, which
        // the next assertion reports.
        Map<String, Object> appStart = app.backend.awaitCommand("appStart", 10000);
        assertNotNull("appStart sent", appStart);
        assertEquals("local-server-api-key", appStart.get("apiKey"));
        assertEquals("app12815", appStart.get("appIdentifier"));
        assertEquals("12815", appStart.get("codeBase"));
        assertEquals("1.0", appStart.get("appVersion"));
        Map<?, ?> device = (Map<?, ?>) appStart.get("device");
        // For these device keys the test checks only that each is present; type is the one device
        // value compared below.
        for (String key : new String[] {"model", "type", "locale", "advertisingId", "screen", "os", "cameras"}) {
            assertTrue("device." + key, device.containsKey(key));
        }
        assertEquals("phone", device.get("type"));
        // The device id is not a field of appStart itself; it is read as "did" from the vars of
        // the first message the backend received.
        assertEquals(AppStart.DEVICE_ID, ((Map<?, ?>) app.backend.getReceivedMessages().get(0).get("vars")).get("did"));

        // Uses a one-element array so the polling lambda can store the view it finds, since a
        // lambda can only capture effectively final locals.
        SGWebView[] content = new SGWebView[1];
        // The content view is looked up again on every poll, because it may not exist yet when
        // polling starts.
        assertTrue("first page loaded", AppStart.runUntil(() -> {
            content[0] = PageCommands.find(activity.findViewById(com.telbero.android.app12815.R.id.flMainContentSmartphone), SGWebView.class);
            return content[0] != null && app.url("home.html").equals(shadowOf(content[0]).getLastLoadedUrl());
        }, 10000));
        assertTrue("splash hidden", AppStart.runUntil(() -> PageCommands.splash(activity) == null, 5000));
    }

    @Test
    public void debugServerDialogConnectsToTheTypedServerAndRemembersItWhenSaved() throws Exception {
        // Port 8766 matches the URL typed into the dialog below, so the appStart that follows the
        // dialog reaches this backend.
        app.backend = new BackendStandIn(8766, PageCommands.STAND_IN_REPLIES);
        // With debug enabled, launching shows the server dialog before the app starts.
        AppConfig.setDebugEnabled(true); // a debug build
        Activity activity = AppStart.launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("server dialog shown", dialog);
        ((EditText) dialog.findViewById(IdResources.etApiServerUrl)).setText("http://127.0.0.1:8766/app/");
        ((EditText) dialog.findViewById(IdResources.etAppIdentifier)).setText("debugApp");
        ((EditText) dialog.findViewById(IdResources.etNsLoggerPort)).setText("99999999999"); // too long for a port
        // Ticking save keeps the typed settings, which the relaunch at the end of the test depends
        // on.
        dialog.findViewById(IdResources.cbSaveConfig).performClick();
        dialog.findViewById(IdResources.btnConfirmInput).performClick();

        Map<String, Object> appStart = app.backend.awaitCommand("appStart", 10000);
        assertNotNull("appStart sent to the typed server", appStart);
        assertEquals("debugApp", appStart.get("appIdentifier"));

        // Finishes the first activity and launches again; saved settings should apply with no new
        // dialog.
        activity.finish();
        AppStart.launch();
        // getLatestDialog still returns the old dialog when none was shown, so the check compares
        // identity with the first dialog.
        assertNull("saved settings skip the dialog", latestShownDialogAfter(dialog));
        assertEquals("http://127.0.0.1:8766/app/", AppConfig.getApiUrl());
    }

    /**
     * Returns the most recently shown dialog only if it is a different object from previous;
     * otherwise it returns null.
     */
    private static Dialog latestShownDialogAfter(Dialog previous) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest == previous ? null : latest;
    }

    @Test
    public void cancellingTheDebugServerDialogLeavesTheScreen() {
        AppConfig.setDebugEnabled(true);
        Activity activity = AppStart.launch();
        // Cancelling the dialog should finish the launched activity rather than start the app.
        ShadowDialog.getLatestDialog().findViewById(IdResources.btnCancelInput).performClick();
        assertTrue(activity.isFinishing());
    }
}
