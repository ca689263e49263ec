package com.telbero.android.lib.core.cache.greeendao;

import android.database.sqlite.SQLiteDatabase;

import a.a.a.c.h;
import a.a.a.c.j;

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

/**
 * Cache backed by a greenDAO SQLite database. Stored bodies live in files under FileCache, and
 * each row's key holds the path to its file.
 */
public class DaoCacheStore implements HtmlPatterns, CacheStore {

	/**
	 * Static, so every instance and the store tasks share the session opened by the most recently
	 * built instance.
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
	 * Returns a new list with the prefix prepended to each key, in the same order; an empty input
	 * gives an empty list.
	 */
	private List<String> prefixKeys(List<String> cacheKeys, final String prefix){

		List<String> o = new ArrayList<>();
		for(String s : cacheKeys){

			o.add(prefix + s);
		}

		return o;

	}

	/**
	 * Schedules the backing file of each entry for deletion on exit. Callers run this before
	 * deleting the rows, while the keys are still at hand.
	 */
	void deleteFiles(List<? extends Keyed> entries){

		for(Keyed i : entries){

			FileCache.deleteCacheFileOnExit(i.getKey());
		}

	}

	private VariableEntry findVariable(String key, String tag){

		VariableDao ls = daoSession.getVariableDao();
		h q = ls.f();
		q.a(VariableDao.Properties.name.a(key), new j[]{VariableDao.Properties.context.a(tag)});

		return (VariableEntry) q.c();
	}

	private boolean isCacheDisabled(){

		return ControllerRegistry.getNetworkController().isCacheDisabled();
	}


	private StringResource findStringResource(String id, String lang){

		h<StringResource> res = daoSession.getStringResourceDao().f();
		res.a(StringResourceDao.Properties.stringId.a(id), new j[]{StringResourceDao.Properties.localization.a(lang)});

		return res.c();

	}

	final WebEntry findResource(String url){

		h<WebEntry> res = daoSession.getResourceDao().f();
		// Only rows whose validUntil is after the current time match, so an expired resource reads
		// as a miss.
		res.a(ResourceDao.Properties.cacheKey.a(url), new j[]{ResourceDao.Properties.validUntil.b(System.currentTimeMillis())});

		return res.c();
	}

	final ResponseEntry findPage(String url){

		h<ResponseEntry> res = daoSession.getPageDao().f();
		res.a(PageDao.Properties.cacheKey.a(url), new j[]{PageDao.Properties.validUntil.b(System.currentTimeMillis())});

		return  res.c();
	}

	final PageEntry findDataResponse(String url){

		h<PageEntry> res = daoSession.getDataResponseDao().f();
		res.a(DataResponseDao.Properties.cacheKey.a(url), new j[]{DataResponseDao.Properties.validUntil.b(System.currentTimeMillis())});

		return res.c();
	}

	private StorageEntry findWebStorage(String key){

		h<StorageEntry> res = daoSession.getWebStorageDao().f();
		// valid while not expired, or without an expiry (0)
		res.a(WebStorageDao.Properties.cacheKey.a(key), new j[]{
				res.a(WebStorageDao.Properties.validUntil.b(System.currentTimeMillis()), WebStorageDao.Properties.validUntil.a(0), new j[0])
		});

		return res.c();
	}


	@Override
	public CachedBody getCacheEntry(String url) {

		if(isCacheDisabled()){
			return null;
		}


		CachedBody entry = null;

		WebEntry entity = findResource(url);
		if(entity != null){

			// The row key is the file path that the store task got back from
			// FileCache.writeToFile.
			byte[] bytes = FileCache.readFile(entity.getKey());
			entry = new CachedBody(bytes, entity.getTimestamp());
		}

		return entry;
	}

	@Override
	public WebStorageEntry findCacheItem(String libKey, String key) {

		if(isCacheDisabled()){
			return null;
		}


		WebStorageEntry entry = null;
		StorageEntry i = findWebStorage(libKey);
		if(i != null){

			// Age of the entry in whole seconds, truncated. For example, created 2500 ms ago gives
			// "2".
			long ttl = (System.currentTimeMillis() - i.getCreatedAt()) / 1000;
			entry = new WebStorageEntry(i.getValue(), key, Long.toString(ttl));
		}

		return entry;
	}



