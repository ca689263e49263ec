package com.telbero.android.view;

import static com.telbero.android.view.Pages.content;
import static com.telbero.android.view.Pages.json;
import static com.telbero.android.view.Pages.loaded;
import static com.telbero.android.view.Pages.replies;
import static com.telbero.android.view.Pages.sgcmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.telbero.android.FreshProcess;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5 of issue 6: the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private BackendStandIn backend;

    @After
    public void stopBackend() throws Exception {
        if (backend != null) {
            backend.stop();
        }
    }

    private static View splash(Activity activity) {
        View splash = activity.findViewById(R.id.sgSplashScreenContainerSmartphone);
        return splash != null && splash.getVisibility() == View.VISIBLE ? splash : null;
    }

    private static SGWebView splashPage(Activity activity) {
        return (SGWebView) splash(activity).findViewById(IdResources.wvSplashScreen);
    }

    @Test
    public void bundledSplashUntilOneIsSetWhichTheNextStartShowsAndPagesHideAndShowIt() throws Exception {
        File replies = replies("{'appStart':[{'c':'setSplashScreen','p':{'src':'${base}splash.html'}},"
                + "{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}]}");
        backend = AppStart.startBackend(replies);
        Activity activity = AppStart.launch();
        String splashUrl = backend.getBaseUrl() + "splash.html";
        assertTrue(AppStart.runUntil(() -> (backend.getBaseUrl() + "home.html").equals(loaded(content(activity))), 5000));
        SGWebView splashPage = splashPage(activity);
        assertEquals("the bundled page first", "file:///android_res/raw/defaultsplashscreen.html",
                shadowOf(splashPage).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("then the one set", splashUrl, shadowOf(splashPage).getLastLoadedUrl());

        sgcmd(content(activity), "{'c':'hideSplashScreen','p':{}}");
        assertTrue("hidden", AppStart.runUntil(() -> splash(activity) == null, 5000));
        sgcmd(content(activity), "{'c':'showSplashScreen','p':{}}");
        assertTrue("shown again", AppStart.runUntil(() -> splash(activity) != null, 5000));

        Files.writeString(replies.toPath(), json("{'appStart':[]}"));
        activity.finish();
        Activity next = AppStart.launch();
        assertEquals("the next start loads the splash set before", splashUrl, loaded(splashPage(next)));
    }
}
