/*
 * Opens an SQLite database whose name and table come from IConstant, creating on first open one
 * table with two text columns, an id and a content column; upgrades leave the schema as it is.
 */
package com.melnovio.libra;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DataStoreHelper extends SQLiteOpenHelper {
	public static final String DATAS_TABLE = IConstant.DATAS_TABLE;
	private static final String DB_NAME = IConstant.DB_NAME;
	/**
	 * SQLiteOpenHelper compares this with the stored version, so raising it calls the empty
	 * onUpgrade.
	 */
	private static int DB_VERSION = 1;

	public DataStoreHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		try {
			String createTable = "create table if not exists " + DATAS_TABLE
					+ " (" + IConstant.DB_COLUMN_ID + " text,"
					+ IConstant.DB_COLUMN_CONTENT + " text)";

			sqLiteDatabase.execSQL(createTable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int currentVersion) {

	}
}
