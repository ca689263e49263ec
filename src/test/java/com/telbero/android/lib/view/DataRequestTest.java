/*
 * Checks how a page's sendDataRequest reaches the backend as a dataRequest command, how the
 * dataResponse comes back to the page as an SGEvent.__call script, and when a later request is
 * answered from a stored answer instead. Each test starts the app through the PageCommands rule
 * with a reply fragment and finishes the page's loading. It then issues requests and reads the
 * dataRequest commands the backend received. Going offline makes a stored answer show up as a
 * request that never reached the backend.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page's sendDataRequest, the backend's dataResponse and the data-response cache. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class DataRequestTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /** The stand-in answers every dataRequest with this maxAge. */
    private static String answer(int maxAge) {
        // Every reply has status 200, body items=2 as text/plain and bucket cart, and only maxAge
        // varies. For example, answer(60) keeps the answer usable for 60 seconds, while the second
        // test shows that answer(0) sends the next request to the backend again.
        return ",'dataRequest':[{'c':'dataResponse','p':{'serial':'${p.serial}','pageId':'${p.pageId}','status':200,"
                + "'body':'items=2','bodyContentType':'text/plain','maxAge':" + maxAge + ",'bucket':'cart'}}]";
    }

    private void request(String serial, String src, String more) {
        // more is spliced in right after the src value, so it must begin with a comma, as in
        // ",'noCache':true". An empty string sends only serial and src.
        app.send("{'c':'sendDataRequest','p':{'serial':'" + serial + "','src':'" + src + "'" + more + "}}");
    }

    private String awaitAnswer(String serial) {
        // Blocks until the page has run the dataResponse script for this serial and returns the
        // script text, which callers check with contains.
        return app.awaitScript("SGEvent.__call('dataResponse',['" + serial + "',");
    }

    private List<Object> requestedPages() {
        List<Object> pages = new ArrayList<>();
        // Reads the pageId of each dataRequest the backend got, in the order app.sent lists them,
        // so tests can compare the sequence of pages asked for.
        for (Map<String, Object> request : app.sent("dataRequest")) {
            pages.add(request.get("pageId"));
        }
        return pages;
    }

    @Test
    public void theBackendAnswersThePageAndTheCachedAnswerServesTheNextRequest() throws Exception {
        app.start(answer(60), "");
        PageCommands.finishLoading(app.page);
        request("7", "sgapi:cart", ",'body':'a=1','bodyContentType':'application/x-www-form-urlencoded'");
        Map<String, Object> params = app.await("dataRequest");
        // The backend sees the page's unique id, a colon and the page's serial, for example
        // "<id>:7", while the answer to the page goes back under the bare "7".
        assertEquals(app.page.getUniqueIdAsString() + ":7", params.get("serial"));
        // The pageId is the src without its sgapi: scheme.
        assertEquals("cart", params.get("pageId"));
        assertEquals("a=1", params.get("body"));
        assertEquals("application/x-www-form-urlencoded", params.get("bodyContentType"));
        assertTrue(awaitAnswer("7").contains("SGEvent.__call(\"dataResponse\",[\"7\",200,\"items=2\",\"text\\/plain\"])"));

        // Offline, the second request to sgapi:cart can only be answered from the 60-second answer
        // stored by the first.
        PageCommands.goOffline();
        request("8", "sgapi:cart", "");
        assertTrue(awaitAnswer("8").contains("SGEvent.__call(\"dataResponse\",[\"8\",200,\"items=2\",\"text\\/plain\"])"));
        // Gives a late backend request 300 ms to show up before the count is checked.
        PageCommands.idle(300);
        assertEquals("served from the cache", 1, app.sent("dataRequest").size());
    }

    @Test
    public void answersWithoutMaxAgeOrPastItAndRequestsWithNoCacheGoToTheBackend() throws Exception {
        // Three pages get answers with maxAge 0, 1 and 60, and app.replies switches the reply
        // before each next request.
        app.start(answer(0), "");
        PageCommands.finishLoading(app.page);
        request("1", "sgapi:uncached", "");
        awaitAnswer("1");
        app.replies(PageCommands.home(answer(1), ""));
        request("2", "sgapi:expiring", "");
        awaitAnswer("2");
        app.replies(PageCommands.home(answer(60), ""));
        request("3", "sgapi:cached", "");
        awaitAnswer("3");
        // After 1100 ms the 1-second answer for expiring has run out, while the 60-second answer
        // for cached still holds.
        PageCommands.idle(1100);

        PageCommands.goOffline();
        request("4", "sgapi:cached", "");
        awaitAnswer("4");
        request("5", "sgapi:uncached", "");
        request("6", "sgapi:expiring", "");
        // noCache sends even the still-fresh cached page to the backend.
        request("7", "sgapi:cached", ",'noCache':true");
        awaitAnswer("7");
        // Requests 1 to 3 give the first three entries. Request 4 is missing because it was served
        // from the cache. Requests 5, 6 and 7 add uncached (maxAge 0), expiring (past its 1
        // second) and cached (noCache).
        assertEquals(Arrays.asList("uncached", "expiring", "cached", "uncached", "expiring", "cached"), requestedPages());
    }
}
