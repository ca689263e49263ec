/*
 * Tests the cache store from ControllerRegistry and the CoreManager resource manager that fills
 * and reads it. The tests cover variables keyed by name and context, web storage items with a time
 * to live, and cached pages and data responses. They also cover clearing with and without
 * variables and moving a legacy SQLite variable table into the store. Answers records every
 * ContentListener callback as an Object[] row in call order, and ResourceLoadingTest reuses it.
 */
package com.telbero.android.lib.core.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telbero.android.PageCommands;
import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.core.CoreManager;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.a.ContentListener;
import com.telbero.android.lib.core.a.ResourceManager;
import com.telbero.android.lib.model.commands.server.SGCommandsJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The store jobs of the cache, reached as the app reaches them: ControllerRegistry and CoreManager. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreJobsTest {

    private CacheStore cache;

    @Before
    public void setUp() {
        // Fetched anew before each test from the registry.
        cache = ControllerRegistry.getCacheStore();
    }

    /** Collects what a ResourceManager answers, as a page tracker would. */
    public static class Answers implements ContentListener {
        /**
         * Each row holds the callback's arguments in parameter order. The lists are plain
         * ArrayLists, filled by whichever thread calls back.
         */
        public final List<Object[]> updated = new ArrayList<>();
        public final List<Object[]> ready = new ArrayList<>();
        public final List<Object[]> loaded = new ArrayList<>();

        @Override
        public void onDataReady(String requestId, Object data, long cacheTime) {
            ready.add(new Object[]{requestId, data, cacheTime});
        }

        @Override
        public void onDataResponse(String requestId, int index, String oldUrl, String cacheUrl) {
            loaded.add(new Object[]{requestId, index, oldUrl, cacheUrl});
        }

        @Override
        public void onContentUpdated(String requestId, String path, String content, boolean fromCache) {
            updated.add(new Object[]{requestId, path, content, fromCache});
        }
    }

    @Test
    public void variablesPerContextAreStoredReplacedPurgedAndSentAsVars() throws Exception {
        cache.putVariable(new CacheEntry("first", "null", "did"));
        // A second put with the same name and context replaces the first, so "did" in the context
        // "null" reads D1. The context is the string "null", not a null reference.
        cache.putVariable(new CacheEntry("D1", "null", "did"));
        cache.putVariable(new CacheEntry("AL1", "appStart", "autoLoginKey"));
        cache.putVariable(new CacheEntry("T1", "pushTokenContext", "did"));

        assertEquals("D1", cache.getVariable("did", "null").value);
        assertEquals("AL1", cache.getVariable("autoLoginKey", "appStart").value);
        JSONObject vars = new SGCommandsJson().getJSONObject("vars");
        // Of the four entries, only the variable in the context "null" appears in vars.
        // autoLoginKey in appStart and did in pushTokenContext stay out, giving {"did":"D1"}.
        assertEquals("{\"did\":\"D1\"}", vars.toString());

        // Removes the name in every context: both "did" entries go, while autoLoginKey stays and
        // vars becomes empty.
        cache.removeVariable("did");
        assertNull(cache.getVariable("did", "null"));
        assertNull(cache.getVariable("did", "pushTokenContext"));
        assertEquals("AL1", cache.getVariable("autoLoginKey", "appStart").value);
        assertEquals(0, new SGCommandsJson().getJSONObject("vars").length());
    }

    @Test
    public void webStorageKeepsItsTimeToLiveAndTheSplashSourceNeverExpires() throws Exception {
        cache.putWebStorageItem("k", new WebStorageEntry("[\"old\"]", 1));
        cache.putWebStorageItem("k", new WebStorageEntry("[\"hello\"]", 1));
        cache.putWebStorageItem("kept", new WebStorageEntry("[\"long\"]", 3600));
        cache.putWebStorageItem("splashScreenSource", new WebStorageEntry("sgapi://splash", 0L));
        cache.putWebStorageItem("gone", new WebStorageEntry("[1]", 0L));
        cache.removeWebStorageItem("gone");

        // The second put replaced the first value, so the array holds the requested key, "0" and
        // the stored json "[\"hello\"]".
        assertEquals("[\"key\",\"0\",\"hello\"]", cache.getWebStorageItem("k", "key").toJsonArray().toString());
        assertNull(cache.getWebStorageItem("gone", "gone"));

        // The 1100 ms sleep outlasts the 1-second time to live of "k". The purge drops it, while
        // "kept" (3600 s) and the splash source stored with 0 survive.
        Thread.sleep(1100);
        cache.purgeExpired();
        assertNull(cache.getWebStorageItem("k", "key"));
        assertNotNull(cache.getWebStorageItem("kept", "kept"));
        assertEquals("sgapi://splash", cache.getWebStorageItem("splashScreenSource", null).json);
    }

    @Test
    public void pagesAndDataResponsesComeBackFromTheCacheUntilCleared() {
        PageCommands.goOffline();
        ResourceManager core = CoreManager.getInstance();
        String html = "<html><body><p>cached</p></body></html>";

        core.setPage("/app/home", "http://127.0.0.1:1/app/", html, "shop", 60);
        core.storeDataResponse(200, "rid", "serial:7", "{\"a\":1}", "application/json", "shop", 60);
        // A data response stored with a time to live of 0 is not kept, as the null at the
        // sg_data:never key shows.
        core.storeDataResponse(200, "never", "serial:8", "{}", "application/json", "shop", 0);
        Answers answers = new Answers();
        core.requestPage(answers, null, "/app/home");
        core.requestData(answers, false, "rid", "http://127.0.0.1:1/data", null, null, "POST");

        // A page row carries path, source url, html and true for fromCache.
        assertEquals(Arrays.asList("/app/home", "http://127.0.0.1:1/app/", html, true), Arrays.asList(answers.updated.get(0)));
        // A data row carries the requested url, the stored status 200, the body and the content
        // type, in the slots Answers names requestId, index, oldUrl and cacheUrl.
        assertEquals(Arrays.asList("http://127.0.0.1:1/data", 200, "{\"a\":1}", "application/json"), Arrays.asList(answers.loaded.get(0)));
        assertNull(cache.getDataResponse("sg_data:never"));

        // a web view's refresh removes its page by its source without the scheme
        cache.removePage("/app/home");
        assertNull(cache.getPage("sg_page:/app/home"));

        cache.putWebStorageItem("k", new WebStorageEntry("[1]", 0L));
        cache.putVariable(new CacheEntry("D1", "null", "did"));
        // clearAll(false) drops data responses and web storage but keeps variables; clearAll(true)
        // also drops the variables.
        cache.clearAll(false);
        assertNull(cache.getDataResponse("sg_data:rid"));
        assertNull(cache.getWebStorageItem("k", "k"));
        assertEquals("D1", cache.getVariable("did", "null").value);
        cache.clearAll(true);
        assertNull(cache.getVariable("did", "null"));
    }

    @Test
    public void legacyVariablesMoveOnceIntoTheStoreAndTheOldDatabaseGoes() throws Exception {
        Context context = SGAbstractApplication.getAppContext();
        String name = "telbero_sql_based_web_cache_engine.db";
        // Builds a database at version 15 with the variable table and two rows. clearDatabase then
        // moves those rows into the store and deletes the file, as the three asserts check.
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
        legacy.execSQL("CREATE TABLE variable_entry_table (name TEXT, value TEXT,context TEXT, PRIMARY KEY (name, context))");
        legacy.execSQL("INSERT INTO variable_entry_table VALUES (?,?,?)", new Object[]{"autoLoginKey", "AL123", "appStart"});
        legacy.execSQL("INSERT INTO variable_entry_table VALUES (?,?,?)", new Object[]{"did", "D9", "null"});
        legacy.setVersion(15);
        legacy.close();

        WebCacheDatabase.clearDatabase();

        assertEquals("AL123", cache.getVariable("autoLoginKey", "appStart").value);
        assertEquals("{\"did\":\"D9\"}", new SGCommandsJson().getJSONObject("vars").toString());
        assertFalse(context.getDatabasePath(name).exists());
    }
}
