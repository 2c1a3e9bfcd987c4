/*
 * Creates the SQLite database that holds the shopping cart and hands out one shared helper for it.
 * The table has text columns for user, commodity and quantity. The id column is INTEGER PRIMARY
 * KEY, so it aliases the rowid and SQLite fills it in when an insert leaves it out.
 */
package com.drarevio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private static final String CARD_TABLE_CREATE =
			"CREATE TABLE " + ShoppingCartDao.TABLE_NAME + " ("
					+ ShoppingCartDao.COLUMN_NAME_USER_ID + " TEXT, "
					+ ShoppingCartDao.COLUMN_NAME_COMMODITY_ID + " TEXT, "
					+ ShoppingCartDao.COLUMN_NAME_COMMODITY_NUMBER + " TEXT, "
					+ ShoppingCartDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY);";

	public DbOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	private DbOpenHelper(Context context, String user_id) {
		super(context, user_id, null, DATABASE_VERSION);
	}

	/**
	 * The name passed on the first call fixes the database file; later calls return the same
	 * helper whatever name they pass. Using the application context keeps the shared helper from
	 * holding on to an Activity.
	 */
	public static DbOpenHelper getInstance(Context context, String user_id) {
		// 保证DbOpenHelper对象是一个单例。
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext(),
					user_id);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CARD_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
