package com.telbero.android.lib.core.cache.greeendao;

import com.telbero.android.lib.core.cache.CacheEntry;
import com.telbero.android.lib.core.cache.greeendao.gendao.VariableEntry;

/**
 * Writes a variable row; a row with the same name and context is replaced.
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
		e.setContext(variable.context);
		e.setName(variable.name);
		DaoCacheStore.daoSession.getVariableDao().insertOrReplaceInTx(new VariableEntry[]{e});
	}

}