	@Override
	public void clear() {

		// Runs inside the session, so the purge goes through the DAOs on the same database.
		daoSession.a(new PurgeExpiredTask(this));
	}



	@Override
	public void addListener(CacheEntry entry) {

		// sqlite has issues with null values, so a missing type is stored as the string "null"
		if(entry.type == null){

			entry.type = "null";
		}


		daoSession.a(new VariableStoreTask(this, entry));
	}

	/**
	 * Only the timestamp is checked here; the task converts it from seconds to an absolute time
	 * when it writes the row.
	 */
	@Override
	public void putCallback(String key, CachedResource response){

		if(isCacheDisabled()){
			return;
		}

		// ignore responses if expiration is not set
		// we assume that ttl = 0 was purposefully set to not cache anything
		if(response.timestamp==0l){
			return;
		}

		daoSession.a(new DataResponseStoreTask(this, key, response));

	}

	@Override
	public void putEntry(String url, CachedBody entry){

		if(isCacheDisabled()){
			return;
		}

		// ignore responses if expiration is not set
		// we assume that ttl = 0 was purposefully set to not cache anything
		if(entry.timestamp == 0l){
			return;
		}

		daoSession.a(new ResourceStoreTask(this, url, entry));
	}



	@Override
	public void putInfo(String tag, CacheInfo info){

		if(isCacheDisabled()){
			return;
		}

		// ignore responses if expiration is not set
		// we assume that ttl = 0 was purposefully set to not cache anything
		if(info.ttl == 0l){
			return;
		}

		daoSession.a(new PageStoreTask(this, tag, info));
	}

	@Override
	public void putItem(String libKey, WebStorageEntry data) {

		if(isCacheDisabled()){
			return;
		}


		StorageEntry e = new StorageEntry();
	    e.setKey(libKey);
	    e.setValue(data.json);
	    e.setCreatedAt(System.currentTimeMillis());

		// A ttl in seconds becomes an absolute time in milliseconds. For example, 60 becomes now +
		// 60000. Zero stays 0, which findWebStorage treats as never expiring.
		long ttl = data.timestamp;
		if(ttl != 0){
			ttl = (System.currentTimeMillis() + (1000 * ttl));
		}

		e.setExpiresAt(ttl);
		// Written straight through the DAO rather than as a session task, unlike the other put
		// methods.
		daoSession.getWebStorageDao().a(new StorageEntry[]{e});
	}


	@Override
	public void addListeners(List<CacheEntry> items) {

		// Stored in bulk exactly as given; the "null" type substitution in addListener is not
		// applied here.
		List<VariableEntry> varios = new ArrayList<>();
		for(CacheEntry entry : items){

			VariableEntry e = new VariableEntry();
			e.setName(entry.name);
			e.setValue(entry.value);
			e.setType(entry.type);
			varios.add(e);
		}

		daoSession.getVariableDao().a(varios);

	}

	@Override
	public void moveEntries(List<String> areas, List<String> buckets) {


		PageDao pages = daoSession.getPageDao();
		DataResponseDao responses = daoSession.getDataResponseDao();
		WebStorageDao storages = daoSession.getWebStorageDao();
		ResourceDao resources = daoSession.getResourceDao();
		List<? extends Keyed> keyed;



		// Pages and data responses are stored under "sg_page:" and "sg_data:" prefixed keys, while
		// web storage and resources use the bare keys.
		if(areas != null && areas.size() > 0){


			List<String> xPages = prefixKeys(areas, "sg_page:");
			List<String> xResponses = prefixKeys(areas, "sg_data:");


			keyed = pages.f()
					.a(PageDao.Properties.cacheKey.a(xPages))
					.b();

			// Files are scheduled for deletion before their rows are removed, so the paths are
			// still available.
			deleteFiles(keyed);
			pages.b((List<ResponseEntry>)keyed);

			keyed = responses.f()
					.a(DataResponseDao.Properties.cacheKey.a(xResponses))
					.b();

			deleteFiles(keyed);
			responses.b((List<PageEntry>)keyed);

			keyed = storages.f()
					.a(WebStorageDao.Properties.cacheKey.a(areas))
					.b();

			storages.b((List<StorageEntry>)keyed);

			keyed = resources.f()
					.a(ResourceDao.Properties.cacheKey.a(areas))
					.b();

			deleteFiles(keyed);
			resources.b((List<WebEntry>)keyed);

		}


		// Buckets are matched with the same prefixes, but only against pages and data responses.
		if(buckets != null && buckets.size() > 0){


			List<String> xPages = prefixKeys(buckets, "sg_page:");
			List<String> xResponses = prefixKeys(buckets, "sg_data:");


			keyed = pages.f()
					.a(PageDao.Properties.bucket.a(xPages))
					.b();

			deleteFiles(keyed);
			pages.b((List<ResponseEntry>)keyed);

			keyed = responses.f()
					.a(DataResponseDao.Properties.bucket.a(xResponses))
					.b();

			deleteFiles(keyed);
			responses.b((List<PageEntry>)keyed);

		}

	}


