/*
 * Checks what the app stores and sends back: variables the backend sets, an autologin key for the
 * next appStart, web storage entries a page writes and reads, and clearCache for those entries and
 * for stored data answers. Backend traffic is read from the received messages, each holding a cmds
 * list and a vars map. A page's reads come back as webStorageResponse scripts. Requests go through
 * request, which waits for the page's dataResponse before a test inspects what was sent.
 */
package com.telbero.android.lib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.telbero.android.FreshProcess;
import com.telbero.android.PageCommands;
import com.telbero.android.start.AppStart;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** setVariable, setAutologinKey, setWebStorageEntry/getWebStorageEntry and clearCache. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageCommands.Scripts.class)
public class StorageTest {

    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    @Rule
    public final PageCommands app = new PageCommands();

    /**
     * Each data answer is kept 60 seconds in a bucket named after its page, for example b-d1 for
     * sgapi:d1, so clearCache can name a single bucket.
     */
    private static final String ANSWER = ",'dataRequest':[{'c':'dataResponse','p':{'serial':'${p.serial}','pageId':'${p.pageId}',"
            + "'status':200,'body':'b','bodyContentType':'text/plain','maxAge':60,'bucket':'b-${p.pageId}'}}]";

    private void request(String serial, String src) {
        app.send("{'c':'sendDataRequest','p':{'serial':'" + serial + "','src':'" + src + "'}}");
        // Waiting for the answer makes sure the request was served, by the backend or the cache,
        // before the caller counts requests.
        app.awaitScript("SGEvent.__call('dataResponse',['" + serial + "',");
    }

    private Object variablesSentWith(String serial) {
        // Returns the vars of the first message holding a command whose serial ends in ":" plus
        // the serial, since the backend sees the page id before it. Returns null when no message
        // matches.
        for (Map<String, Object> message : app.backend.getReceivedMessages()) {
            for (Map<String, Object> command : (Iterable<Map<String, Object>>) message.get("cmds")) {
                Map<?, ?> params = (Map<?, ?>) command.get("p");
                if (params.get("serial") != null && params.get("serial").toString().endsWith(":" + serial)) {
                    return message.get("vars");
                }
            }
        }
        return null;
    }

    /** The page got the stored value under the serial, with the item's age in seconds. */
    private static boolean stored(String scripts, String serial, String value) {
        // The age appears as a quoted run of digits between the serial and the value. The value is
        // quoted so characters such as { and " match literally.
        return scripts.matches("(?s).*SGEvent\\.__call\\(\"webStorageResponse\",\\[\"" + serial + "\",\"\\d+\","
                + Pattern.quote(value) + "\\]\\).*");
    }

    /**
     * Builds the expected vars map: did with the device id is always present, followed by name and
     * value pairs. For example, vars("session","s1") gives did and session. The pairs must come as
     * name then value, in an even count.
     */
    private static Map<String, String> vars(String... pairs) {
        Map<String, String> vars = new HashMap<>();
        vars.put("did", AppStart.DEVICE_ID);
        for (int i = 0; i < pairs.length; i += 2) {
            vars.put(pairs[i], pairs[i + 1]);
        }
        return vars;
    }

    @Test
    public void variablesGoWithTheNextCommandsAndTheAutologinKeyWithTheNextAppStart() throws Exception {
        // The appStart reply sets a session variable and an autologin key.
        app.start(ANSWER, ",{'c':'setVariable','p':{'name':'session','value':'s1'}},{'c':'setAutologinKey','p':{'key':'login-1'}}");
        // The first appStart goes out before any key is stored, so it carries none.
        assertNull(app.sent("appStart").get(0).get("autoLoginKey"));
        PageCommands.finishLoading(app.page);
        request("1", "sgapi:cart");
        assertEquals(vars("session", "s1"), variablesSentWith("1"));

        // Finishing and relaunching the activity sends a second appStart, which must carry the
        // stored key.
        app.activity.finish();
        AppStart.launch();
        assertTrue(AppStart.runUntil(() -> app.sent("appStart").size() == 2, 10000));
        assertEquals("login-1", app.sent("appStart").get(1).get("autoLoginKey"));
    }

