/*
 * Robolectric tests of the splash screen. One launches with an empty start reply and checks the
 * splash bitmap's size against the display. The other has the start reply set a splash page and
 * open a home page, then checks what the splash web view loaded. It hides and shows the splash by
 * page commands and starts again to see the set page kept.
 */
package com.telbero.android.view;

import static com.telbero.android.PageCommands.content;
import static com.telbero.android.PageCommands.loaded;
import static com.telbero.android.PageCommands.sgcmd;
import static com.telbero.android.PageCommands.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    private static SGWebView splashPage(Activity activity) {
        return (SGWebView) splash(activity).findViewById(IdResources.wvSplashScreen);
    }

    @Test
    public void theSplashImageFillsTheHeightBelowTheBarsAndIsCutToTheScreenWidth() throws Exception {
        Activity activity = app.launch(app.replies("{'appStart':[]}"));
        ImageView image = activity.findViewById(IdResources.ivSplashScreen);
        // The drawable arrives asynchronously, so the test polls for it with a limit of 5000
        // before reading the bitmap.
        assertTrue(AppStart.runUntil(() -> image.getDrawable() != null, 5000));
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Expected height is the display height less the content view's top, so a 1920 px display
        // whose content starts at 75 px expects 1845.
        assertEquals("the 48 px icon scaled up to the height", screen.heightPixels - activity.findViewById(Window.ID_ANDROID_CONTENT).getTop(),
                bitmap.getHeight());
        assertEquals("and its sides cut off", screen.widthPixels, bitmap.getWidth());
    }

    @Test
    public void bundledSplashUntilOneIsSetWhichTheNextStartShowsAndPagesHideAndShowIt() throws Exception {
        Activity activity = app.launch(app.replies("{'appStart':[{'c':'setSplashScreen','p':{'src':'${base}splash.html'}},"
                + "{'c':'openPage','p':{'src':'${base}home.html','targetTab':'main'}}]}"));
        String splashUrl = app.url("splash.html");
        assertTrue(AppStart.runUntil(() -> app.url("home.html").equals(loaded(content(activity))), 5000));
        SGWebView splashPage = splashPage(activity);
        // The bundled page is loaded as data with a base URL, so it is read from the last data
        // load rather than the last URL load.
        assertEquals("the bundled page first", "file:///android_res/raw/defaultsplashscreen.html",
                shadowOf(splashPage).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("then the one set", splashUrl, shadowOf(splashPage).getLastLoadedUrl());

        sgcmd(content(activity), "{'c':'hideSplashScreen','p':{}}");
        // The test expects hiding to remove the splash so that splash(activity) becomes null.
        assertTrue("hidden", AppStart.runUntil(() -> splash(activity) == null, 5000));
        sgcmd(content(activity), "{'c':'showSplashScreen','p':{}}");
        assertTrue("shown again", AppStart.runUntil(() -> splash(activity) != null, 5000));

        // The next start gets an empty reply, so any splash it loads can only come from the one
        // set earlier.
        app.replies("{'appStart':[]}");
        activity.finish();
        Activity next = AppStart.launch();
        assertEquals("the next start loads the splash set before", splashUrl, loaded(splashPage(next)));
    }
}
