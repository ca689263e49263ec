/*
 * Keeps a cache of pages, data responses, resources, web storage items, variables and string
 * resources in a SQLite database through greenDAO. The bodies of pages, data responses and
 * resources live in files, and each row's key is the reference to its file. Reads of the expiring
 * kinds match only rows whose validUntil is after now, and most read and write methods return
 * early when the shared preferences say the cache is ignored. Inserts, purges and clears are
 * handed to small Runnable task classes that run inside daoSession transactions. Those tasks reach
 * the database through the static session set up here, so an instance must be constructed before
 * any of them run.
 */
package com.telbero.android.lib.core.cache.greeendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import com.telbero.android.app.ControllerRegistry;
import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.core.a.CacheStore;
import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.CacheInfo;
import com.telbero.android.lib.core.cache.CachedBody;
import com.telbero.android.lib.core.cache.CachedResource;
import com.telbero.android.lib.core.cache.WebStorageEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.DataResponseDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.DaoMaster;
import com.telbero.android.lib.core.cache.greeendao.gendao.DaoSession;
import com.telbero.android.lib.core.cache.greeendao.gendao.DevOpenHelper;
import com.telbero.android.lib.core.cache.greeendao.gendao.Keyed;
import com.telbero.android.lib.core.cache.greeendao.gendao.PageDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.PageEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.ResourceDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.ResponseEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.StorageEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.StringResource;
import com.telbero.android.lib.core.cache.greeendao.gendao.StringResourceDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.VariableDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.VariableEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.WebEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.WebStorageDao;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.util.FileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DaoCacheStore implements HtmlPatterns, CacheStore {

	/**
	 * Static so the task classes in this package can use it as DaoCacheStore.daoSession; it is
	 * null until the first constructor call, and each later construction replaces it for every
	 * user.
	 */
	static DaoSession daoSession;

	public DaoCacheStore() {

		// Opens the database file named "telbero-db" and creates a new session on every
		// construction.
		DevOpenHelper helper = new DevOpenHelper(SGAbstractApplication.getAppContext(), "telbero-db", null);
		SQLiteDatabase db     = helper.getWritableDatabase();
		DaoMaster daoMaster  = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}

	/**
	 * Returns a new list with the prefix put before each key, in order; for example ["home"] with
	 * "sg_page:" gives ["sg_page:home"], and an empty list gives an empty list.
	 */
	private List<String> prefixKeys(List<String> cacheKeys, final String prefix){

		List<String> prefixed = new ArrayList<>();
		for(String s : cacheKeys){

			prefixed.add(prefix + s);
		}

		return prefixed;

	}

	/**
	 * Hands each entry's key, the reference to its body file, to FileCache.deleteCacheFileOnExit;
	 * callers run it before deleting the rows, while the keys are still at hand.
	 */
	void deleteFiles(List<? extends Keyed> entries){

		for(Keyed entry : entries){

			FileCache.deleteCacheFileOnExit(entry.getKey());
		}

	}

	/**
	 * Matches on both name and context; unique() returns null when no row matches, and greenDAO
	 * throws if more than one does.
	 */
	private VariableEntry findVariable(String name, String context){

		VariableDao variableDao = daoSession.getVariableDao();
		QueryBuilder<VariableEntry> q = variableDao.queryBuilder();
		q.where(VariableDao.Properties.name.eq(name), new WhereCondition[]{VariableDao.Properties.context.eq(context)});

		return q.unique();
	}

	/**
	 * Reads the ignore flag on every call, so a change in the shared preferences takes effect on
	 * the next read or write.
	 */
	private boolean isCacheDisabled(){

		return ControllerRegistry.getSharedPrefsCache().isCacheIgnored();
	}


	/**
	 * String resources have no expiry, so only the id and the localization are matched.
	 */
	private StringResource findStringResource(String id, String lang){

		QueryBuilder<StringResource> res = daoSession.getStringResourceDao().queryBuilder();
		res.where(StringResourceDao.Properties.stringId.eq(id), new WhereCondition[]{StringResourceDao.Properties.localization.eq(lang)});

		return res.unique();

	}

	/**
	 * Finds only rows whose validUntil is strictly after now; the store tasks also look up rows
	 * here, so an expired row is not reused when the same key is written again.
	 */
	final WebEntry findResource(String url){

		QueryBuilder<WebEntry> res = daoSession.getResourceDao().queryBuilder();
		res.where(ResourceDao.Properties.cacheKey.eq(url), new WhereCondition[]{ResourceDao.Properties.validUntil.gt(System.currentTimeMillis())});

		return res.unique();
	}

	/**
	 * Same strict expiry filter as findResource, applied to the page table.
	 */
	final ResponseEntry findPage(String url){

		QueryBuilder<ResponseEntry> res = daoSession.getPageDao().queryBuilder();
		res.where(PageDao.Properties.cacheKey.eq(url), new WhereCondition[]{PageDao.Properties.validUntil.gt(System.currentTimeMillis())});

		return res.unique();
	}

	/**
	 * Same strict expiry filter, applied to the data response table.
	 */
	final PageEntry findDataResponse(String url){

		QueryBuilder<PageEntry> res = daoSession.getDataResponseDao().queryBuilder();
		res.where(DataResponseDao.Properties.cacheKey.eq(url), new WhereCondition[]{DataResponseDao.Properties.validUntil.gt(System.currentTimeMillis())});

		return res.unique();
	}

	private StorageEntry findWebStorage(String key){

		QueryBuilder<StorageEntry> res = daoSession.getWebStorageDao().queryBuilder();
		// valid while not expired, or without an expiry (0)
		res.where(WebStorageDao.Properties.cacheKey.eq(key), new WhereCondition[]{
				res.or(WebStorageDao.Properties.validUntil.gt(System.currentTimeMillis()), WebStorageDao.Properties.validUntil.eq(0), new WhereCondition[0])
		});

		return res.unique();
	}


	/**
	 * Returns null when the cache is ignored or no unexpired row exists; otherwise the body is
	 * read from the file named by the row's key.
	 */
	@Override
	public CachedBody getResource(String url) {

		if(isCacheDisabled()){
			return null;
		}


		CachedBody entry = null;

		WebEntry entity = findResource(url);
		if(entity != null){

			byte[] bytes = FileCache.readFile(entity.getKey());
			entry = new CachedBody(bytes, entity.getValidUntil());
		}

		return entry;
	}

	/**
	 * The serial argument is passed through untouched; only the name is looked up.
	 */
	@Override
	public WebStorageEntry getWebStorageItem(String name, String serial) {

		if(isCacheDisabled()){
			return null;
		}


		WebStorageEntry entry = null;
		StorageEntry stored = findWebStorage(name);
		if(stored != null){

			// Age in whole seconds since the row was written, truncated: a row created 2500 ms ago
			// gives 2, returned as the string "2".
			long age = (System.currentTimeMillis() - stored.getCreatedAt()) / 1000;
			entry = new WebStorageEntry(stored.getValue(), serial, Long.toString(age));
		}

		return entry;
	}



	/**
	 * All expired rows of every kind are removed in one transaction, so an exception partway rolls
	 * back the row deletes.
	 */
	@Override
	public void purgeExpired() {

		daoSession.runInTx(new PurgeExpiredTask(this));
	}



	@Override
	public void putVariable(CacheEntry entry) {

		// sqlite has issues with null values, so a missing context is stored as the string "null"
		if(entry.context == null){

			entry.context = "null";
		}


		// The task copies name, value and context into a new row, so the "null" substitution
		// above, which also changes the caller's entry, is what gets stored; unlike most writes,
		// this one is not gated by the ignore flag.
		daoSession.runInTx(new VariableStoreTask(this, entry));
	}

	/**
	 * Only the ttl is checked here; the task converts it from seconds to an absolute time when it
	 * writes the row.
	 */
	@Override
	public void putDataResponse(String key, CachedResource response){

		if(isCacheDisabled()){
			return;
		}

		// ignore responses if expiration is not set
		// we assume that ttl = 0 was purposefully set to not cache anything
		if(response.ttl==0l){
			return;
		}

		// The task reuses an unexpired row with the same key or builds a new one, and turns the
		// ttl in seconds into an absolute validUntil.
		daoSession.runInTx(new DataResponseStoreTask(this, key, response));

	}

	@Override
	public void putResource(String url, CachedBody entry){

		if(isCacheDisabled()){
			return;
		}

		// ignore responses if expiration is not set
		// we assume that ttl = 0 was purposefully set to not cache anything
		if(entry.expiresAt == 0l){
			return;
		}

		// A nonzero expiresAt is passed on as is; ResourceStoreTask decides whether it is an
		// offset from now or an absolute time.
		daoSession.runInTx(new ResourceStoreTask(this, url, entry));
	}



	@Override
	public void putPage(String key, CacheInfo page){

		if(isCacheDisabled()){
			return;
		}

		// ignore responses if expiration is not set
		// we assume that ttl = 0 was purposefully set to not cache anything
		if(page.maxAge == 0l){
			return;
		}

		// maxAge is in seconds here; PageStoreTask turns it into an absolute time when it writes
		// the row.
		daoSession.runInTx(new PageStoreTask(this, key, page));
	}

	@Override
	public void putWebStorageItem(String name, WebStorageEntry item) {

		if(isCacheDisabled()){
			return;
		}


		StorageEntry e = new StorageEntry();
	    e.setKey(name);
	    e.setValue(item.json);
	    e.setCreatedAt(System.currentTimeMillis());

		// A ttl of 0 is stored as 0; any other value is taken as seconds from now, so 60 becomes
		// now + 60000 ms.
		long ttl = item.ttl;
		if(ttl != 0){
			ttl = (System.currentTimeMillis() + (1000 * ttl));
		}

		e.setExpiresAt(ttl);
		// Written straight through the DAO rather than as a session task, unlike the other put
		// methods; a row with the same key is replaced.
		daoSession.getWebStorageDao().insertOrReplaceInTx(new StorageEntry[]{e});
	}


	@Override
	public void putVariables(List<CacheEntry> items) {

		// Stored in bulk exactly as given, replacing rows with the same name and context; the
		// "null" context substitution in putVariable is not applied here.
		List<VariableEntry> variables = new ArrayList<>();
		for(CacheEntry entry : items){

			VariableEntry e = new VariableEntry();
			e.setName(entry.name);
			e.setValue(entry.value);
			e.setContext(entry.context);
			variables.add(e);
		}

		// Writes the whole list in one transaction; an empty list writes nothing.
		daoSession.getVariableDao().insertOrReplaceInTx(variables);

	}

	/**
	 * Deletes cached entries by key and by bucket with no expiry check; a null or empty list skips
	 * that part.
	 */
	@Override
	public void removeEntries(List<String> keys, List<String> buckets) {


		PageDao pages = daoSession.getPageDao();
		DataResponseDao responses = daoSession.getDataResponseDao();
		WebStorageDao storages = daoSession.getWebStorageDao();
		ResourceDao resources = daoSession.getResourceDao();
		// Reused for each query result and cast back to that DAO's entity type before deleting.
		List<? extends Keyed> keyed;



		if(keys != null && keys.size() > 0){


			// Pages and data responses are matched under prefixed keys, so "news" is looked up as
			// "sg_page:news" and "sg_data:news"; web storage and resources below are matched on
			// the raw keys.
			List<String> xPages = prefixKeys(keys, "sg_page:");
			List<String> xResponses = prefixKeys(keys, "sg_data:");


			keyed = pages.queryBuilder()
					.where(PageDao.Properties.cacheKey.in(xPages))
					.list();

			deleteFiles(keyed);
			pages.deleteInTx((List<ResponseEntry>)keyed);

			keyed = responses.queryBuilder()
					.where(DataResponseDao.Properties.cacheKey.in(xResponses))
					.list();

			deleteFiles(keyed);
			responses.deleteInTx((List<PageEntry>)keyed);

			keyed = storages.queryBuilder()
					.where(WebStorageDao.Properties.cacheKey.in(keys))
					.list();

			// Web storage rows hold their value in the row itself, so no files are deleted for
			// them.
			storages.deleteInTx((List<StorageEntry>)keyed);

			keyed = resources.queryBuilder()
					.where(ResourceDao.Properties.cacheKey.in(keys))
					.list();

			deleteFiles(keyed);
			resources.deleteInTx((List<WebEntry>)keyed);

		}


		// Buckets are stored as given, and only pages and data responses have one.
		if(buckets != null && buckets.size() > 0){


			keyed = pages.queryBuilder()
					.where(PageDao.Properties.bucket.in(buckets))
					.list();

			deleteFiles(keyed);
			pages.deleteInTx((List<ResponseEntry>)keyed);

			keyed = responses.queryBuilder()
					.where(DataResponseDao.Properties.bucket.in(buckets))
					.list();

			deleteFiles(keyed);
			responses.deleteInTx((List<PageEntry>)keyed);

		}

	}


	@Override
	public void clearAll(boolean includeVariables){

		// Runs the row deletes and the file cache clear inside a single session transaction.
		daoSession.runInTx(new ClearAllTask(this, includeVariables));
	}


	@Override
	public CacheInfo getPage(String key){

		if(isCacheDisabled()){
			return null;
		}


		CacheInfo entry = null;

		ResponseEntry entity = findPage(key);
		if(entity != null){

			byte[] bytes = FileCache.readFile(entity.getKey());
			// The file bytes are decoded with the platform default charset.
			entry = new CacheInfo(new String(bytes), entity.getBaseUrl(), entity.getBucket(), entity.getValidUntil());
		}

		return entry;
	}

	/**
	 * No ignore-flag or expiry check: a value is returned whenever a row matches both name and
	 * context.
	 */
	@Override
	public CacheEntry getVariable(String name, String context){

		VariableEntry entity = findVariable(name, context);
		CacheEntry entry = null;
		if(entity != null){

			// The returned entry is built from the stored value plus the given context and name.
			entry = new CacheEntry(entity.getValue(), context, name);
		}

		return entry;
	}

	@Override
	public void clearStringResources() {


		daoSession.runInTx(new ClearStringResourcesTask(this));
	}

	@Override
	public CachedResource getDataResponse(String key) {

		if(isCacheDisabled()){
			return null;
		}

		CachedResource entry = null;

		PageEntry entity = findDataResponse(key);
		if(entity != null){

			byte[] bytes = FileCache.readFile(entity.getKey());
			entry = new CachedResource(entity.getSerial(), entity.getStatusCode(), new String(bytes), entity.getBodyContentType(), entity.getBucket(), entity.getValidUntil());
		}

		return entry;
	}

	/**
	 * Returns null when the cache is ignored or no row matches both the id and the localization.
	 */
	@Override
	public String getLocalizedString(String stringId, String localization) {

		if(isCacheDisabled()){
			return null;
		}


		StringResource entity = findStringResource(stringId, localization);
		String value = null;
		if(entity != null){

			value = entity.getValue();
		}

		return value;
	}


	@Override
	public InputStream openStream(String url) {

		if(isCacheDisabled()){
			return null;
		}


		InputStream entry = null;

		WebEntry entity = findResource(url);
		if(entity != null){

			try {
				// The row's key is used directly as the file path; the caller owns the returned
				// stream and must close it.
				entry = new FileInputStream(new File(entity.getKey()));
			} catch (FileNotFoundException e) {

				// A missing file prints the trace and leaves null to be returned, the same result
				// as a cache miss.
				e.printStackTrace();
			}

		}

		return entry;
	}

	/**
	 * Returns a new map on every call, empty when nothing matches.
	 */
	@Override
	public HashMap<String, String> getVariables(String context) {

		QueryBuilder<VariableEntry> q = daoSession.getVariableDao().queryBuilder();
		// A null context reads variables from every context.
		if(context != null){

			q.where(VariableDao.Properties.context.eq(context));
		}

		List<VariableEntry> e = q.list();
		HashMap<String, String> vars = new HashMap<>();
		for(VariableEntry en : e){

			// The map is keyed by the name, so when two contexts share a name the later row wins.
			vars.put(en.getName(), en.getValue());
		}

		return vars;
	}


	@Override
	public void removePage(String pageId){


		PageDao pages = daoSession.getPageDao();
		// Pages are stored under "sg_page:" + page id; matches with no expiry check, so expired
		// pages are removed too.
		ResponseEntry entry = pages.queryBuilder()
				.where(PageDao.Properties.cacheKey.eq("sg_page:" + pageId))
				.unique();

		if(entry != null){

			// deleteFiles takes a list, so the single entry is wrapped before its file is released
			// and the row is deleted.
			List<ResponseEntry> keyed = new ArrayList<ResponseEntry>();
			keyed.add(entry);
			deleteFiles(keyed);
			pages.deleteInTx(new ResponseEntry[]{entry});

		}

	}


	/**
	 * Only the row is deleted; web storage values have no file.
	 */
	@Override
	public void removeWebStorageItem(String name) {


		WebStorageDao storages = daoSession.getWebStorageDao();
		StorageEntry entry = storages.queryBuilder()
											.where(WebStorageDao.Properties.cacheKey.eq(name))
											.unique();
		if(entry != null){

			storages.deleteInTx(new StorageEntry[]{entry});
		}


	}


	/**
	 * Deletes rows with this name in every context; if none match, deleteInTx gets an empty list.
	 */
	@Override
	public void removeVariable(String name) {


		VariableDao variableDao = daoSession.getVariableDao();
		List<VariableEntry> variables = variableDao.queryBuilder()
								   .where(VariableDao.Properties.name.eq(name))
								   .list();

		variableDao.deleteInTx(variables);
	}

}
