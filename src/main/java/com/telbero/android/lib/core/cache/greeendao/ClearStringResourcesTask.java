/*
 * Deletes every string resource row; DaoCacheStore.clearStringResources runs it inside a session
 * transaction.
 */
package com.telbero.android.lib.core.cache.greeendao;

class ClearStringResourcesTask implements Runnable {
	final DaoCacheStore cache;

	ClearStringResourcesTask(DaoCacheStore cache){

		this.cache = cache;
	}

	@Override
	public void run() {

		DaoCacheStore.daoSession.getStringResourceDao().deleteAll();

	}


}
