/*
 * Writes or updates a cached page inside the transaction opened by DaoCacheStore.putPage, with the
 * content kept in a file that the row's key points to.
 */
package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.CacheInfo;
import com.telbero.android.lib.core.cache.greeendao.gendao.ResponseEntry;
import com.telbero.android.lib.util.FileCache;

import java.util.concurrent.TimeUnit;

class PageStoreTask implements Runnable {
	final DaoCacheStore cache;
	final String key;
	final CacheInfo page;

	PageStoreTask(DaoCacheStore cache, String key, CacheInfo page){

		this.cache = cache;
		this.key = key;
		this.page = page;
	}

	@Override
	public void run() {

		// Only an unexpired page is reused; otherwise a new row is built.
		ResponseEntry entity = cache.findPage(key);
		if(entity == null){
			entity = new ResponseEntry();
		}

		entity.setCacheKey(key);
		entity.setBaseUrl(page.baseUrl);
		entity.setBucket(page.bucket);

		// maxAge is in seconds, so 300 becomes now + 300000 ms.
		long ttl = page.maxAge;
		ttl = TimeUnit.SECONDS.toMillis(ttl);
		ttl += System.currentTimeMillis();
		entity.setValidUntil(ttl);
		// The row's current key goes to FileCache.writeToFile, and its result is stored as the key
		// that later reads use.
		entity.setKey(FileCache.writeToFile(page.content.getBytes(), entity.getKey()));
		DaoCacheStore.daoSession.getPageDao().insertOrReplace(entity);
	}

}
