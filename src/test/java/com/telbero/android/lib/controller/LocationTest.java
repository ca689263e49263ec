/*
 * Drives the page's getLocation command against Robolectric's location manager shadow and checks
 * what the page hears back as setLocation and locationServiceStatusDidChange events. Each test
 * grants or withholds location permissions and starts the app with both providers on. It then
 * feeds fixes and provider switches, idling the main looper after each so that the app's listeners
 * have run before the assertions.
 */
package com.telbero.android.lib.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.start.AppStart;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class LocationTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    private ShadowLocationManager locations;

    /** Location on (both providers), the app started against the replies, its first page loaded. */
    private void launch(File replies) throws Exception {
        // The shadow is kept so the tests can feed fixes and inspect the registered update
        // listeners.
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        PageCommands.finishLoading(app.start(replies));
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void fix(String provider, double latitude, double longitude, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Stamped with the current elapsed-realtime value; idleFor advances that clock, so a later
        // fix carries a later time.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(location);
        // Idling runs the callbacks the shadow posts to the main looper, so the page's events
        // exist before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void switchProvider(String provider, boolean enabled) {
        locations.setProviderEnabled(provider, enabled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getLocationFromAPageGivesItTheFirstFixWithinMinAccuracy() throws Exception {
        launch(PageCommands.STAND_IN_REPLIES);
        PageCommands.sgcmd(app.page, "{'c':'getLocation','p':{'minAccuracy':50}}");
        // Before any grant, the app asks for coarse location first, under request code 4.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(app.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(4, shadowOf(app.activity).getLastRequestedPermission().requestCode);
        grantLocation();
        // An answer under code 5 for fine location is delivered before the answer for code 4, and
        // fixes are fed only after both.
        app.activity.onRequestPermissionsResult(5, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        app.activity.onRequestPermissionsResult(4, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});

        // Accuracy 80 is worse than minAccuracy 50, so nothing is sent. After a second, the fix
        // with accuracy 20 passes, is delivered once, and ends the updates.
        fix(LocationManager.GPS_PROVIDER, 52.52, 13.405, 80f);
        assertEquals(0, PageCommands.events(app.page, "setLocation").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 20f);
        // The accuracy appears as 20, not 20.0, in the event JSON.
        assertEquals("[[{\"longitude\":13.4,\"latitude\":52.5,\"accuracy\":20}]]", PageCommands.events(app.page, "setLocation").toString());
        assertTrue("updates stopped", locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withOnlyCoarseLocationGrantedThePageGetsItsFixFromTheNetwork() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(PageCommands.STAND_IN_REPLIES);
        PageCommands.sgcmd(app.page, "{'c':'getLocation','p':{}}");
        // With only coarse location granted no GPS listener exists, so the network fix alone
        // answers the request.
        assertTrue("GPS needs fine location", locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        fix(LocationManager.NETWORK_PROVIDER, 52.5, 13.4, 20f);
        assertEquals("[[{\"longitude\":13.4,\"latitude\":52.5,\"accuracy\":20}]]", PageCommands.events(app.page, "setLocation").toString());
    }

    @Test
    public void withLocationOffThePageGetsAnEmptySetLocation() throws Exception {
        grantLocation();
        launch(PageCommands.STAND_IN_REPLIES);
        // Both providers are off before the request, so the page gets setLocation with an empty
        // argument list, printed as [[]].
        switchProvider(LocationManager.GPS_PROVIDER, false);
        switchProvider(LocationManager.NETWORK_PROVIDER, false);
        PageCommands.sgcmd(app.page, "{'c':'getLocation','p':{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[[]]", PageCommands.events(app.page, "setLocation").toString());
    }

    @Test
    public void theLocationServiceSwitchingDuringARequestTellsThePage() throws Exception {
        grantLocation();
        launch(PageCommands.STAND_IN_REPLIES);
        PageCommands.sgcmd(app.page, "{'c':'getLocation','p':{}}");
        switchProvider(LocationManager.GPS_PROVIDER, false);
        switchProvider(LocationManager.NETWORK_PROVIDER, false);
        switchProvider(LocationManager.GPS_PROVIDER, true);
        // Turning GPS off leaves the network provider on, so only the second switch reports false;
        // turning GPS back on reports true, giving two events in all.
        assertEquals("[[false], [true]]", PageCommands.events(app.page, "locationServiceStatusDidChange").toString());
    }

    @Test
    public void theTimeoutEndsEachRequestAfterItsOwnTimeWithoutAnAnswer() throws Exception {
        grantLocation();
        launch(PageCommands.STAND_IN_REPLIES);
        // Timeline: request A at 0 s with a 2 s timeout is answered at once by the 5 m fix, and
        // request B starts at 1 s. At 2.5 s, past A's end, B must still be listening; at 3.5 s,
        // past B's own 2 s, its listeners are gone.
        PageCommands.sgcmd(app.page, "{'c':'getLocation','p':{'timeout':2}}");
        fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PageCommands.sgcmd(app.page, "{'c':'getLocation','p':{'timeout':2}}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue("the second request still asks after the first one's time", !locations.getLocationUpdateListeners().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("updates stopped", locations.getLocationUpdateListeners().isEmpty());
        fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 5f);
        assertEquals("only the first request answered", 1, PageCommands.events(app.page, "setLocation").size());
    }

    @Test
    public void getLocationFromTheBackendAnswersItWithSetLocationAndTheServiceStatus() throws Exception {
        // The backend reply gets a getLocation command inserted right after hideSplashScreen, so
        // the request comes from the server rather than from a page.
        File replies = app.replies(Files.readString(PageCommands.STAND_IN_REPLIES.toPath())
                .replace("{\"c\": \"hideSplashScreen\", \"p\": {}}", "{\"c\": \"hideSplashScreen\", \"p\": {}}, {\"c\": \"getLocation\", \"p\": {}}"));
        grantLocation();
        launch(replies);
        // The backend command arrives asynchronously, so the app runs until a location listener is
        // registered, waiting at most 10000 ms.
        assertTrue(AppStart.runUntil(() -> !locations.getLocationUpdateListeners().isEmpty(), 10000));
        switchProvider(LocationManager.GPS_PROVIDER, false);
        switchProvider(LocationManager.NETWORK_PROVIDER, false);
        assertEquals(false, app.await("locationServiceStatusDidChange").get("enabled"));
        switchProvider(LocationManager.GPS_PROVIDER, true);
        fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 20f);
        // await returns the event as a map; here the fix sits under location, and its accuracy
        // prints as the double 20.0.
        Map<String, Object> setLocation = app.await("setLocation");
        assertEquals("{longitude=13.4, latitude=52.5, accuracy=20.0}", String.valueOf(setLocation.get("location")));
    }
}
