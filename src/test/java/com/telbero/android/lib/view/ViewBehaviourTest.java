/*
 * Checks page commands that change a web view itself, and the console lines a page writes to size
 * its web view and to report whether its script library is present. The first test sends one batch
 * of view commands, reads the effects back from the view, the keyboard service and the page's
 * inset script, and then sends the reverse batch. The second sizes the menu bar from a height
 * script and from console lines, and shows a main page without the library before any onload.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebSettings;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.app12815.R;
import com.telbero.android.lib.IdResources;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.start.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The view commands of a page and the console messages that size bar and menu web views. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class ViewBehaviourTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    @Test
    public void viewCommandsSetThePagesScrollingTouchKeyboardAndWidth() throws Exception {
        app.start("", "");
        assertEquals("an https page runs no script loaded over plain http", WebSettings.MIXED_CONTENT_NEVER_ALLOW,
                app.page.getSettings().getMixedContentMode());
        PageCommands.finishLoading(app.page);
        shadowOf(app.activity).setCurrentFocus(app.page); // the user tapped into the page
        InputMethodManager keyboard = (InputMethodManager) app.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // takeScreenShot is part of the same batch, and the log loop below fails if any command
        // here made SGCommandHandler log at error level.
        app.send("{'c':'setScrollingEnabled','p':{'enabled':false}},{'c':'setTouchInputEnabled','p':{'enabled':false}},"
                + "{'c':'toggleKeyboard','p':{'mode':true}},{'c':'takeScreenShot','p':{'id':'shot-1'}},"
                + "{'c':'setViewProperties','p':{'backgroundMenuWidth':200}}");
        assertFalse(app.page.isVerticalScrollBarEnabled() || app.page.isHorizontalScrollBarEnabled());
        assertTrue("touches swallowed", shadowOf(app.page).getOnTouchListener()
                .onTouch(app.page, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(200, app.page.getLayoutParams().width); // dp on a 160 dpi screen
        assertTrue("status bar inset", app.awaitScript("'top':24").contains("SGEvent.__call(\"pageInsetsChanged\",[{\"top\":24,"));
        // Any error-level log from SGCommandHandler fails the test, with the log message as the
        // failure text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SGCommandHandler")) {
            assertTrue(item.msg, item.type < Log.ERROR);
        }

        app.send("{'c':'setScrollingEnabled','p':{'enabled':true}},{'c':'setTouchInputEnabled','p':{'enabled':true}},"
                + "{'c':'toggleKeyboard','p':{'mode':false}}");
        assertTrue(app.page.isVerticalScrollBarEnabled() && app.page.isHorizontalScrollBarEnabled());
        // Enabling touch again removes the listener altogether rather than installing one that
        // returns false.
        assertNull(shadowOf(app.page).getOnTouchListener());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    private static void console(SGWebView webView, String message) {
        // Passes a console line to the view's WebChromeClient, as a page's console.log would.
        shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(message, "page", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void barsTakeTheSizeTheirPageReportsAndAPageWithoutTheLibraryIsShown() throws Exception {
        app.start("", ",{'c':'setMenuBar','p':{'src':'${base}menu.html'}}");
        SGWebView menu = PageCommands.find(app.activity.findViewById(R.id.flMenuBarSmartphone), SGWebView.class);
        PageCommands.finishLoading(menu);
        // pageSizeDidChange makes the bar evaluate the html element's offsetHeight.
        PageCommands.send(menu, "{'c':'pageSizeDidChange','p':{}}");
        assertEquals("document.getElementsByTagName('html')[0].offsetHeight", shadowOf(menu).getLastEvaluatedJavascript());
        // The 60 returned by that script sizes both the web view and its frame.
        PageCommands.reportsHeight(menu, 60);
        assertEquals(60, menu.getLayoutParams().height);
        assertEquals("the bar's frame", 60, ((View) menu.getParent()).getLayoutParams().height);
        // Console lines of the form webViewHeight:n and webViewWidth:n set the size directly,
        // replacing the 60.
        console(menu, "webViewHeight:48");
        console(menu, "webViewWidth:300");
        assertEquals(48, menu.getLayoutParams().height);
        assertEquals(300, menu.getLayoutParams().width);

        View loading = app.activity.findViewById(R.id.flMainContentSmartphone).findViewById(IdResources.rlLoadingWrapper);
        // The loading view covers the main page until the page is shown.
        assertEquals(View.VISIBLE, loading.getVisibility());
        // A false library report sets getLibIsDefined to false and hides the loading view within 3
        // seconds, with no onload from the page.
        console(app.page, "hasLibTelbero:false");
        assertEquals(Boolean.FALSE, app.page.getLibIsDefined());
        assertTrue("shown without waiting for onload", AppStart.runUntil(() -> loading.getVisibility() != View.VISIBLE, 3000));
        console(app.page, "hasLibTelbero:true");
        assertEquals(Boolean.TRUE, app.page.getLibIsDefined());
    }
}
