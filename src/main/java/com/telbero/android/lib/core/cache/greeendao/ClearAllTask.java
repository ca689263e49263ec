/*
 * Empties the resource, data response, page, web storage and string resource tables, and the
 * variable table only when includeVariables is true, then clears the file cache.
 * DaoCacheStore.clearAll runs it inside one session transaction.
 */
package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.util.FileCache;

class ClearAllTask implements Runnable {
	final DaoCacheStore cache;
	final boolean includeVariables;

	ClearAllTask(DaoCacheStore cache, boolean includeVariables){
		this.cache = cache;
		this.includeVariables = includeVariables;
	}

	@Override
	public void run() {

		DaoCacheStore.daoSession.getResourceDao().deleteAll();
		DaoCacheStore.daoSession.getDataResponseDao().deleteAll();
		DaoCacheStore.daoSession.getPageDao().deleteAll();
		DaoCacheStore.daoSession.getWebStorageDao().deleteAll();
		DaoCacheStore.daoSession.getStringResourceDao().deleteAll();

		if(includeVariables){
			DaoCacheStore.daoSession.getVariableDao().deleteAll();
		}

		FileCache.clearCache();
	}

}
