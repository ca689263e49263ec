package com.telbero.android.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telbero.android.app12815.R;
import com.telbero.android.view.SGStartupPage;
import com.telbero.backend.stub.BackendStandIn;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the app in Robolectric as Android would (the application from the manifest, then
 * the launcher activity, then the activity it opens, on the main looper) against the backend
 * stand-in, and prints what the screen holds whenever it changes.
 *
 * mvn -B -q test -Dtest=AppStart -Dstart.seconds=60 -Dstart.replies=stubs/backend/replies.json
 *
 * It is not a test: its name matches no test pattern, so `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The device id Android gives the app; Robolectric's host has none until one is set. */
    public static final String DEVICE_ID = "robolectric-device";

    /** Starts the launcher the way Android does and returns the activity it opened. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The id is set before the launcher is built, so it is there the first time the app asks
        // for it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        // setup() runs create, start and resume. Robolectric records the activity the launcher
        // starts instead of starting it.
        Robolectric.buildActivity(SGStartupPage.class).setup();
        // This is null if the launcher started nothing, and then the next line throws
        // NullPointerException.
        Intent next = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent goes along to the build, so the opened activity gets its extras as on a
            // device.
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The backend stand-in on the port that the app's apiUrl setting names. */
    public static BackendStandIn startBackend(File replies) throws Exception {
        URL apiUrl = new URL(RuntimeEnvironment.getApplication().getString(R.string.apiUrl));
        // A URL without an explicit port gives -1 here.
        return new BackendStandIn(apiUrl.getPort(), replies);
    }

    /** Lets real time and the main looper's clock run together until the condition holds; false on timeout. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall clock time. The main looper's clock moves only through idleFor, so
        // each pass advances both by about 20 ms.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so one that already holds returns true
            // even with a timeout of 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return true;
    }

    /** The shown views that have an id, the web views with what they hold, and the layers. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void describe(View view, int depth, StringBuilder out) {
        // An invisible view hides its whole subtree from the description.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // android.R.id.content is the frame every activity has, so it is left out. safeName is
        // null for ids that no resource entry names.
        boolean named = view.getId() != View.NO_ID && view.getId() != android.R.id.content && view.getResources() != null
                && safeName(view) != null;
        if (named || view instanceof WebView) {
            out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (named) {
                out.append(" #").append(safeName(view));
            }
            if (view instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) view);
                ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
                String url = web.getLastLoadedUrl();
                // A loaded URL is shown before loadDataWithBaseURL content.
                out.append(url != null ? " url=" + url : data != null ? " page base=" + data.baseUrl : " empty");
            }
            out.append('\n');
            // Depth grows only under printed views, so the indentation shows the nesting of what
            // is printed.
            depth++;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth, out);
            }
        }
    }

    private static String safeName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException notAResource) {
            return null;
        }
    }

    @Test
    public void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("start.seconds", "60"));
        File replies = new File(System.getProperty("start.replies", "stubs/backend/replies.json"));
        BackendStandIn backend = startBackend(replies);
        System.out.println("backend stand-in at " + backend.getBaseUrl() + " answering from " + replies);
        Activity activity = launch();
        long end = System.currentTimeMillis() + seconds * 1000;
        String[] shown = {""};
        while (System.currentTimeMillis() < end) {
            String screen = describe(activity);
            if (!screen.equals(shown[0])) {
                shown[0] = screen;
                // This is elapsed time in seconds. With seconds 60 and 45000 ms left, it prints
                // 15.0 s.
                System.out.println("--- screen after " + (seconds * 1000 - (end - System.currentTimeMillis())) / 1000.0 + " s\n" + screen);
            }
            // The condition is never true, so this always runs the app for the full 250 ms between
            // snapshots.
            runUntil(() -> false, 250);
        }
        backend.stop();
    }
}
