package com.telbero.android.lib.view.custom.backgroundmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.telbero.android.FreshProcess;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.ui.AnimationType;
import com.telbero.android.lib.view.SGActivityAbstract;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;
import com.telbero.backend.stub.BackendStandIn;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Background menus: set by the backend's reply or a page, shown and hidden by a page's sgcmd: links,
 * moved by touches dispatched to the window. The screen is 320 x 470 px at mdpi; the menu pages ask
 * for 200 dp, so a menu is 200 px wide.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMenuTest {

    private static final String MENU = "{\"src\":\"${base}menu.html\",\"defaultPresentationType\":\"backgroundLeft\"}";

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();
    @Rule
    public final TemporaryFolder dir = new TemporaryFolder();

    private BackendStandIn backend;
    private SGActivityAbstract activity;
    private SGWebView page;
    private long downTime;

    @After
    public void stopBackend() throws Exception {
        if (backend != null) {
            backend.stop();
        }
    }

    /** Starts the app; the backend's appStart reply shows the first page, then runs these commands. */
    private void start(String... commands) throws Exception {
        // Robolectric keeps the main thread's animation clock from the last test; read outside a frame it takes this test's time.
        AnimationUtils.currentAnimationTimeMillis();
        Files.copy(new File("stubs/backend/home.html").toPath(), dir.getRoot().toPath().resolve("home.html"));
        Files.write(dir.getRoot().toPath().resolve("menu.html"), "<html><body>menu</body></html>".getBytes(StandardCharsets.UTF_8));
        File replies = dir.newFile("replies.json");
        Files.write(replies.toPath(), ("{\"appStart\": [{\"c\":\"openPage\",\"p\":{\"src\":\"${base}home.html\",\"targetTab\":\"main\"}},"
                + "{\"c\":\"hideSplashScreen\",\"p\":{}}" + (commands.length > 0 ? "," : "") + String.join(",", commands) + "]}")
                .getBytes(StandardCharsets.UTF_8));
        backend = AppStart.startBackend(replies);
        activity = (SGActivityAbstract) AppStart.launch();
        assertTrue("first page", AppStart.runUntil(() -> findWebView(activity.findViewById(R.id.flMainContentSmartphone)) != null
                && (commands.length == 0 || activity.getBackgroundMenu() != null), 10000));
        page = findWebView(activity.findViewById(R.id.flMainContentSmartphone));
    }

    private static String command(String name, String params) {
        return "{\"c\":\"" + name + "\",\"p\":" + params + "}";
    }

    /** The web view navigates to an sgcmd: link, handed to its client as the WebView does. */
    private static void send(SGWebView from, String name, String params) throws Exception {
        String json = "{\"ver\":\"1.2\",\"cmds\":[" + command(name, params) + "]}";
        shadowOf(from).getWebViewClient().shouldOverrideUrlLoading(from, "sgcmd:" + URLEncoder.encode(json, "UTF-8"));
    }

    /** The frames of that many ms: the looper's clock runs and the window draws (which runs the scrollers), as on a device. */
    private void frames(long ms) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Robolectric's WebView has no size and takes no touch; on a device a page takes each touch that reaches it. Its container stands in. */
    private static int[] takesTouches(SGWebView webView) {
        int[] touches = {0};
        ((View) webView.getParent()).setOnTouchListener((v, e) -> ++touches[0] > 0);
        return touches;
    }

    private void touch(int action, float x) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 200, 0));
        frames(16);
    }

    private void tap(float x) {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        frames(1000);
    }

    private void drag(float fromX, float toX) {
        drag(fromX, toX, 0);
    }

    /** A finger moves in five frames, rests that long, and lifts. */
    private void drag(float fromX, float toX, long restMs) {
        touch(MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5);
        }
        frames(restMs);
        touch(MotionEvent.ACTION_MOVE, toX);
        touch(MotionEvent.ACTION_UP, toX);
        frames(1000);
    }

    private SGBackgroundMenu menu() {
        return activity.getBackgroundMenu();
    }

    private SgFrameLayout shown() {
        return menu().getCurrentlyShowingMenu();
    }

    private int contentScroll() {
        return activity.findViewById(IdResources.contentLayoutId).getScrollX();
    }

    /** Shows the menu once, its page asks for 200 dp, and it closes again. */
    private void narrowMenu() throws Exception {
        send(page, "showBackgroundMenu", "{\"presentationType\":\"backgroundLeft\"}");
        frames(1000);
        send(findWebView(shown()), "setViewProperties", "{\"backgroundMenuWidth\":200}");
        send(page, "hideBackgroundMenu", "{}");
        frames(1000);
    }

    private void assertReleased(String what, SgFrameLayout menuFrame) {
        assertNull(what + " released", shown());
        assertNull(what + " detached", menuFrame.getParent());
        assertFalse(what + " closed", menu().getIsMenuOpen());
        assertEquals(what + " content back", 0, contentScroll());
    }

    private static SGWebView findWebView(View view) {
        if (view instanceof SGWebView) {
            return (SGWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SGWebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theBackendSetsThePrimaryMenuAndThePageShowsAndHidesIt() throws Exception {
        start(command("setBackgroundMenu", MENU));
        send(page, "showBackgroundMenu", "{\"targetMenu\":\"primary\",\"presentationType\":\"backgroundLeft\"}");
        frames(1000);
        SgFrameLayout menuFrame = shown();
        assertTrue("open", menu().getIsMenuOpenFinished());
        assertSame(menu(), menuFrame.getParent());
        assertEquals(backend.getBaseUrl() + "menu.html", shadowOf(findWebView(menuFrame)).getLastLoadedUrl());
        assertEquals("content moved aside by the menu", -menuFrame.getWidth(), contentScroll());

        send(page, "hideBackgroundMenu", "{}");
        frames(1000);
        assertReleased("hidden", menuFrame);
    }

    @Test
    public void everyPresentationTypeOpensBesideOrOverTheContentAndClosingReleasesTheMenuAtItsWidth() throws Exception {
        start(command("setBackgroundMenu", MENU));
        narrowMenu();
        for (AnimationType type : AnimationType.values()) {
            send(page, "showBackgroundMenu", "{\"presentationType\":\"" + type + "\"}");
            frames(1000);
            SgFrameLayout menuFrame = shown();
            boolean left = type.name().endsWith("Left");
            assertTrue(type + " open", menu().getIsMenuOpenFinished());
            assertEquals(type + " on its side", left ? 0 : 120, menuFrame.getLeft());
            assertEquals(type + " width", 200, menuFrame.getWidth());
            assertEquals(type + " content", type.name().startsWith("foreground") ? 0 : left ? -200 : 200, contentScroll());

            send(page, "hideBackgroundMenu", "{}");
            frames(1000);
            assertReleased(type.name(), menuFrame);
            if (type.name().startsWith("foreground")) {
                assertEquals(type + " width restored", 200, menuFrame.getLayoutParams().width);
            }
        }
    }

    @Test
    public void showAndHideFollowTheTargetAndFallBackOnAnUnknownType() throws Exception {
        start(command("setBackgroundMenu", MENU));
        send(page, "showBackgroundMenu", "{}");
        frames(1000);
        assertTrue("no target and no type: the primary menu on the right", contentScroll() > 0);
        send(page, "showBackgroundMenu", "{\"presentationType\":\"backgroundLeft\"}");
        frames(1000);
        assertTrue("a second show is ignored", contentScroll() > 0);
        send(page, "hideBackgroundMenu", "{}");
        frames(1000);

        send(page, "showBackgroundMenu", "{\"targetMenu\":\"secondary\",\"presentationType\":\"backgroundLeft\"}");
        frames(1000);
        assertNull("no menu set for that target", shown());
        send(page, "setBackgroundMenu", "{\"targetMenu\":\"secondary\",\"src\":\"" + backend.getBaseUrl() + "home.html\",\"defaultPresentationType\":\"foregroundLeft\"}");
        send(page, "showBackgroundMenu", "{\"targetMenu\":\"secondary\",\"presentationType\":\"sideways\"}");
        frames(1000);
        assertEquals(backend.getBaseUrl() + "home.html", shadowOf(findWebView(shown())).getLastLoadedUrl());
        assertTrue("an unknown type opens on the right", contentScroll() > 0);
        send(page, "hideBackgroundMenu", "{\"targetMenu\":\"secondary\"}");
        frames(1000);
        assertNull(shown());
    }

    @Test
    public void tappingTheContentBesideAnOpenMenuClosesItAndTheContentTakesNoTouchWhileItIsOpen() throws Exception {
        start(command("setBackgroundMenu", MENU));
        narrowMenu();
        int[] pageTouches = takesTouches(page);
        send(page, "showBackgroundMenu", "{\"presentationType\":\"backgroundLeft\"}");
        frames(1000);
        SgFrameLayout menuFrame = shown();

        tap(260);
        assertReleased("tapped beside", menuFrame);
        assertEquals("the page got no touch while the menu was open", 0, pageTouches[0]);
        tap(260);
        assertTrue("the page takes touches again", pageTouches[0] > 0);
    }

    @Test
    public void anEdgeDragOpensTheMenuAndADragBackClosesIt() throws Exception {
        start(command("setBackgroundMenu", MENU));
        narrowMenu();
        takesTouches(page);
        drag(2, 250);
        SgFrameLayout menuFrame = shown();
        assertTrue("open", menu().getIsMenuOpenFinished());
        assertEquals(-200, contentScroll());

        takesTouches(findWebView(menuFrame));
        drag(150, 10);
        assertReleased("dragged back", menuFrame);
    }

    @Test
    public void eachMenuOpensFromItsOwnEdgeOnlyAndAShortDragSnapsBack() throws Exception {
        start();
        takesTouches(page);
        for (AnimationType type : AnimationType.values()) {
            send(page, "setBackgroundMenu", "{\"src\":\"" + backend.getBaseUrl() + "menu.html\",\"defaultPresentationType\":\"" + type + "\"}");
            narrowMenu();
            boolean left = type.name().endsWith("Left");
            float edge = left ? 2 : 318;
            float inward = left ? 1 : -1;
            drag(320 - edge, 320 - edge - 248 * inward);
            drag(160, 160 + 120 * inward);
            assertNull(type + ": only from its own edge", shown());
            drag(edge, edge + 50 * inward, 500);
            assertNull(type + ": a short drag that rests snaps back", shown());

            drag(edge, edge + 248 * inward);
            SgFrameLayout menuFrame = shown();
            assertTrue(type + " open", menu().getIsMenuOpen());
            assertEquals(type + " on its side", left ? 0 : 120, menuFrame.getLeft());
            assertEquals(type + " content", type.name().startsWith("foreground") ? 0 : left ? -200 : 200, contentScroll());
            takesTouches(findWebView(menuFrame));
            drag(160 + 30 * inward, 160 - 120 * inward);
            assertReleased(type + " dragged back", menuFrame);
        }
    }

    @Test
    public void setViewPropertiesFromTheMenuPageSetsTheMenuWidthAndFromTheBackendDoesNothing() throws Exception {
        start(command("setBackgroundMenu", MENU), command("setViewProperties", "{\"backgroundMenuWidth\":100}"));
        send(page, "showBackgroundMenu", "{\"presentationType\":\"backgroundLeft\"}");
        frames(1000);
        assertEquals("the backend's properties have no view", 320, shown().getWidth());

        send(findWebView(shown()), "setViewProperties", "{\"backgroundMenuWidth\":200}");
        frames(100);
        assertEquals(200, shown().getWidth());
        assertEquals(200, findWebView(shown()).getLayoutParams().width);
    }
}