    @Test
    public void onlyTheBackendSetsVariablesButNotTheDeviceIdAndOneWithoutValueIsRemoved() throws Exception {
        // The start reply sets session and tries to set did. getPage later answers with a
        // setVariable for session that has no value.
        app.start(ANSWER + ",'getPage':[{'c':'setVariable','p':{'name':'session'}}]",
                ",{'c':'setVariable','p':{'name':'session','value':'s1'}},{'c':'setVariable','p':{'name':'did','value':'other'}}");
        PageCommands.finishLoading(app.page);
        // A variable the page sets itself must not appear in vars.
        app.send("{'c':'setVariable','p':{'name':'fromPage','value':'p'}}");
        request("1", "sgapi:cart");
        // did keeps the device id even though the backend tried to set it to other.
        assertEquals(vars("session", "s1"), variablesSentWith("1"));

        app.send("{'c':'openPage','p':{'src':'sgapi:next'}}");
        AppStart.runUntil(() -> !app.sent("getPage").isEmpty(), 10000);
        PageCommands.idle(300);
        request("2", "sgapi:cart");
        // The valueless setVariable from getPage removed session, leaving only did.
        assertEquals(vars(), variablesSentWith("2"));
    }

    @Test
    public void webStorageAnswersThePageWithTheStoredItemUntilItsTimeout() throws Exception {
        app.start("", "");
        PageCommands.finishLoading(app.page);
        // All five commands go in one message: token has a 1-second timeout, and missing was never
        // stored.
        app.send("{'c':'setWebStorageEntry','p':{'name':'cart','value':{'items':2}}},"
                + "{'c':'setWebStorageEntry','p':{'name':'token','value':'t1','timeout':1}},"
                + "{'c':'getWebStorageEntry','p':{'name':'cart','serial':1}},"
                + "{'c':'getWebStorageEntry','p':{'name':'token','serial':2}},"
                + "{'c':'getWebStorageEntry','p':{'name':'missing','serial':3}}");
        // Waits for the answer to serial 3, the last read, and then checks the two earlier answers
        // in the same script text.
        String scripts = app.awaitScript("'webStorageResponse',['3'");
        assertTrue(scripts, stored(scripts, "1", "{\"items\":2}"));
        assertTrue(scripts, stored(scripts, "2", "\"t1\""));
        // An unknown name is answered with null for both the age and the value.
        assertTrue(scripts, scripts.contains("SGEvent.__call(\"webStorageResponse\",[\"3\",null,null])"));

        // 1100 ms passes token's 1-second timeout, so reading it again is answered like a missing
        // entry.
        Thread.sleep(1100);
        app.send("{'c':'getWebStorageEntry','p':{'name':'token','serial':4}}");
        assertTrue(app.awaitScript("['4'").contains("SGEvent.__call(\"webStorageResponse\",[\"4\",null,null])"));
    }

    @Test
    public void clearCacheWithKeysAndBucketsClearsOnlyThose() throws Exception {
        app.start(ANSWER, "");
        PageCommands.finishLoading(app.page);
        app.send("{'c':'setWebStorageEntry','p':{'name':'k1','value':1}},{'c':'setWebStorageEntry','p':{'name':'k2','value':2}}");
        request("1", "sgapi:d1");
        request("2", "sgapi:d2");
        // Names only entry k1 and bucket b-d1, so k2 and the d2 answer must stay.
        app.send("{'c':'clearCache','p':{'keys':['k1'],'buckets':['b-d1']}},"
                + "{'c':'getWebStorageEntry','p':{'name':'k1','serial':3}},{'c':'getWebStorageEntry','p':{'name':'k2','serial':4}}");
        String scripts = app.awaitScript("['4'");
        assertTrue(scripts, scripts.contains("[\"3\",null,null]"));
        assertTrue(scripts, stored(scripts, "4", "2"));

        // Offline, an answer served from the cache adds no dataRequest. d2 keeps the count at 2,
        // and d1 raises it to 3 because its bucket was cleared.
        PageCommands.goOffline();
        request("5", "sgapi:d2");
        assertEquals("d2 from the cache", 2, app.sent("dataRequest").size());
        request("6", "sgapi:d1");
        assertEquals("d1 from the backend", 3, app.sent("dataRequest").size());
    }

    @Test
    public void clearCacheWithoutKeysClearsAllButTheVariables() throws Exception {
        app.start(ANSWER, ",{'c':'setVariable','p':{'name':'session','value':'s1'}}");
        PageCommands.finishLoading(app.page);
        app.send("{'c':'setWebStorageEntry','p':{'name':'k1','value':1}}");
        request("1", "sgapi:d1");
        // clearCache with no keys wipes storage entries, stored data answers and the web view's
        // own cache, but keeps variables.
        app.send("{'c':'clearCache','p':{}},{'c':'getWebStorageEntry','p':{'name':'k1','serial':2}}");
        assertTrue(app.awaitScript("['2'").contains("[\"2\",null,null]"));
        assertTrue("the page's own cache", shadowOf(app.page).wasClearCacheCalled());

        PageCommands.goOffline();
        request("3", "sgapi:d1");
        assertEquals("d1 from the backend", 2, app.sent("dataRequest").size());
        // session still goes with the request after clearCache.
        assertEquals(vars("session", "s1"), variablesSentWith("3"));
    }
}
