/*
 * Stores cached web content in a local SQLite file: resource bytes, rendered pages, data
 * responses, web-storage JSON, name/context variables and localized strings. Each put method first
 * selects by key, then either inserts a new row or updates the existing one through a compiled
 * statement. The page, resource and data-response reads and writes do nothing while the
 * shared-prefs cache reports the cache as ignored. Reads only return rows whose validuntil lies
 * after the current time. Every method reassigns the shared database field; executeSql and the
 * bulk-clear methods close that handle again, and the next call reopens it through the helper.
 */
package com.telbero.android.lib.core.cache.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.CacheInfo;
import com.telbero.android.lib.core.cache.CachedBody;
import com.telbero.android.lib.core.cache.CachedResource;
import com.telbero.android.lib.core.cache.WebStorageEntry;
import com.telbero.android.lib.ui.HtmlPatterns;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLite-backed cache with five tables: resources, set-page entries, data responses, web-storage
 * entries and name/context variables, plus a localized string table. Every expiring table stores
 * validuntil as an absolute epoch-millisecond value. A validuntil of 0 is treated as "never
 * expires" by the web-storage read and by purgeExpired(), but the other readers'
 * "validuntil > now" filter makes a 0 there read as expired.
 */
public class SqliteCacheStore extends SQLiteOpenHelper implements HtmlPatterns, CacheStore {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own tag.
     */
    private final String tag = getClass().getSimpleName();
    /**
     * Shared handle that most methods overwrite with the helper's current database. executeSql and
     * the finally blocks of the bulk methods close it; SQLiteOpenHelper hands out a freshly opened
     * database on the next get call.
     */
    private SQLiteDatabase database;
    /**
     * The file lives in the application's private databases directory under this name.
     */
    private final static String WEB_CACHE_DATABASE = "telbero_sql_based_web_cache_engine.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. Raising it runs
     * onUpgrade on existing installs, which copies the variable rows to the registry's cache store but
     * does not recreate any table.
     */
    private final static int WEB_CACHE_DATABASE_VERSION = 16;
    /**
     * Opening the writable database here forces onCreate or onUpgrade to run while the object is
     * being constructed, rather than on the first query.
     */
    public SqliteCacheStore() {
        // A null cursor factory makes SQLite use its default cursor class.
        super(SGAbstractApplication.getAppContext(), WEB_CACHE_DATABASE,
                null, WEB_CACHE_DATABASE_VERSION);

        this.getWritableDatabase();
    }

    /**
     * Reassigns the shared database field on every call. Callers close the returned cursor.
     */
    private Cursor queryReadable(String query, String[] selectionArgs){
        database = super.getReadableDatabase();
        Cursor cur = database
                .rawQuery(query, selectionArgs);
        if (cur == null) {
            return null;
        }
        return cur;
    }
    /**
     * Reads each column by position, so indices 0, 1 and 2 must keep matching the name, value,
     * context order used in onCreate. Its only caller is onUpgrade, which passes in its own
     * handle.
     */
    private List<CacheEntry> readAllVariables(SQLiteDatabase db){
        List<CacheEntry> entries = new ArrayList<CacheEntry>();

        Cursor cursor = db.rawQuery("SELECT * FROM variable_entry_table", null);
        if(cursor != null){
            while (cursor.moveToNext()) {
                CacheEntry v = new CacheEntry();
                v.name = cursor.getString(0);
                v.value = cursor.getString(1);
                v.context = cursor.getString(2);
                entries.add(v);
            }
            cursor.close();
        }
        return entries;
    }