	@Override
	public void setEnabled(boolean clearExisting){

		daoSession.a(new ClearAllTask(this, clearExisting));
	}


	@Override
	public CacheInfo getInfo(String tag){

		if(isCacheDisabled()){
			return null;
		}


		CacheInfo entry = null;

		ResponseEntry entity = findPage(tag);
		if(entity != null){

			byte[] bytes = FileCache.readFile(entity.getKey());
			// The page content is rebuilt from the file bytes with the platform default charset.
			entry = new CacheInfo(new String(bytes), entity.getMimeType(), entity.getBody(), entity.getTimestamp());
		}

		return entry;
	}

	@Override
	public CacheEntry getListener(String key, String tag){

		VariableEntry entity = findVariable(key, tag);
		CacheEntry entry = null;
		if(entity != null){

			// The returned entry is built from the stored name plus the given tag and key, not
			// from the stored value.
			entry = new CacheEntry(entity.getName(), tag, key);
		}

		return entry;
	}

	@Override
	public void trim() {


		daoSession.a(new ClearStringResourcesTask(this));
	}

	@Override
	public CachedResource getCallback(String key) {

		if(isCacheDisabled()){
			return null;
		}

		CachedResource entry = null;

		PageEntry entity = findDataResponse(key);
		if(entity != null){

			byte[] bytes = FileCache.readFile(entity.getKey());
			entry = new CachedResource(entity.getEtag(), entity.getStatusCode(), new String(bytes), entity.getMimeType(), entity.getBody(), entity.getTimestamp());
		}

		return entry;
	}

	@Override
	public String resolvePath(String relPath, String contentId) {

		if(isCacheDisabled()){
			return null;
		}


		StringResource entity = findStringResource(relPath, contentId);
		String path = null;
		if(entity != null){

			path = entity.getValue();
		}

		return path;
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
				entry = new FileInputStream(new File(entity.getKey()));
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			}

		}

		return entry;
	}

	@Override
	public HashMap<String, String> readHeaders(String tag) {

		h q = daoSession.getVariableDao().f();
		// A null tag reads variables from every context.
		if(tag != null){

			q.a(VariableDao.Properties.context.a(tag));
		}

		List<VariableEntry> e = q.b();
		HashMap<String, String> vars = new HashMap<>();
		for(VariableEntry en : e){

			// The map is keyed by the stored value, so when two variables share a value the later
			// row wins.
			vars.put(en.getValue(), en.getName());
		}

		return vars;
	}


	@Override
	public void removeEntry(String url){


		PageDao pages = daoSession.getPageDao();
		// Matches on cacheKey only, with no expiry check, so expired pages are removed too.
		ResponseEntry entry = (ResponseEntry) pages.f()
				.a(PageDao.Properties.cacheKey.a(url))
				.c();

		if(entry != null){

			List<ResponseEntry> keyed = new ArrayList<ResponseEntry>();
			keyed.add(entry);
			deleteFiles(keyed);
			pages.b(new ResponseEntry[]{entry});

		}

	}


	@Override
	public void evict(String libKey) {


		WebStorageDao storages = daoSession.getWebStorageDao();
		StorageEntry entry = (StorageEntry) storages.f()
											.a(WebStorageDao.Properties.cacheKey.a(libKey))
											.c();
		if(entry != null){

			storages.b(new StorageEntry[]{entry});
		}


	}


	@Override
	public void purge(String tag) {


		VariableDao variableDao = daoSession.getVariableDao();
		// Selects by name, so every variable with that name is removed, across all contexts.
		List<VariableEntry> keys = variableDao.f()
								   .a(VariableDao.Properties.name.a(tag))
								   .b();

		variableDao.b(keys);
	}

}
