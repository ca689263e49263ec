/*
 * Checks the permission path in two ways. A tel: link in the page must ask for CALL_PHONE and dial
 * only after a grant. PermissionManager.checkPermission callbacks must receive their request code
 * and a granted flag. The app is started fresh before each test. Permission answers are fed by
 * calling onRequestPermissionsResult on the activity directly.
 */
package com.telbero.android.lib.controller.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    @Before
    public void startApp() throws Exception {
        app.start(PageCommands.STAND_IN_REPLIES);
    }

    /** The number the app dialled since the last call, or null. */
    private String dialled() {
        // Drains every started-activity intent and keeps the data of the last ACTION_CALL, so each
        // call also clears earlier intents for the next check.
        String number = null;
        for (Intent started; (started = shadowOf(app.activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(started.getAction())) {
                number = started.getDataString();
            }
        }
        return number;
    }

    @Test
    public void aTelLinkAsksForThePhonePermissionAndDialsOnceItIsGrantedOrAtOnceWhenItIs() {
        shadowOf(app.page).getWebViewClient().shouldOverrideUrlLoading(app.page, "tel:030123456");
        assertNull("not dialled before the answer", dialled());
        ShadowActivity.PermissionsRequest request = shadowOf(app.activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));
        // The phone permission is requested under code 3.
        assertEquals(3, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        app.activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:030123456", dialled());

        shadowOf(app.page).getWebViewClient().shouldOverrideUrlLoading(app.page, "tel:040987654");
        // With the permission now held, a second link dials at once, and the last request is
        // unchanged, so no new request was made.
        assertEquals("tel:040987654", dialled());
        assertEquals(request, shadowOf(app.activity).getLastRequestedPermission());
    }

    @Test
    public void aDeniedOrCancelledRequestReachesTheJobThatAskedAsNotGranted() {
        List<String> heard = new ArrayList<>();
        PermissionManager permissions = PermissionManager.getInstance(app.activity);
        permissions.checkPermission(Manifest.permission.CAMERA, 2, (code, granted) -> heard.add("camera " + code + " " + granted));
        permissions.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 5, (code, granted) -> heard.add("fine " + code + " " + granted));
        // Answers arrive out of order: code 5 denied first, then code 2 with empty arrays, as a
        // cancelled request delivers. Each answer reaches its own callback as false, in the order
        // the answers arrive.
        app.activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        app.activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(Arrays.asList("fine 5 false", "camera 2 false"), heard);
    }
}
