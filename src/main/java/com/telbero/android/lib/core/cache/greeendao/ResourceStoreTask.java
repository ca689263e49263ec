/*
 * Writes or updates a cached resource row inside the transaction from DaoCacheStore.putResource,
 * with its bytes kept in a file.
 */
package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.CachedBody;
import com.telbero.android.lib.core.cache.greeendao.gendao.WebEntry;
import com.telbero.android.lib.util.FileCache;

class ResourceStoreTask implements Runnable {
	final DaoCacheStore cache;
	final String key;
	final CachedBody entry;

	ResourceStoreTask(DaoCacheStore cache, String key, CachedBody entry){

		this.cache = cache;
		this.key = key;
		this.entry = entry;

	}

	@Override
	public void run() {

		WebEntry entity = cache.findResource(key);
		if(entity == null){
			entity = new WebEntry();
		}

		entity.setCacheKey(key);

		// An expiresAt below now is taken as an offset and added to now; otherwise it is already
		// absolute. With now at 1,000,000, 5000 becomes 1,005,000.
		long ttl = entry.expiresAt;
		long now = System.currentTimeMillis();
		if(ttl < now){
			ttl = ttl + now;
		}

		entity.setValidUntil(ttl);
		entity.setKey(FileCache.writeToFile(entry.bytes, entity.getKey()));
		DaoCacheStore.daoSession.getResourceDao().insertOrReplace(entity);
	}

}
