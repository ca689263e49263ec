/*
 * Deletes the SQLite web-cache database file through the application context, but only if that
 * file exists.
 */
package com.telbero.android.lib.core.cache;

import com.telbero.android.app.SGAbstractApplication;
import com.telbero.android.lib.core.cache.sqlite.SqliteCacheStore;

public class WebCacheDatabase {

	public static void clearDatabase() {
		if (databaseExists()) {
			new SqliteCacheStore();
			SGAbstractApplication.getAppContext()
					.deleteDatabase("telbero_sql_based_web_cache_engine.db");
		}
	}

	/**
	 * Uses the same file name as clearDatabase, so change both together.
	 */
	private static boolean databaseExists() {
		return SGAbstractApplication.getAppContext()
						.getDatabasePath("telbero_sql_based_web_cache_engine.db").exists();
	}
}
