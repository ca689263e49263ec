package com.telbero.android.lib.controller.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.telbero.android.FreshProcess;
import com.telbero.android.Pages;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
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

    private BackendStandIn backend;
    private Activity activity;
    private SGWebView page;

    @Before
    public void startApp() throws Exception {
        backend = AppStart.startBackend(new File("stubs/backend/replies.json"));
        activity = AppStart.launch();
        assertTrue(AppStart.runUntil(() -> (page = Pages.loadedWebView(activity.findViewById(R.id.flMainContentSmartphone))) != null, 10000));
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** The number the app dialled since the last call, or null. */
    private String dialled() {
        String number = null;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(started.getAction())) {
                number = started.getDataString();
            }
        }
        return number;
    }

    @Test
    public void aTelLinkAsksForThePhonePermissionAndDialsOnceItIsGrantedOrAtOnceWhenItIs() {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:030123456");
        assertNull("not dialled before the answer", dialled());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE), Arrays.asList(request.requestedPermissions));
        assertEquals(3, request.requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:030123456", dialled());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:040987654");
        assertEquals("tel:040987654", dialled());
        assertEquals(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void aDeniedOrCancelledRequestReachesTheJobThatAskedAsNotGranted() {
        List<String> heard = new ArrayList<>();
        PermissionManager permissions = PermissionManager.getInstance((SGActivityAbstract) activity);
        permissions.checkPermission(Manifest.permission.CAMERA, 2, (code, granted) -> heard.add("camera " + code + " " + granted));
        permissions.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, 5, (code, granted) -> heard.add("fine " + code + " " + granted));
        activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertEquals(Arrays.asList("fine 5 false", "camera 2 false"), heard);
    }
}
