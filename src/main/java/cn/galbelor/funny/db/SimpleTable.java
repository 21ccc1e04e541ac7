/*
 * Stores JSON objects as text in SQLite tables that share one two-column layout: an integer _id
 * key and a non-null data string. create must have run for a table name before the other methods
 * use it. All other methods fetch the database from AppInstances.getDB(). Rows are written with
 * JSONObject.toString() and parsed back on read. queryAll deletes rows whose text fails to parse,
 * while queryEntry keeps such a row and returns an entry whose data is null.
 */
package cn.galbelor.funny.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.util.LogEx;
import cn.galbelor.funny.background.AppInstances;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleTable {
	public final static String kTableBaseArticle = "base_article";
	public final static String kTableWebArticle = "web_article";

	private final static String kColID = "_id";
	private final static String kColData = "data";

	// create table
	public static void create(SQLiteDatabase db, String tableName) {
		// The table name is joined straight into the SQL text. Because of "if not exists", calling
		// this again for an existing table does nothing.
		db.execSQL("create table if not exists " + tableName + "("
				+ kColID + " integer primary key, "
				+ kColData + " text not null);");
	}

	// insert a record, return new record id
	public static long insert(String tableName, JSONObject data) {
		SQLiteDatabase db = AppInstances.getDB();
		ContentValues cv = new ContentValues();
		cv.put(kColData, data.toString());
		// No _id is supplied, so SQLite assigns the next key, since an integer primary key aliases
		// the rowid. SQLiteDatabase.insert returns -1 when the insert fails.
		return db.insert(tableName, null, cv);
	}

	// insert a record or set value if record id exists
	public static void replace(String tableName, long serverId, JSONObject data) {
		SQLiteDatabase db = AppInstances.getDB();
		ContentValues cv = new ContentValues();
		cv.put("_id", serverId);
		cv.put(kColData, data.toString());
		// SQLite's replace removes any row that already has this _id and then inserts the new one.
		// The caller's server id therefore becomes the row key, and writing it twice leaves one
		// row.
		db.replace(tableName, null, cv);
	}

	public static void delete(String tableName, long id) {
		SQLiteDatabase db = AppInstances.getDB();
		// The id is a long, so concatenation produces a plain numeric condition, for example
		// "_id=42".
		String whereClause = "_id=" + id;
		db.delete(tableName, whereClause, null);
	}

	public static void removeAll(String tableName) {
		SQLiteDatabase db = AppInstances.getDB();
		// A null where clause deletes every row but keeps the table.
		db.delete(tableName, null, null);
	}

	/**
	 * Holds one row: id is its _id and data is the parsed JSON. data can be null when queryEntry
	 * meets text that does not parse.
	 */
	public static class Entry {
		public long id;
		public JSONObject data;
	}

	public static ArrayList<Entry> queryAll(String tableName) {
		SQLiteDatabase db = AppInstances.getDB();
		ArrayList<Entry> retList = new ArrayList<Entry>();
		ArrayList<Long> invalidList = new ArrayList<Long>();  // ids of invalid rows

		String columns[] = new String[]{kColID, kColData};
		// A null column list returns the columns in the order create defined them, so index 0 is
		// _id and index 1 is data.
		Cursor cursor = db.query(tableName, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Entry entry = new Entry();
			entry.id = cursor.getLong(0);
			String jsonStr = cursor.getString(1);
			try {
				entry.data = new JSONObject(jsonStr);
			} catch (JSONException e) {
				LogEx.e("invalid data, id: " + entry.id);
				// The bad ids are only collected here. They are deleted after the cursor is
				// closed, so no row is removed while the cursor is still reading.
				invalidList.add(entry.id);
				continue;
			}
			retList.add(entry);
		}
		cursor.close();

		if (!invalidList.isEmpty()) {
			for (Long id : invalidList) {
				delete(tableName, id);
			}
		}

		return retList;
	}

	public static Entry queryEntry(String tableName, long serverId) {
		Entry entry = null;
		SQLiteDatabase db = AppInstances.getDB();
		String whereClause = "_id=?";
		String selectionArgs[] = new String[]{"" + serverId};
		Cursor cursor = db.query(tableName, null, whereClause, selectionArgs, null, null, null);
		cursor.moveToNext();
		// _id is the primary key, so at most one row matches. The count check keeps a missing id
		// from reading the cursor and makes the method return null.
		if (cursor.getCount() != 0) {
			entry = new Entry();
			entry.id = cursor.getLong(0);
			String jsonStr = cursor.getString(1);
			try {
				entry.data = new JSONObject(jsonStr);
			} catch (JSONException e) {
			}
		}
		cursor.close();
		return entry;
	}
}
