package com.telbero.android.lib.view.custom.layer;

import static com.telbero.android.PageCommands.sgcmd;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Alerts, notification layers, the loading overlay and the keyboard reaching a layer, from the
 * backend stand-in's replies and from a page's sgcmd: link.
 */
@RunWith(RobolectricTestRunner.class)
public class LayersTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /** Starts the app against a backend whose appStart opens the home page and then runs the given commands. */
    private void launch(String appStartCommands, String otherReplies) throws Exception {
        // appStartCommands follows hideSplashScreen inside the appStart reply, and otherReplies
        // adds replies for other commands such as getPage. Both must start with a comma when not
        // empty. notice.html is served as a single paragraph.
        app.launch(app.replies(PageCommands.home(otherReplies, ", {'c': 'hideSplashScreen', 'p': {}}" + appStartCommands),
                "home.html", Files.readString(Path.of("stubs/backend/home.html")), "notice.html", "<p>Notice</p>"));
    }

    /**
     * The first view in the window's tree that matches, or null when none does; tests rely on the
     * null to check that something has gone.
     */
    private View find(Predicate<View> wanted) {
        return PageCommands.find(app.activity.getWindow().getDecorView(), View.class, wanted);
    }

    /**
     * Matches only a TextView whose whole text equals the given string.
     */
    private View text(String text) {
        return find(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /**
     * The predicate stores each candidate in the array, so the found view is available after
     * polling. String.valueOf turns a null URL into "null", which does not end with home.html.
     */
    private SGWebView homePage() {
        SGWebView[] page = new SGWebView[1];
        assertTrue("home page loaded", AppStart.runUntil(() -> (page[0] = (SGWebView) find(v -> v instanceof SGWebView
                && String.valueOf(shadowOf((SGWebView) v).getLastLoadedUrl()).endsWith("home.html"))) != null, 10000));
        return page[0];
    }

    /** The web view of the notification layer that is attached but not shown yet, once it has loaded its page. */
    private SGWebView waitingNotification() {
        // Three conditions: web view type "notification"; a layer still INVISIBLE, so attached but
        // not shown; and a page requested by either loadUrl, for src, or loadDataWithBaseURL, for
        // inline content.
        SGWebView[] note = new SGWebView[1];
        assertTrue("notification page loading", AppStart.runUntil(() -> (note[0] = (SGWebView) find(v -> v instanceof SGWebView
                && "notification".equals(((SGWebView) v).getWebViewType()) && layerOf((SGWebView) v).getVisibility() == View.INVISIBLE
                && (shadowOf((SGWebView) v).getLastLoadedUrl() != null || shadowOf((SGWebView) v).getLastLoadDataWithBaseURL() != null))) != null, 10000));
        return note[0];
    }

    /**
     * The web view's parent is the content view used for entrance checks, and that view's parent
     * is the layer.
     */
    private static View layerOf(SGWebView notification) {
        return (View) notification.getParent().getParent();
    }

    /**
     * Each call takes the next activity started through the application, or null when none is
     * left.
     */
    private Intent nextStartedActivity() {
        return shadowOf(app.activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void alertFromTheBackendRunsATappedButtonsCommandThenShowsTheNextAlertWhoseCancelButtonCloses() throws Exception {
        // Both alerts come in one reply, and the second waits until the first closes.
        launch(", {'c': 'showAlert', 'p': {'title': 'Sale', 'message': 'Half price today', 'cancelButton': {'title': 'Later'},"
                + " 'buttons': [{'title': 'Open', 'cmd': {'c': 'openPageExtern', 'p': {'src': 'http://localhost:8765/sale'}}}]}},"
                + " {'c': 'showAlert', 'p': {'title': 'Second', 'cancelButton': {'title': 'Close'}}}", "");
        assertTrue("alert shown", AppStart.runUntil(() -> text("Sale") != null, 10000));
        assertNotNull(text("Half price today"));
        assertNotNull(text("Later"));
        assertNull("the next alert waits", text("Second"));

        // Open runs its openPageExtern command, which starts an activity with the given URL as its
        // data.
        text("Open").performClick();
        assertEquals("http://localhost:8765/sale", nextStartedActivity().getDataString());
        assertTrue("next alert after the first closed", AppStart.runUntil(() -> text("Sale") == null && text("Second") != null, 5000));

        text("Close").performClick();
        assertTrue("cancel closes", AppStart.runUntil(() -> text("Second") == null, 5000));
        // No activity was started, so the cancel button ran no command.
        assertNull("cancel runs no command", nextStartedActivity());
    }

    @Test
    public void alertFromAPageRunsItsTimeoutCommandAfterTheGivenMillisecondsAndCloses() throws Exception {
        launch("", "");
        // timeout is in milliseconds here.
        sgcmd(homePage(), "{'c': 'showAlert', 'p': {'message': 'Reserved for you', 'timeout': 1500,"
                + " 'sgcmdOnTimeout': {'c': 'openPageExtern', 'p': {'src': 'http://localhost:8765/expired'}}}}");
        // At 1400 ms, short of the 1500 ms timeout, the alert is still shown and its command has
        // not run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNotNull("an alert without buttons is shown", text("Reserved for you"));
        assertNull(nextStartedActivity());

        // At 1600 ms the timeout has passed, and sgcmdOnTimeout started the external page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("http://localhost:8765/expired", nextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(text("Reserved for you"));
    }

    @Test
    public void notificationFromTheBackendLoadsItsApiPageShowsWhenReadyWithItsParamsAndLeavesAfterTimeOut() throws Exception {
        launch(", {'c': 'presentNotification', 'p': {'src': 'sgapi:notice', 'presentationType': 'centeredFade', 'timeOut': 1,"
                + " 'notificationParams': {'greeting': 'hello'}}}",
                ", 'getPage': [{'c': 'setPage', 'p': {'pageId': '${p.src}', 'content': '${file:${p.src}.html}', 'baseUrl': '${base}'}}]");
        SGWebView note = waitingNotification();
        // getPage was sent with the src's name alone, without its scheme.
        assertEquals("notice", app.backend.awaitCommand("getPage", 0).get("src"));
        // The fetched content was loaded as data, not by URL.
        assertEquals("<p>Notice</p>", shadowOf(note).getLastLoadDataWithBaseURL().data);
        View layer = layerOf(note);

        // the page finishes as a WebView reports it (its library found), then sends onload
        PageCommands.finishLoading(note);
        // Clears the log so that only what follows onload is checked.
        ShadowLog.clear();
        sgcmd(note, "{'c': 'onload', 'p': {}}");
        // onload makes the layer visible straight away.
        assertEquals(View.VISIBLE, layer.getVisibility());
        long shownAt = SystemClock.uptimeMillis();
        // Runs the posted work in which the notificationParams reach the page as a logged
        // JavaScript call.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("params reach the page", ShadowLog.getLogsForTag("SGWebView").stream()
                .anyMatch(log -> log.msg.contains("SGEvent.__call(\"updateTemplateContent\",[{\"greeting\":\"hello\"}])")));

        assertTrue("dismissed", AppStart.runUntil(() -> layer.getParent() == null, 5000));
        long shownFor = SystemClock.uptimeMillis() - shownAt;
        // timeOut 1 keeps the layer shown at least 1000 ms. Its exit animation ends before 2000
        // ms.
        assertTrue("shown for its timeOut, then its exit: " + shownFor, shownFor >= 1000 && shownFor < 2000);
    }

    /** Where the content starts its entrance: {x, y, alpha} at the first frame, in percent of its size. */
    private static float[] entranceStart(View content) {
        // Initializing with 100 px sizes for both the view and its parent makes percent
        // translations come out in pixels of the same number, so leftToRight starts at x -100.
        Animation enter = content.getAnimation();
        enter.initialize(100, 100, 100, 100);
        Transformation start = new Transformation();
        // Sampling at the current animation time gives the first frame, because the animation was
        // just set.
        enter.getTransformation(AnimationUtils.currentAnimationTimeMillis(), start);
        float[] matrix = new float[9];
        start.getMatrix().getValues(matrix);
        return new float[] {matrix[Matrix.MTRANS_X], matrix[Matrix.MTRANS_Y], start.getAlpha()};
    }

    @Test
    public void eachPresentationStyleFromAPageEntersFromItsEdgeAndTheQueuedNotificationsFollowEachOther() throws Exception {
        launch("", "");
        // Parallel tables, one row per style: the entrance start as {x, y, alpha}, and the parent
        // alignment rule expected. centeredFade starts at alpha 0 with no move; pushBottom starts
        // 100 below and is aligned to the bottom; topToBottom starts above without a top rule.
        String[] styles = {"centeredFade", "leftToRight", "pushBottom", "pushTop", "topToBottom"};
        float[][] entrances = {{0, 0, 0}, {-100, 0, 1}, {0, 100, 1}, {0, -100, 1}, {0, -100, 1}};
        int[] alignedTo = {0, 0, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_TOP, 0};
        // The first notification loads a page by src and the rest carry inline content. Each has a
        // 0.2 s timeOut so the queue moves on quickly.
        StringBuilder commands = new StringBuilder("{'c': 'presentNotification', 'p': {'presentationType': 'centeredFade',"
                + " 'src': 'http://localhost:8765/notice.html', 'timeOut': 0.2}}");
        for (int i = 1; i < styles.length; i++) {
            commands.append(", {'c': 'presentNotification', 'p': {'presentationType': '" + styles[i] + "',"
                    + " 'content': '<p>" + styles[i] + "</p>', 'baseUrl': 'http://localhost:8765/', 'timeOut': 0.2}}");
        }
        // All five go in one link and queue behind each other.
        sgcmd(homePage(), commands.toString());

        // Each pass waits for the next notification to load while hidden, shows it, checks it, and
        // waits for its layer to leave before the next is attached.
        for (int i = 0; i < styles.length; i++) {
            SGWebView note = waitingNotification();
            if (i == 0) {
                assertEquals("http://localhost:8765/notice.html", shadowOf(note).getLastLoadedUrl());
            } else {
                assertEquals("<p>" + styles[i] + "</p>", shadowOf(note).getLastLoadDataWithBaseURL().data);
            }
            sgcmd(note, "{'c': 'onload', 'p': {}}");
            View content = (View) note.getParent();
            assertArrayEquals(styles[i], entrances[i], entranceStart(content), 0.01f);
            int[] rules = ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRules();
            // A non-zero entry in the rules array means that alignment rule is set.
            assertEquals(styles[i], alignedTo[i] == RelativeLayout.ALIGN_PARENT_BOTTOM, rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0);
            assertEquals(styles[i], alignedTo[i] == RelativeLayout.ALIGN_PARENT_TOP, rules[RelativeLayout.ALIGN_PARENT_TOP] != 0);
            View layer = layerOf(note);
            assertTrue(styles[i] + " dismissed", AppStart.runUntil(() -> layer.getParent() == null, 5000));
        }
    }

    @Test
    @Config(shadows = PageCommands.Scripts.class)
    public void theNextNotificationOfTheSameSourceHasItsWebViewToItselfOnceTheFirstIsDismissed() throws Exception {
        launch("", "");
        String notice = "{'c': 'presentNotification', 'p': {'presentationType': 'centeredFade', 'src': 'http://localhost:8765/notice.html', 'timeOut': %s}}";
        // Two notifications with the same src: the first with a 0.2 s timeOut, the second with 3
        // s.
        sgcmd(homePage(), String.format(notice, "0.2") + ", " + String.format(notice, "3"));
        SGWebView note = waitingNotification();
        sgcmd(note, "{'c': 'onload', 'p': {}}");
        View first = layerOf(note);
        assertTrue("first dismissed", AppStart.runUntil(() -> first.getParent() == null, 5000));

        // The second notification is given the same web view instance once the first has left.
        assertSame("the source's web view again", note, waitingNotification());
        PageCommands.finishLoading(note);
        // Counts viewWillAppear events before the second is shown, so the check below counts only
        // its appearance.
        int appeared = PageCommands.events(note, "viewWillAppear").size();
        sgcmd(note, "{'c': 'onload', 'p': {}}");
        View second = layerOf(note);
        // 1500 ms is past the first one's 0.2 s but within the second's 3 s. Exactly one more
        // appearance is logged, and the web view is still in the second's layer.
        PageCommands.idle(1500);
        assertEquals("one layer appears", appeared + 1, PageCommands.events(note, "viewWillAppear").size());
        assertSame("and keeps its web view past the first one's time out", second, layerOf(note));
        assertTrue(second.isShown());
    }

    @Test
    public void loadingOverlayShowsItsTextWhileADeepLinkOrPushMessageOpensAndHidesOnItsFinishedCommand() throws Exception {
        // These replies only finish the deep link and the push message, so the overlay is shown
        // during that round trip.
        launch("", ", 'openDeepLink': [{'c': 'deepLinkResponseFinished', 'p': {'linkSerial': 1}}],"
                + " 'openPushNotification': [{'c': 'pushNotificationResponseFinished', 'p': {'notificationId': '${p.notificationId}'}}]");
        assertNotNull(app.backend.awaitCommand("appStart", 10000));
        SGInterjectionOverlay overlay = app.activity.findViewById(R.id.sgPushOverlayContainerSmartphone);
        TextView text = overlay.findViewById(R.id.tvPushOverlayLoadingText);

        // A link delivered as a new intent shows the overlay at once, with the deep-link text.
        new Instrumentation().callActivityOnNewIntent(app.activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/item/7")));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(app.activity.getString(R.string.deepLinkIsLoading), text.getText().toString());
        assertTrue("hidden when the link is finished", AppStart.runUntil(() -> overlay.getVisibility() == View.GONE, 10000));

        // An intent that carries a message id under this extra shows the overlay with the push
        // text.
        new Instrumentation().callActivityOnNewIntent(app.activity, new Intent().putExtra("telbero", "message-1"));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(app.activity.getString(R.string.pushIsLoading), text.getText().toString());
        assertTrue("hidden when the message is finished", AppStart.runUntil(() -> overlay.getVisibility() == View.GONE, 10000));
    }

    /** The window resized for the soft keyboard (adjustResize): every view measures and lays out again at the new height. */
    private static void resizeWindow(View window, int height) {
        // The predicate never matches, so the search visits every view and calls forceLayout on
        // each. Without that, views with unchanged specs could skip the new measure.
        PageCommands.find(window, View.class, v -> {
            v.forceLayout();
            return false;
        });
        // Same width, new height, both exact, as the window gets when the keyboard takes space.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), height);
    }

    @Test
    public void softKeyboardShowAndHideReachTheShownLayer() throws Exception {
        launch(", {'c': 'showAlert', 'p': {'title': 'Your address', 'cancelButton': {'title': 'Close'}}}", "");
        assertTrue("alert shown", AppStart.runUntil(() -> text("Your address") != null, 10000));
        // Only the adjust bits of softInputMode are compared.
        assertEquals("the window resizes for the keyboard", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE,
                app.activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        View window = app.activity.getWindow().getDecorView();
        int height = window.getHeight();
        ShadowLog.clear();
        // Shrinks by 200 px and then restores. The shown alert's layer logs exactly one shown and
        // one hidden event, in that order.
        resizeWindow(window, height - 200);
        resizeWindow(window, height);
        assertEquals(List.of("onKeyboardShown", "onKeyboardHidden"),
                ShadowLog.getLogsForTag("AlertLayer").stream().map(log -> log.msg).collect(Collectors.toList()));
    }
}
