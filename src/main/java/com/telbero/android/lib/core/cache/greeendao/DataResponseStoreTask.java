package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.CachedResource;
import com.telbero.android.lib.core.cache.greeendao.gendao.PageEntry;
import com.telbero.android.lib.util.FileCache;

/**
 * Writes or updates a cached data response, with its body kept in a file.
 */
class DataResponseStoreTask implements Runnable {
	final DaoCacheStore cache;
	final String key;
	final CachedResource response;

	DataResponseStoreTask(DaoCacheStore cache, String key, CachedResource response){

		this.cache = cache;
		this.key = key;
		this.response = response;

	}

	@Override
	public void run() {

		PageEntry entity = cache.findDataResponse(key);
		if(entity == null){
			entity = new PageEntry();
		}

		entity.setCacheKey(key);
		entity.setBodyContentType(response.bodyContentType);
		entity.setSerial(response.serial);
		entity.setStatusCode(response.status);
		entity.setBucket(response.bucket);
		// The ttl is in seconds. For example, 120 becomes now + 120000 ms.
		entity.setValidUntil((response.ttl * 1000l) + System.currentTimeMillis());

		// The body goes to the file; the reader passes the file text back in the same argument
		// position.
		entity.setKey(FileCache.writeToFile(response.body.getBytes(), entity.getKey()));

		DaoCacheStore.daoSession.getDataResponseDao().insertOrReplace(entity);
	}

}
