/*
 * Stores cart lines, one row per user and commodity id with a text quantity, in the database
 * behind the shared DbOpenHelper. Each method is synchronized on this DAO instance, but separate
 * instances share one helper without sharing a lock. Each method checks isOpen and returns -1,
 * null or an empty list when the database is not open. Reads map cursor rows into ShoppingCart
 * objects, and writes bind values through ContentValues and "?" arguments.
 */
package com.drarevio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarevio.entity.ShoppingCart;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows whose user id is the empty string hold cart items with no owner yet. getDatasByUseridIsnull,
 * updateUserId and deleteByUseridIsnull select those rows with "=?" and "", which does not match
 * SQL NULL.
 */
public class ShoppingCartDao {
	
	// 表名
	public static final String TABLE_NAME = "shopping_cart";
	
	// 表中字段
		public static final String COLUMN_NAME_USER_ID = "userid";
		public static final String COLUMN_NAME_COMMODITY_ID = "cid";
		public static final String COLUMN_NAME_COMMODITY_NUMBER = "number";
		public static final String COLUMN_NAME_ID = "id";
		
		private DbOpenHelper dbHelper;

		
		public ShoppingCartDao(Context context) {
			// If the helper already exists, the "shopping_cart.db" name is ignored and the
			// existing database is used.
			dbHelper = DbOpenHelper.getInstance(context, "shopping_cart.db");
		}
		
		/**
		 * 向数据库里添加一个商品
		 * @param model
		 * @return 成功:新记录id,失败:-1
		 */
		public synchronized Integer add(ShoppingCart model) {
			int id = -1;
			
			SQLiteDatabase db = dbHelper.getWritableDatabase(); 
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_USER_ID, model.getUser_id());
				values.put(COLUMN_NAME_COMMODITY_ID, model.getCid());
				values.put(COLUMN_NAME_COMMODITY_NUMBER, model.getNumber());
				db.insert(TABLE_NAME, null, values);
				
