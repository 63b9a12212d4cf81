package com.melnovio.libra;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

/**
 * The application: opens the config database once for the process and hands it to DbUtils.
 */
public class MainApp extends Application {
	private static SQLiteDatabase db;

	@Override
	public void onCreate() {
		super.onCreate();
		db = new DataStoreHelper(this).getWritableDatabase();
	}

	public static SQLiteDatabase getDb() {
		return db;
	}
}
