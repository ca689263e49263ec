package com.telbero.android.lib.view.custom.backgroundmenu;

import static com.telbero.android.PageCommands.find;
import static com.telbero.android.PageCommands.sgcmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.animation.AnimationUtils;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.ui.AnimationType;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Background menus: set by the backend's reply or a page, shown and hidden by a page's sgcmd: links,
 * moved by touches dispatched to the window. The screen is 320 x 470 px at mdpi; the menu pages ask
 * for 200 dp, so a menu is 200 px wide.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMenuTest {

    private static final String SET_MENU = "{'c':'setBackgroundMenu','p':{'src':'${base}menu.html','defaultPresentationType':'backgroundLeft'}}";

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();
    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * Set by start. Most commands are sent through this web view, as links on the first page would
     * be.
     */
    private SGWebView page;
    /**
     * Uptime of the last ACTION_DOWN. The moves and the up of the same gesture reuse it, because
     * all events of one MotionEvent gesture carry the same down time.
     */
    private long downTime;

    /** Starts the app; the backend's appStart reply shows the first page, then runs these commands. */
    private void start(String... commands) throws Exception {
        // Robolectric keeps the main thread's animation clock from the last test; read outside a frame it takes this test's time.
        AnimationUtils.currentAnimationTimeMillis();
        // The appStart reply is the home page followed by hideSplashScreen and then the given
        // commands. The comma before them is added only when there are commands, so with none the
        // list stays well formed. menu.html is served as a one-word page.
        app.launch(app.replies(PageCommands.home("", ",{'c':'hideSplashScreen','p':{}}" + (commands.length > 0 ? "," : "")
                + String.join(",", commands)), "home.html", Files.readString(Path.of("stubs/backend/home.html")),
                "menu.html", "<html><body>menu</body></html>"));
        // Waits up to 10 s for the main content's web view. When commands were given it also waits
        // for the background menu object, so menu() is not null afterwards.
        assertTrue("first page", AppStart.runUntil(() -> find(app.activity.findViewById(R.id.flMainContentSmartphone), SGWebView.class) != null
                && (commands.length == 0 || app.activity.getBackgroundMenu() != null), 10000));
        page = find(app.activity.findViewById(R.id.flMainContentSmartphone), SGWebView.class);
    }

    /** The frames of that many ms: the looper's clock runs and the window draws (which runs the scrollers), as on a device. */
    private void frames(long ms) {
        // The bitmap has the decor's size. Drawing into it runs each view's computeScroll, which
        // is what moves the menu and content scrollers between frames.
        View decor = app.activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Runs one 16 ms step per frame and rounds up to a multiple of 16: frames(1000) runs 63
        // steps (1008 ms), frames(16) runs one, and frames(0) runs none.
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** Robolectric's WebView has no size and takes no touch; on a device a page takes each touch that reaches it. Its container stands in. */
    private static int[] takesTouches(SGWebView webView) {
        // A one-element array lets the lambda count. The pre-increment makes the result always
        // true, so the container consumes every touch that reaches it, and a count of 0 proves
        // nothing got there.
        int[] touches = {0};
        ((View) webView.getParent()).setOnTouchListener((v, e) -> ++touches[0] > 0);
        return touches;
    }

    /**
     * Sends one event at (x, 200), inside the 470 px high screen, to the window's root as the
     * system would. It then lets one frame pass so the menu can react before the next event.
     */
    private void touch(int action, float x) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        app.activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, 200, 0));
        frames(16);
    }

    /**
     * Down and up at the same x, then a second for any close animation to finish.
     */
    private void tap(float x) {
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        frames(1000);
    }

    /**
     * A drag that lifts right after the last step, so the finger still carries its speed.
     */
    private void drag(float fromX, float toX) {
        drag(fromX, toX, 0);
    }

    /** A finger moves in five frames, rests that long, and lifts. */
    private void drag(float fromX, float toX, long restMs) {
        // The moves go to fifths of the way: drag(2, 250) moves to 51.6, 101.2, 150.8, 200.4 and
        // 250.
        touch(MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5);
        }
        // With restMs 0 this runs no frame. A rest of 500 ms leaves the finger still, and the
        // extra move at the same x that follows comes after that pause, just before the lift.
        frames(restMs);
        touch(MotionEvent.ACTION_MOVE, toX);
        touch(MotionEvent.ACTION_UP, toX);
        frames(1000);
    }

    /**
     * The activity's menu object, or null until a setBackgroundMenu has run.
     */
    private SGBackgroundMenu menu() {
        return app.activity.getBackgroundMenu();
    }

    /**
     * The frame currently attached and shown, or null once the menu is released.
     */
    private SgFrameLayout shown() {
        return menu().getCurrentlyShowingMenu();
    }

    /**
     * Negative when the content is pushed right by a left menu: -200 for a 200 px background menu
     * on the left.
     */
    private int contentScroll() {
        return app.activity.findViewById(IdResources.contentLayoutId).getScrollX();
    }

    /** Shows the menu once, its page asks for 200 dp, and it closes again. */
    private void narrowMenu() throws Exception {
        // The width request is sent from the shown menu's own web view. After hiding, later shows
        // of this menu are 200 px wide, so a right-hand menu starts at 320 - 200 = 120.
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'presentationType':'backgroundLeft'}}");
        frames(1000);
        sgcmd(find(shown(), SGWebView.class), "{'c':'setViewProperties','p':{'backgroundMenuWidth':200}}");
        sgcmd(page, "{'c':'hideBackgroundMenu','p':{}}");
        frames(1000);
    }

    /**
     * After a close, the frame is no longer the shown menu and has no parent, no menu counts as
     * open, and the content's scroll is back at 0.
     */
    private void assertReleased(String what, SgFrameLayout menuFrame) {
        assertNull(what + " released", shown());
        assertNull(what + " detached", menuFrame.getParent());
        assertFalse(what + " closed", menu().getIsMenuOpen());
        assertEquals(what + " content back", 0, contentScroll());
    }

    @Test
    public void theBackendSetsThePrimaryMenuAndThePageShowsAndHidesIt() throws Exception {
        start(SET_MENU);
        // Names the primary target explicitly; the same menu opens without targetMenu in the other
        // tests.
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'targetMenu':'primary','presentationType':'backgroundLeft'}}");
        frames(1000);
        SgFrameLayout menuFrame = shown();
        assertTrue("open", menu().getIsMenuOpenFinished());
        assertSame(menu(), menuFrame.getParent());
        assertEquals(app.url("menu.html"), shadowOf(find(menuFrame, SGWebView.class)).getLastLoadedUrl());
        // A left background menu scrolls the content by minus its frame's width. Without
        // narrowMenu that width is the page's, 320 px, as the last test shows.
        assertEquals("content moved aside by the menu", -menuFrame.getWidth(), contentScroll());

        sgcmd(page, "{'c':'hideBackgroundMenu','p':{}}");
        frames(1000);
        assertReleased("hidden", menuFrame);
    }

    @Test
    public void everyPresentationTypeOpensBesideOrOverTheContentAndClosingReleasesTheMenuAtItsWidth() throws Exception {
        start(SET_MENU);
        narrowMenu();
        // For each type, the side comes from the "Left" suffix. Foreground types leave the content
        // unscrolled; background types scroll it by -200 on the left and by +200 on the right.
        for (AnimationType type : AnimationType.values()) {
            sgcmd(page, "{'c':'showBackgroundMenu','p':{'presentationType':'" + type + "'}}");
            frames(1000);
            SgFrameLayout menuFrame = shown();
            boolean left = type.name().endsWith("Left");
            assertTrue(type + " open", menu().getIsMenuOpenFinished());
            assertEquals(type + " on its side", left ? 0 : 120, menuFrame.getLeft());
            assertEquals(type + " width", 200, menuFrame.getWidth());
            assertEquals(type + " content", type.name().startsWith("foreground") ? 0 : left ? -200 : 200, contentScroll());

            sgcmd(page, "{'c':'hideBackgroundMenu','p':{}}");
            frames(1000);
            assertReleased(type.name(), menuFrame);
            // For foreground types, the frame's layout width is still 200 after release, so the
            // next show keeps the width its page asked for.
            if (type.name().startsWith("foreground")) {
                assertEquals(type + " width restored", 200, menuFrame.getLayoutParams().width);
            }
        }
    }

    @Test
    public void showAndHideFollowTheTargetAndFallBackOnAnUnknownType() throws Exception {
        start(SET_MENU);
        // With neither target nor type, the primary menu opens on the right, which pushes the
        // content left and makes its scroll positive.
        sgcmd(page, "{'c':'showBackgroundMenu','p':{}}");
        frames(1000);
        assertTrue("no target and no type: the primary menu on the right", contentScroll() > 0);
        // A show while a menu is open does not switch it to the left side.
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'presentationType':'backgroundLeft'}}");
        frames(1000);
        assertTrue("a second show is ignored", contentScroll() > 0);
        sgcmd(page, "{'c':'hideBackgroundMenu','p':{}}");
        frames(1000);

        // No menu was set for the secondary target, so nothing is shown.
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'targetMenu':'secondary','presentationType':'backgroundLeft'}}");
        frames(1000);
        assertNull("no menu set for that target", shown());
        sgcmd(page, "{'c':'setBackgroundMenu','p':{'targetMenu':'secondary','src':'" + app.url("home.html")
                + "','defaultPresentationType':'foregroundLeft'}}");
        // 'sideways' is not a presentation type. The menu opens on the right, not on the
        // foregroundLeft set as its default.
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'targetMenu':'secondary','presentationType':'sideways'}}");
        frames(1000);
        assertEquals(app.url("home.html"), shadowOf(find(shown(), SGWebView.class)).getLastLoadedUrl());
        assertTrue("an unknown type opens on the right", contentScroll() > 0);
        sgcmd(page, "{'c':'hideBackgroundMenu','p':{'targetMenu':'secondary'}}");
        frames(1000);
        assertNull(shown());
    }

    @Test
    public void tappingTheContentBesideAnOpenMenuClosesItAndTheContentTakesNoTouchWhileItIsOpen() throws Exception {
        start(SET_MENU);
        narrowMenu();
        // Counts touches that reach the page's container, which stands in for the page.
        int[] pageTouches = takesTouches(page);
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'presentationType':'backgroundLeft'}}");
        frames(1000);
        SgFrameLayout menuFrame = shown();

        // x 260 lies right of the 200 px left menu, on the pushed-aside content.
        tap(260);
        assertReleased("tapped beside", menuFrame);
        assertEquals("the page got no touch while the menu was open", 0, pageTouches[0]);
        // With the menu closed, the same tap reaches the page.
        tap(260);
        assertTrue("the page takes touches again", pageTouches[0] > 0);
    }

    @Test
    public void anEdgeDragOpensTheMenuAndADragBackClosesIt() throws Exception {
        start(SET_MENU);
        narrowMenu();
        takesTouches(page);
        // Starts 2 px from the left edge and ends at 250, past the menu's 200 px width, which
        // opens it.
        drag(2, 250);
        SgFrameLayout menuFrame = shown();
        assertTrue("open", menu().getIsMenuOpenFinished());
        assertEquals(-200, contentScroll());

        // The menu's web view also takes no touch in Robolectric, so its container counts and
        // consumes touches too.
        takesTouches(find(menuFrame, SGWebView.class));
        drag(150, 10);
        assertReleased("dragged back", menuFrame);

        drag(2, 250);
        menuFrame = shown();
        takesTouches(find(menuFrame, SGWebView.class));
        // Only 60 px back, lifted while still moving after five frames, yet the menu still closes.
        drag(150, 90);
        assertReleased("flung back a short way", menuFrame);
    }

    @Test
    public void eachMenuOpensFromItsOwnEdgeOnlyAndAShortDragSnapsBack() throws Exception {
        // Starts with no menu set. Each pass sets the menu from the page, with the type as its
        // default, and narrows it to 200 px.
        start();
        takesTouches(page);
        for (AnimationType type : AnimationType.values()) {
            sgcmd(page, "{'c':'setBackgroundMenu','p':{'src':'" + app.url("menu.html") + "','defaultPresentationType':'"
                    + type + "'}}");
            narrowMenu();
            boolean left = type.name().endsWith("Left");
            // edge is 2 px in from the menu's own side, and inward is the sign of a move away from
            // it.
            float edge = left ? 2 : 318;
            float inward = left ? 1 : -1;
            // Neither drag opens the menu. The first starts at the opposite edge, for a left menu
            // from 318 to 70; the second starts mid-screen at 160 and moves 120 px inward.
            drag(320 - edge, 320 - edge - 248 * inward);
            drag(160, 160 + 120 * inward);
            assertNull(type + ": only from its own edge", shown());
            // 50 px inward, a 500 ms rest, then the lift: the menu does not stay open.
            drag(edge, edge + 50 * inward, 500);
            assertNull(type + ": a short drag that rests snaps back", shown());

            // 248 px inward from its own edge opens it: 2 to 250 for a left menu, 318 to 70 for a
            // right one.
            drag(edge, edge + 248 * inward);
            SgFrameLayout menuFrame = shown();
            assertTrue(type + " open", menu().getIsMenuOpen());
            assertEquals(type + " on its side", left ? 0 : 120, menuFrame.getLeft());
            assertEquals(type + " content", type.name().startsWith("foreground") ? 0 : left ? -200 : 200, contentScroll());
            takesTouches(find(menuFrame, SGWebView.class));
            // Starts 30 px inside the centre on the menu's side and moves 150 px back toward its
            // edge: for a left menu, 190 to 40.
            drag(160 + 30 * inward, 160 - 120 * inward);
            assertReleased(type + " dragged back", menuFrame);
        }
    }

    @Test
    public void setViewPropertiesFromTheMenuPageSetsTheMenuWidthAndFromTheBackendDoesNothing() throws Exception {
        // This setViewProperties comes in the backend's appStart reply, not from a page.
        start(SET_MENU, "{'c':'setViewProperties','p':{'backgroundMenuWidth':100}}");
        sgcmd(page, "{'c':'showBackgroundMenu','p':{'presentationType':'backgroundLeft'}}");
        frames(1000);
        // 320 is the full screen width, so the backend's width request did not apply.
        assertEquals("the backend's properties have no view", 320, shown().getWidth());

        // Sent from the shown menu's own page. Within 100 ms both the frame and its web view are
        // 200 px wide.
        sgcmd(find(shown(), SGWebView.class), "{'c':'setViewProperties','p':{'backgroundMenuWidth':200}}");
        frames(100);
        assertEquals(200, shown().getWidth());
        assertEquals(200, find(shown(), SGWebView.class).getLayoutParams().width);
    }
}