				// last_insert_rowid() gives the rowid of this connection's latest insert, which is
				// the id column. Selecting it from the table repeats that one value on every row,
				// so reading the first row is enough.
				Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
				if (cursor.moveToFirst()) {
					id = cursor.getInt(0);
				}
				cursor.close();
			}
			return id;
		}
		
		/**
		 * 获取指定用户的全部商品
		 * @param uid
		 * @return 包含ShoppingCart对象的List
		 */
		public synchronized List<ShoppingCart> getDatas(String uid) {
			List<ShoppingCart> datas = new ArrayList<ShoppingCart>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// Every column is read as text, so the id comes back as a string such as "7".
				// Passing an empty uid returns the same unowned rows as getDatasByUseridIsnull.
				Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + "=?", new String[]{uid}, null, null, null);
				while (cursor.moveToNext()) {
					ShoppingCart model = new ShoppingCart();
					String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
					String user_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
					String cid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMODITY_ID));
					String number = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMODITY_NUMBER));
					model.setId(id);
					model.setUser_id(user_id);
					model.setCid(cid);
					model.setNumber(number);
					// Each item returned here starts unselected. getItemById does not set this
					// flag and leaves it at the ShoppingCart default.
					model.setCommoditySelect(false);
					datas.add(model);
				}
				cursor.close();
			}
			return datas;
		}
		
		/**
		 * 查询用户id为空的全部商品，并将返回商品的用户id设为指定用户id
		 * @param uid
		 * @return
		 */
		public synchronized List<ShoppingCart> getDatasByUseridIsnull(String uid) {
			List<ShoppingCart> datas = new ArrayList<ShoppingCart>();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// The uid is written only into the returned models, so the table itself is
				// unchanged until updateUserId stores it.
				Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + "=?", new String[]{""}, null, null, null);
				while (cursor.moveToNext()) {
					ShoppingCart model = new ShoppingCart();
					String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
					String cid = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMODITY_ID));
					String number = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMODITY_NUMBER));
					model.setId(id);
					model.setUser_id(uid);
					model.setCid(cid);
					model.setNumber(number);
					model.setCommoditySelect(false);
					datas.add(model);
				}
				cursor.close();
			}
			return datas;
		}
		
		/**
		 * 删除user_id为空的商品
		 * @return 删除的记录数，失败返回-1
		 */
		public synchronized int deleteByUseridIsnull() {
			int count = -1;
			// getReadableDatabase normally returns the writable connection, which this delete
			// needs. It falls back to read-only only when opening for writing fails.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				String[] whereArgs = {""};
				count = db.delete(TABLE_NAME, COLUMN_NAME_USER_ID + "=?", whereArgs);
			}
			return count;
		}
		
		/**
		 * 根据用户id和商品id查询商品信息
		 * @param uid
		 * @param cid
		 * @return
		 */
		public synchronized ShoppingCart getItemById(String uid, String cid) {
			ShoppingCart model = null;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_USER_ID + "=? and " + COLUMN_NAME_COMMODITY_ID + "=?", new String[]{uid, cid}, null, null, null);
				// If several rows share this user and commodity, only the first one the cursor
				// yields is returned. No match returns null.
				if (cursor.moveToNext()) {
					model = new ShoppingCart();
					String id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
					String user_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_ID));
					String cids = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMODITY_ID));
					String number = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_COMMODITY_NUMBER));
					model.setId(id);
					model.setUser_id(user_id);
					model.setCid(cids);
					model.setNumber(number);
				}
				cursor.close();
			}
			return model;
		}
		
		/**
		 * 根据自增长id和user_id更新
		 * @param model
		 * @return 更新的记录数，失败为-1
		 */
		public synchronized int update(ShoppingCart model) {
			int count = -1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_NAME_COMMODITY_NUMBER, model.getNumber());
				// Only the quantity column changes. The row must match both id and user id, so a
				// model whose user id differs from the stored one updates nothing and count is 0.
				String[] whereArgs = {String.valueOf(model.getId()), String.valueOf(model.getUser_id())};
				count = db.update(TABLE_NAME, cv, COLUMN_NAME_ID + "=? and "+COLUMN_NAME_USER_ID+" =?", whereArgs);
			}
			return count;
		} 
		
		public synchronized int updateNumber(ShoppingCart model) {
			int count = -1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_NAME_COMMODITY_NUMBER, model.getNumber());
				String[] whereArgs = {String.valueOf(model.getUser_id()), String.valueOf(model.getCid())};
				// This is keyed on user and commodity rather than id, so every row for that pair
				// gets the new quantity. For example, two rows for cid "12" both take the model's
				// number.
				count = db.update(TABLE_NAME, cv, COLUMN_NAME_USER_ID + "=? and "+COLUMN_NAME_COMMODITY_ID+"=?", whereArgs);
			}
			return count;
		} 
		
		/**
		 * 更新user_id为空的数据(更新多条)
		 * @param userid
		 * @return
		 */
		public synchronized int updateUserId(String userid) {
			int count = -1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_NAME_USER_ID, userid);
				String[] whereArgs = {""};
				// Every unowned row is given userid in one statement, and the count of moved rows
				// is returned. Rows are not merged with ones the user already has for the same
				// commodity, so after a move getItemById returns only the first of them.
				count = db.update(TABLE_NAME, cv, COLUMN_NAME_USER_ID + "=?" , whereArgs);
			}
			return count;
		} 
		
		/**
		 * 根据自增长id删除表中某条商品信息
		 * @param id
		 * @return 删除的记录数
		 */
		public synchronized int delete(String id) {
			int count = -1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String[] whereArgs = {id};
			if (db.isOpen()) {
				// The text id is compared with the INTEGER id column. SQLite's column affinity
				// turns "7" into 7, so the row matches.
				count = db.delete(TABLE_NAME, COLUMN_NAME_ID + "=?", whereArgs);
			}
			return count;
		}
		
		public synchronized int getSumNum(String uid) {
			int count = -1;
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				// count(*) counts rows, not quantities: rows with numbers "3" and "1" give 2. An
				// aggregate query always returns one row, so moveToFirst has a row to read.
				Cursor cursor = db.rawQuery("select count(*) from "+TABLE_NAME+ " where "+COLUMN_NAME_USER_ID+" = ?", new String[]{String.valueOf(uid)});
				cursor.moveToFirst();
				count = cursor.getInt(0);
				cursor.close();
			}
			return count;
		}


}
