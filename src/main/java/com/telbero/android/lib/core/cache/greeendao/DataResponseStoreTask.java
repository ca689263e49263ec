package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.CachedResource;
import com.telbero.android.lib.core.cache.greeendao.gendao.ResponseEntry;
import com.telbero.android.lib.util.FileCache;

/**
 * Writes or updates a cached data response. The CachedResource fields are mapped onto differently
 * named columns.
 */
class DataResponseStoreTask implements Runnable {
	final DaoCacheStore cache;
	final String key;
	final CachedResource response;

	DataResponseStoreTask(DaoCacheStore cache, String url, CachedResource response){

		this.cache = cache;
		this.key = url;
		this.response = response;

	}

	@Override
	public void run() {

		ResponseEntry entity = cache.findDataResponse(key);
		if(entity == null){
			entity = new ResponseEntry();
		}

		entity.setCacheKey(key);
		entity.setBodyContentType(response.encoding);
		entity.setSerial(response.url);
		entity.setStatusCode(response.version);
		entity.setBucket(response.content);
		// The timestamp is in seconds. For example, 120 becomes now + 120000 ms.
		entity.setValidUntil((response.timestamp * 1000l) + System.currentTimeMillis());

		// The file body comes from response.mimeType; the reader passes the file text back in the
		// same argument position.
		entity.setKey(FileCache.writeToFile(response.mimeType.getBytes(), entity.getKey()));

		DaoCacheStore.daoSession.getDataResponseDao().insertOrReplace(entity);
	}

}