    /**
     * Builds one "... IN(?,?)" statement from clip, which must end with the open parenthesis, and
     * binds the keys to its parameters. Every key gets the same prefix; null or blank keys are
     * skipped. A null or blank list or clip runs nothing. Example: keys [x, y], prefix "sg_page:"
     * gives IN(?,?) with 'sg_page:x' and 'sg_page:y'.
     */
    private void deleteWhereIn(List<String> keys, String clip, String prefix){
        if (keys != null && keys.size() > 0 && clip != null && clip.trim().length() > 0) {
            StringBuffer clipBuilder = new StringBuffer(clip);
            List<String> args = new ArrayList<String>();
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                if (key != null && key.trim().length() > 0) {
                    // The comma is added only after the first kept key, so the number of
                    // placeholders always equals args.size() even when blank keys are skipped.
                    // Example: [a, "", b] gives IN(?,?) with two arguments.
                    clipBuilder.append(args.isEmpty() ? "?" : ",?");
                    args.add(prefix + key);
                }
            }
            clipBuilder.append(")");
            String query = clipBuilder.toString();
            // toArray yields an Object[], which fills the varargs bindArgs of executeSql directly.
            executeSql(query, args.toArray());
        }
    }

    /**
     * Each call opens the writable database, runs one statement with the given parameters and
     * closes it again. Callers that issue several statements pay for a reopen each time.
     */
    private void executeSql(String sql, Object... bindArgs) {
        if (sql != null) {
            Log.v(tag, "execSQL: " + sql);
            database = getWritableDatabase();
            if (database != null) {
                database.execSQL(sql, bindArgs);
                database.close();
            }
        }
    }

    @Override
    public CachedBody getResource(String url){
        CachedBody body = null;
        // When the cache is ignored, no query runs and the caller receives null, the same as on a
        // miss.
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            Log.d(tag, "readResourceEntry for key : " + url);
            // The time goes in as a text parameter. Under SQLite's comparison rules, a bound value
            // has no affinity and the INTEGER column applies numeric affinity to it, so validuntil
            // is compared as a number.
            String query = "SELECT data, validuntil FROM resource_entry_table WHERE cachekey = ? AND validuntil > ? LIMIT 1";
            String[] params = {
                    url,
                    String.valueOf(System.currentTimeMillis())
            };
            Cursor cur = queryReadable(query, params);
            // LIMIT 1 caps the row count at one, so a count of zero means the key is missing or
            // its entry has expired.
            if (cur.getCount() == 1) {
                if (cur.moveToFirst()) {
                    byte[] b = cur.getBlob(0);
                    Long validUntil = cur.getLong(1);
                    if (b != null) {
                        body = new CachedBody(b, validUntil);
                    }
                }
            }
            cur.close();
        } else {
            Log.v(tag, "readResourceEntry failed. ignore cache.");
        }
        return body;
    }
    @Override
    public WebStorageEntry getWebStorageItem(String name, String serial) {
        WebStorageEntry entry = null;
        // SELECT * returns columns in table order, so index 1 is value and index 2 is created, as
        // defined in onCreate.
        String query = "SELECT * FROM web_storage_entry_table WHERE cachekey = ? AND (validuntil > ? OR validuntil = 0) LIMIT 1";
        String[] params = {
                name,
                String.valueOf(System.currentTimeMillis())
        };
        Cursor cur = queryReadable(query, params);
        if (cur.getCount() == 1) {
            if (cur.moveToFirst()) {
                String json = cur.getString(1);
                // Integer division truncates the age. Example: an entry created 90,500 ms ago
                // reports "90" seconds.
                long ageInSeconds = (System.currentTimeMillis() - cur.getLong(2)) / 1000;
                if (json != null) {
                    // The serial is not stored in the table; it is passed through from the caller
                    // unchanged.
                    entry = new WebStorageEntry(json, serial, Long.toString(ageInSeconds));
                }
            }
        }
        cur.close();
        return entry;
    }
    @Override
    public void purgeExpired() {
        try {
            Log.v(tag, "clear invalid cache entries.");
            // Each DELETE reads the clock separately, so the cutoff can move forward slightly
            // between tables. The strict "< now" test leaves a row whose validuntil equals now,
            // although the readers already treat that row as expired. validuntil > 0 keeps
            // never-expiring rows.
            executeSql("DELETE FROM web_storage_entry_table WHERE (validuntil < " + System.currentTimeMillis() + " AND validuntil > 0)");
            executeSql("DELETE FROM set_page_entry_table WHERE (validuntil < " + System.currentTimeMillis() + " AND validuntil > 0)");
            executeSql("DELETE FROM data_response_entry_table WHERE (validuntil < " + System.currentTimeMillis() + " AND validuntil > 0)");
            executeSql("DELETE FROM resource_entry_table WHERE (validuntil < " + System.currentTimeMillis() + " AND validuntil > 0)");
        } catch (SQLiteDiskIOException e){
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        } finally {
            // Closes the handle that a failed statement may have left open, since executeSql
            // closes it only after a statement succeeds.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public void putVariable(CacheEntry entry) {
        if (entry != null) {
            String value = entry.value;
            String context = entry.context;
            String name = entry.name;

            // A null context is stored as the four-letter text "null". getVariables(null) does not
            // look for that text; it reads every row instead.
            if (context == null) {
                context = "null";    //$NON-NLS-1$
            }
            // The lookup and the following insert or update run as separate statements on the same
            // handle. The handle is left open afterwards.
            database = super.getWritableDatabase();
            Cursor cur = database.rawQuery("SELECT value FROM variable_entry_table WHERE name = ? AND context = ? ",
                    new String[]{
                            name,
                            context});
            // No row for this name and context means insert; an existing row means update.
            if (cur.getCount() == 0) {
                cur.close();
                Log.d(tag, "writeVariableEntry. insert new entry : "  //$NON-NLS-1$
                        + name);
                SQLiteStatement statement = database.compileStatement("INSERT INTO variable_entry_table (name,value,context) VALUES (?,?,?)");
                statement.bindString(1, name);
                statement.bindString(2, value);
                statement.bindString(3, context);
                statement.executeInsert();
                statement.close();
            } else {
                cur.close();
                // The update matches on the primary key (name, context), so rows with the same
                // name under other contexts keep their values.
                SQLiteStatement statement = database.compileStatement("UPDATE variable_entry_table SET value = ?,context = ? WHERE name = ? AND context = ?");
                statement.bindString(1, value);
                // context is set to the value it is matched on, so the row keeps its key.
                statement.bindString(2, context);
                statement.bindString(3, name);
                statement.bindString(4, context);
                statement.executeInsert();
                statement.close();
            }
        }
    }
    @Override
    public void putDataResponse(String key, CachedResource resource) {
        // While the cache is ignored, the call returns without writing anything and only logs.
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            if (key != null && resource != null) {
                String serial = resource.serial;
                int status = resource.status;
                String body = resource.body;
                String bucket = resource.bucket;
                String bodyContentType = resource.bodyContentType;
                // The resource's ttl field is treated as seconds to live. Example: 60 gives
                // now + 60,000 ms.
                long expires = resource.ttl * 1000L +
                        System.currentTimeMillis();
                // The key is stored exactly as given. removeEntries matches this table on
                // "sg_data:" plus each of its keys, so it reaches only rows written under keys of
                // that form.
                database = super.getWritableDatabase();
                Cursor cur = database.rawQuery("SELECT body FROM data_response_entry_table WHERE cachekey = ? ",
                        new String[]{key});
                if (cur.getCount() == 0) {
                    cur.close();
                    Log.d(tag, "writeDataResponseEntry. insert new entry : "  //$NON-NLS-1$
                            + key);
                    // getDataResponse reads the columns back in this same order.
                    SQLiteStatement statement = database.compileStatement("INSERT INTO data_response_entry_table (cachekey,serial,status,body,bodycontenttype,bucket,validuntil) VALUES (?,?,?,?,?,?,?)");
                    statement.bindString(1, key);
                    statement.bindString(2, serial);
                    statement.bindLong(3, status);
                    statement.bindString(4, body);
                    statement.bindString(5, bodyContentType);
                    statement.bindString(6, bucket);
                    statement.bindLong(7, expires);
                    statement.executeInsert();
                    statement.close();
                } else {
                    cur.close();
                    Log.d(tag, "writeDataResponseEntry. update existing entry : "  //$NON-NLS-1$
                            + key);
                    // Updates by cachekey, the table's primary key, so at most one row changes.
                    SQLiteStatement statement = database.compileStatement("UPDATE data_response_entry_table SET serial = ?,status = ?,body = ?,bodycontenttype = ?,bucket = ?,validuntil = ? WHERE cachekey = ?");
                    statement.bindString(1, serial);
                    statement.bindLong(2, status);
                    statement.bindString(3, body);
                    statement.bindString(4, bodyContentType);
                    statement.bindString(5, bucket);
                    statement.bindLong(6, expires);
                    statement.bindString(7, key);
                    statement.executeInsert();
                    statement.close();
                }
            }
        } else {
            Log.v(tag, "writeDataResponseEntry failed. ignore cache.");
        }
    }
    @Override
    public void putResource(String key, CachedBody body) {
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            if (key != null && body != null) {
                byte[] data = body.bytes;
                // expiresAt is used as-is when it is not earlier than now. A smaller value is
                // taken as a duration in milliseconds and added to now. Example: 60,000 becomes
                // now + 60,000, while a future epoch time is stored unchanged.
                long expires = body.expiresAt;
                long now = System.currentTimeMillis();
                if (expires < now) {
                    expires += now;
                }
                // Shares the select-then-insert-or-update pattern of the other put methods, keyed
                // on cachekey.
                database = super.getWritableDatabase();
                Cursor cur = database.rawQuery(
                        "SELECT data FROM resource_entry_table WHERE cachekey = ? ",
                        new String[]{key});
                if (cur.getCount() == 0) {
                    cur.close();
                    Log.d(tag, "writeResourceEntry. insert new entry : "  //$NON-NLS-1$
                            + key);
                    SQLiteStatement statement = database.compileStatement("INSERT INTO resource_entry_table (cachekey,data,validuntil) VALUES (?,?,?)");
                    statement.bindString(1, key);
                    statement.bindBlob(2, data);
                    statement.bindLong(3, expires);
                    statement.executeInsert();
                    statement.close();
                } else {
                    cur.close();
                    Log.d(tag, "writeResourceEntry. update existing entry : "  //$NON-NLS-1$
                            + key);
                    SQLiteStatement statement = database.compileStatement("UPDATE resource_entry_table SET data = ?,validuntil = ? WHERE cachekey = ?");
                    statement.bindBlob(1, data);
                    statement.bindLong(2, expires);
                    statement.bindString(3, key);
                    statement.executeInsert();
                    statement.close();
                }
            }
        } else {
            Log.v(tag, "writeResourceEntry failed. ignore cache.");
        }

    }
    @Override
    public void putPage(String key, CacheInfo info) {
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            if (key != null && info != null) {
                String content = info.content;
                String baseUrl = info.baseUrl;
                String bucket = info.bucket;
                // maxAge is in seconds. Example: 300 gives now + 300,000 ms. A maxAge of 0 gives
                // now, which getPage already treats as expired because it requires validuntil >
                // now; purgeExpired removes such a row once the clock has passed it.
                long expires = info.maxAge * 1000L +
                        System.currentTimeMillis();
                database = super.getWritableDatabase();
                Cursor cur = database
                        .rawQuery(
                                "SELECT content FROM set_page_entry_table WHERE cachekey = ? ", new String[] { key });
                if (cur.getCount() == 0) {
                    cur.close();
                    Log.d(tag, "writeResourceEntry. insert new entry : "  //$NON-NLS-1$
                            + key);
                    // removePage and removeEntries look up this table with "sg_page:" prefixed to
                    // their key, so only pages stored under keys of that form can be removed
                    // there.
                    SQLiteStatement statement = database.compileStatement("INSERT INTO set_page_entry_table (cachekey,content,baseurl,bucket,validuntil) VALUES (?,?,?,?,?)");
                    statement.bindString(1, key);
                    statement.bindString(2, content);
                    statement.bindString(3, baseUrl);
                    statement.bindString(4, bucket);
                    statement.bindLong(5, expires);
                    statement.executeInsert();
                    statement.close();
                } else {
                    cur.close();
                    Log.d(tag, "writeResourceEntry. update existing entry : "  //$NON-NLS-1$
                            + key);
                    // Replaces every stored column except cachekey.
                    SQLiteStatement statement = database.compileStatement("UPDATE set_page_entry_table SET content = ?,baseurl = ?,bucket = ?,validuntil = ? WHERE cachekey = ?");
                    statement.bindString(1, content);
                    statement.bindString(2, baseUrl);
                    statement.bindString(3, bucket);
                    statement.bindLong(4, expires);
                    statement.bindString(5, key);
                    statement.executeInsert();
                    statement.close();
                }
            }
        } else {
            Log.v(tag, "writeSetPageEntry failed. ignore cache.");
        }
    }
    @Override
    public void putWebStorageItem(String key, WebStorageEntry entry) {
        // The non-short-circuit & evaluates both null checks. The fields of entry are only read
        // once both checks have passed.
        boolean setContent = entry != null & key != null;
        if (setContent) {
            String json = entry.json;
            long expires = entry.ttl;
            // A ttl of 0 is stored unchanged as validuntil 0 and means "never expires". Any
            // other value is seconds to live.
            if (expires != 0) {
                expires = expires * 1000L
                        + System.currentTimeMillis();
            }
            // Unlike the other put methods, this one does not check the ignored-cache flag, so
            // web-storage writes happen even while the cache is ignored.
            database = super.getWritableDatabase();
            Cursor cur = database
                    .rawQuery(
                            "SELECT value FROM web_storage_entry_table WHERE cachekey = ? ", new String[] { key });
            if (cur.getCount() == 0) {
                cur.close();
                Log.d(tag, "writeWebStorageEntry. insert new entry : "  //$NON-NLS-1$
                        + key);
                // A write with ttl 0 stores validuntil 0, which getWebStorageItem accepts and
                // purgeExpired skips.
                SQLiteStatement statement = database.compileStatement("INSERT INTO web_storage_entry_table (cachekey,value,created,validuntil) VALUES (?,?,?,?)");
                statement.bindString(1, key);
                statement.bindString(2, json);
                // created is reset on every write, so the age reported by getWebStorageItem counts
                // from the last write, not the first one.
                statement.bindLong(3, System.currentTimeMillis());
                statement.bindLong(4, expires);
                statement.executeInsert();
                statement.close();
            } else {
                cur.close();
                Log.d(tag, "writeWebStorageEntry. update existing entry : "  //$NON-NLS-1$
                        + key);
                SQLiteStatement statement = database.compileStatement("UPDATE web_storage_entry_table SET value = ?,created = ?,validuntil = ? WHERE cachekey = ?");
                statement.bindString(1, json);
                statement.bindLong(2, System.currentTimeMillis());
                statement.bindLong(3, expires);
                statement.bindString(4, key);
                statement.executeInsert();
                statement.close();
            }
        }
    }
    @Override
    public void putVariables(List<CacheEntry> entries) {
        // Each entry is written on its own, with no surrounding transaction. A null element is
        // skipped by putVariable's own null check.
        for(CacheEntry entry : entries) {
            putVariable(entry);
        }
    }
    @Override
    public void removeEntries(List<String> keys, List<String> buckets) {
        // Example: keys ["home"] deletes "sg_page:home" from pages, "sg_data:home" from data
        // responses, and "home" from web storage and resources. Each call runs a separate
        // statement through executeSql, which closes and reopens the handle.
        if(keys != null){
            deleteWhereIn(keys, "DELETE FROM set_page_entry_table WHERE cachekey IN(", "sg_page:");
            deleteWhereIn(keys, "DELETE FROM data_response_entry_table WHERE cachekey IN(", "sg_data:");
            deleteWhereIn(keys, "DELETE FROM web_storage_entry_table WHERE cachekey IN(", "");
            deleteWhereIn(keys, "DELETE FROM resource_entry_table WHERE cachekey IN(", "");
        }
        // Only the page and data-response tables have a bucket column, so only those two are
        // cleared by bucket.
        if(buckets != null) {
            // Buckets are stored as given, so they are matched without a prefix.
            deleteWhereIn(buckets, "DELETE FROM set_page_entry_table WHERE bucket IN(", "");
            deleteWhereIn(buckets, "DELETE FROM data_response_entry_table WHERE bucket IN(", "");
        }
    }

    @Override
    public void clearAll(boolean includeVariables){
        try {
            Log.v(tag, "clearCache");
            // The localized string table is not cleared here; clearStringResources handles it.
            executeSql("DELETE FROM resource_entry_table");
            executeSql("DELETE FROM set_page_entry_table");
            executeSql("DELETE FROM data_response_entry_table");
            executeSql("DELETE FROM web_storage_entry_table");
            // Variables are kept unless the caller asks for them, so a normal cache clear leaves
            // name/context values in place.
            if (includeVariables) {
                executeSql("DELETE FROM variable_entry_table");
            }
        } catch (SQLiteDiskIOException e){
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }
    @Override
    public CacheInfo getPage(String key) {
        CacheInfo info = null;
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            Log.d(tag, "readSetPageEntry for key : " + key);
            // The cachekey is used as given. removePage adds "sg_page:" before deleting, so
            // callers of this method pass the already-prefixed key.
            String query = "SELECT content, baseurl, bucket, validuntil FROM set_page_entry_table WHERE cachekey = ? AND validuntil > ? LIMIT 1";
            Cursor cur = queryReadable(query, new String[]{
                    key,
                        String.valueOf(System.currentTimeMillis()) });
            if (cur.getCount() == 1) {
                String content = null;
                String baseUrl = null;
                String bucket = null;
                Long expires= null;
                if (cur.moveToFirst()) {
                    content = cur.getString(0);
                    baseUrl = cur.getString(1);
                    bucket = cur.getString(2);
                    expires = cur.getLong(3);
                    // bucket may be null, but content and baseUrl must both be present before an
                    // entry is returned.
                    if(content != null && baseUrl != null) {
                        info = new CacheInfo(content, baseUrl, bucket, expires);
                    }
                }
            }
            cur.close();
        } else {
            Log.v(tag, "readResourceEntry failed. ignore cache.");
        }
        return info;
    }
    @Override
    public CacheEntry getVariable(String name, String context) {
        // (name, context) is the table's primary key, so this query matches at most one row.
        String query = "SELECT value FROM variable_entry_table WHERE name = ? AND context = ? ";
        // Unlike putVariable, a null context is not turned into the text "null" here.
        String[] selectionArgs = new String[]{ name, context };
        Cursor cur = queryReadable(query, selectionArgs);
        if (cur.getCount() == 1) {
            if (cur.moveToFirst()) {
                String value = cur.getString(0);
                if (value != null) {
                    Log.d(tag, "readVariableEntry for " + name + " and " + context //$NON-NLS-1$ //$NON-NLS-2$
                            + " is " + value); //$NON-NLS-1$
                    // The cursor is closed before the early return, because that return skips the
                    // close further down.
                    cur.close();
                    return new CacheEntry(value, context, name);
                }
            }
        }
        cur.close();
        return null;
    }
    @Override
    public void clearStringResources() {
        try {
            executeSql("DELETE FROM data_string_resource_entry_table");
        } catch (SQLiteDiskIOException e){
            e.printStackTrace();
        } catch (RuntimeException e){
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
    }
    @Override
    public CachedResource getDataResponse(String key) {
        CachedResource resource = null;
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            Log.d(tag, "readSetPageEntry for key : " + key);
            // Columns are read by position in this SELECT list, not in table order.
            String query = "SELECT serial, status, body, bodycontenttype, bucket, validuntil FROM data_response_entry_table WHERE cachekey = ? AND validuntil > ? LIMIT 1";
            String[] selectionArgs = new String[]{ key, String.valueOf(System.currentTimeMillis()) };
            Cursor cur = queryReadable(query, selectionArgs);
            if (cur.getCount() == 1) {
                if (cur.moveToFirst()) {
                    String serial = cur.getString(0);
                    Integer status = cur.getInt(1);
                    String body = cur.getString(2);
                    String bodyContentType = cur.getString(3);
                    String bucket = cur.getString(4);
                    Long validUntil = cur.getLong(5);
                    // status is autoboxed from getInt, which returns a primitive, so the
                    // status != null check is always true.
                    if (serial != null && status != null && body != null && bodyContentType != null) {
                        resource =  new CachedResource(serial, status, body, bodyContentType, bucket, validUntil);
                    }
                }
            }
            cur.close();
        } else {
            Log.v(tag, "readResourceEntry failed. ignore cache.");
        }
        return resource;
    }
    @Override
    public String getLocalizedString(String id, String loc) {
        // id alone is the primary key, so each id has a single row with a single localization.
        // Asking for the same id under a different loc misses.
        String query = "SELECT value FROM data_string_resource_entry_table WHERE id = ? AND localization = ?";
        String[] selectionArgs = new String[]{id,loc};
        Cursor cur = queryReadable(query, selectionArgs);
        // No method shown here inserts into this table; this method and clearStringResources only
        // read and clear it.
        if (cur.getCount() == 1) {
            if (cur.moveToFirst()) {
                String value = cur.getString(0);
                if (value != null) {
                    cur.close();
                    return value;
                }
            }
        }
        cur.close();
        return null;
    }
    @Override
    public InputStream openStream(String key) {
        InputStream input = null;
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            Log.v(tag, "readInputStream for key : " + key);
            String query = "SELECT data, validuntil FROM resource_entry_table WHERE cachekey = ? AND validuntil > ? LIMIT 1";
            String[] selectionArgs = new String[]{ key, String.valueOf(System.currentTimeMillis()) };
            Cursor cur = queryReadable(query,selectionArgs);
            if (cur.getCount() == 1) {
                if (cur.moveToFirst()) {
                    byte[] data = cur.getBlob(0);
                    if (data != null) {
                        input = new ByteArrayInputStream(data);
                    } else {
                        Log.w(tag, "readInputStream for cacheKey failed. Data is null!");
                    }
                }
            }
            cur.close();
        } else {
            Log.v(tag, "readInputStream failed. ignore cache.");
        }
        return input;
    }
    @Override
    public HashMap<String, String> getVariables(String context) {
        HashMap<String, String> map = new HashMap<String, String>();
        String sql = "SELECT name, value FROM variable_entry_table WHERE context = ? ";
        String[] selectionArgs = new String[]{ context };
        // A null context reads rows from every context. If one name appears in several contexts,
        // later rows overwrite earlier ones in the map, and the query sets no row order.
        if (context == null) {
            sql = "SELECT name, value FROM variable_entry_table";
            selectionArgs = null;
        }
        Cursor cur = queryReadable(sql, selectionArgs);
        if(cur != null) {
            while (cur.moveToNext()) {
                map.put(cur.getString(0), cur.getString(1));
            }
            cur.close();
        }
        return map;
    }
    @Override
    public void removePage(String key) {
        // Does nothing while the cache is ignored, whereas removeWebStorageItem and removeVariable
        // always delete.
        if (!ControllerRegistry.getSharedPrefsCache().isCacheIgnored()) {
            Log.d(tag, "removeSetPageEntry for key : " + key);

            String base = "sg_page:";
            String pageKey = null;
            if (key != null) {
                // Applies the same "sg_page:" prefix that removeEntries uses for page keys.
                pageKey = base + key;
            } else {
                pageKey = key;
            }

            database = super.getWritableDatabase();
            SQLiteStatement statement = database.compileStatement("DELETE FROM set_page_entry_table WHERE cachekey = ? ");
            // With a null key, pageKey stays null, and binding null through bindString is rejected
            // by SQLiteStatement.
            statement.bindString(1, pageKey);
            // The number of deleted rows is returned but not used, so a missing key passes without
            // notice.
            statement.executeUpdateDelete();
            statement.close();
        }
    }
    @Override
    public void removeWebStorageItem(String key) {
        // A null key is skipped. No prefix is added, which matches how putWebStorageItem stores
        // keys.
        if (key != null) {
            Log.d(tag, "Remove webStorageEntry with key : " + key);    //$NON-NLS-1$
            database = super.getWritableDatabase();
            SQLiteStatement statement = database.compileStatement("DELETE FROM web_storage_entry_table WHERE cachekey = ? ");
            statement.bindString(1, key);
            statement.executeUpdateDelete();
            statement.close();
        }
    }
    @Override
    public void removeVariable(String name) {
        if(name != null) {
            database = super.getWritableDatabase();
            // The match is on name only, so the variable is removed from every context at once.
            SQLiteStatement statement = database.compileStatement("DELETE FROM variable_entry_table WHERE name = ? ");
            statement.bindString(1, name);
            statement.executeUpdateDelete();
            statement.close();
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.v(tag, "Create Tables");
        // SQLiteOpenHelper calls this only when the database file does not exist yet. In every
        // expiring table, cachekey is the primary key, which lets the put methods assume a lookup
        // by key returns zero rows or one.
        db.execSQL(
                "CREATE TABLE resource_entry_table (cachekey TEXT PRIMARY KEY, data BLOB, validuntil INTEGER)");

        db.execSQL("CREATE TABLE set_page_entry_table (cachekey TEXT PRIMARY KEY, content TEXT, baseurl TEXT, bucket TEXT, validuntil INTEGER)");

        db.execSQL("CREATE TABLE data_response_entry_table (cachekey TEXT PRIMARY KEY, serial TEXT, status INTEGER, body TEXT, bodycontenttype TEXT, bucket TEXT, validuntil INTEGER)");

        db.execSQL("CREATE TABLE web_storage_entry_table (cachekey TEXT PRIMARY KEY, value TEXT, created INTEGER, validuntil INTEGER)");
        // The composite key lets one name hold a separate value in each context.
        db.execSQL("CREATE TABLE variable_entry_table (name TEXT, value TEXT,context TEXT, PRIMARY KEY (name, context))");
        // id is the only key column, so one id can hold one localization.
        db.execSQL("CREATE TABLE data_string_resource_entry_table (id TEXT PRIMARY KEY, localization TEXT, value TEXT)");
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The timings below are logged in milliseconds under the "migrate" tag and show the
        // duration of the read and the write.
        long start = System.currentTimeMillis();
        // Variable rows are read through the db handle passed in, because reopening the helper
        // from inside onUpgrade is not allowed. The rows are then handed to the registry's cache store;
        // no schema change happens here.
        List<CacheEntry> entries = readAllVariables(db);
        long read = System.currentTimeMillis();
        Log.d("migrate", "getAllVariable = " + (read - start));
        Log.d("migrate", "getAllVariable size = " + entries.size());
        // Each entry goes through putVariables on the registry's store, one row at a time.
        ControllerRegistry.getCacheStore().putVariables(entries);
        long write = System.currentTimeMillis();
        Log.d("migrate", "writeTime = " + (write - read));
    }
}
