package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.VariableEntry;

/**
 * Inserts a new variable row every time, with no lookup, so repeated calls add duplicate rows.
 */
class VariableStoreTask implements Runnable {
	final DaoCacheStore cache;
	final CacheEntry variable;

	VariableStoreTask(DaoCacheStore cache, CacheEntry variable){
		this.cache = cache;
		this.variable = variable;
	}


	@Override
	public void run() {

		VariableEntry e = new VariableEntry();
		e.setValue(variable.value);
		e.setType(variable.type);
		e.setName(variable.name);
		DaoCacheStore.daoSession.getVariableDao().a(new VariableEntry[]{e});
	}

}
