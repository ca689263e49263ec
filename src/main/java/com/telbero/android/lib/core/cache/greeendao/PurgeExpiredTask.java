/*
 * Deletes every expired resource, data response and page row, passing each batch to
 * DaoCacheStore.deleteFiles before the rows go, then deletes expired web storage rows, which have
 * no file. DaoCacheStore.purgeExpired runs it in one session transaction, so the four row
 * deletions commit together.
 */
package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.greeendao.gendao.DataResponseDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.PageDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.PageEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.ResourceDao;
import com.telbero.android.lib.core.cache.greeendao.gendao.ResponseEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.StorageEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.WebEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.WebStorageDao;

import java.util.List;

class PurgeExpiredTask implements Runnable {

	final DaoCacheStore cache;

	PurgeExpiredTask(DaoCacheStore cache){
		this.cache = cache;
	}

	@Override
	public void run() {



		ResourceDao resourceDao = DaoCacheStore.daoSession.getResourceDao();

		// A validUntil at or before now counts as expired, the complement of the strict
		// greater-than used by the find methods, so each row is either readable or purgeable.
		List<WebEntry> keyed = resourceDao.queryBuilder()
				.where(ResourceDao.Properties.validUntil.le(System.currentTimeMillis()))
				.list();

		cache.deleteFiles(keyed);
		resourceDao.deleteInTx(keyed);


		DataResponseDao dataResponseDao = DaoCacheStore.daoSession.getDataResponseDao();
		List<PageEntry> responses= dataResponseDao.queryBuilder()
				.where(DataResponseDao.Properties.validUntil.le(System.currentTimeMillis()))
				.list();

		cache.deleteFiles(responses);
		dataResponseDao.deleteInTx(responses);


		PageDao pDao = DaoCacheStore.daoSession.getPageDao();
		List<ResponseEntry> pages = pDao.queryBuilder()
				.where(PageDao.Properties.validUntil.le(System.currentTimeMillis()))
				.list();

		cache.deleteFiles(pages);
		pDao.deleteInTx(pages);


		WebStorageDao jsDao = DaoCacheStore.daoSession.getWebStorageDao();

		// The range starts at 1, so rows with validUntil 0, which the lookup treats as never
		// expiring, are kept; between includes both ends.
		List<StorageEntry> storages = jsDao.queryBuilder()
				.where(WebStorageDao.Properties.validUntil.between(1, System.currentTimeMillis()))
				.list();

		jsDao.deleteInTx(storages);
	}

}
