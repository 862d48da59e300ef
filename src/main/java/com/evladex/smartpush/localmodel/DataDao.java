/*
 * Reads and writes rows of the push message table defined by SmartPushDatabase.DataTable through
 * the shared DatabaseHelper singleton. insert copies a DataTo's target id, message and count into
 * ContentValues, while delete and update address a row by its _id key. get reads every row into a
 * list of DataTo objects, using setBindCursor to map each cursor row. The helper is obtained once
 * in the constructor, and close shuts down the database that all other users of the helper share.
 */
package com.evladex.smartpush.localmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.evladex.smartpush.localmodel.SmartPushDatabase.DataTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataDao {
	private static final String CLASSNAME = DataDao.class.getSimpleName();
	/**
	 * Set once in the constructor; getInstance returns null when the database could not be opened,
	 * so every call through this field then fails.
	 */
	private DatabaseHelper mDb;

	public DataDao(Context context) {
		this.mDb = DatabaseHelper.getInstance(context);
	}

	/**
	 * Closes the shared connection and clears the singleton, so a later getInstance reopens the
	 * database.
	 */
	public void close() {
		mDb.close();
	}

	public long insert(DataTo to) {
		ContentValues values = new ContentValues();
		values.put(DataTable.COLUMN_TO_ID, to.getToId());
		values.put(DataTable.COLUMN_MESSAGE, to.getMessage());
		values.put(DataTable.COLUMN_COUNT, to.getCount());

		Log.v("DATA_BASE", CLASSNAME + " insert - toId:" + to.getToId()
				+ "getMessage:" + to.getMessage());
		// The helper passes this to SQLiteDatabase.insert, which returns -1 on failure; the check
		// below turns that into an unchecked SQLException.
		long rowId = mDb.insert(DataTable.TABLE_NAME, values);

		if (rowId < 0) {
			throw new SQLException("Fail At Insert");
		}
		return rowId;
	}

	/**
	 * The int id widens to long, so this calls the helper's key overload, which builds the where
	 * clause "_id=" plus the id; it returns the number of rows deleted, 0 if none match.
	 */
	public long delete(int id) {
		Log.v("DATA_BASE", CLASSNAME + "delete - id:" + String.valueOf(id));

		return mDb.delete(DataTable.TABLE_NAME,
				id);
	}

	public long deleteAll() {
		// The null literal can only match the String whereClause overload, and a null where clause
		// deletes every row in the table.
		return mDb.delete(DataTable.TABLE_NAME, null);
	}

	/**
	 * Changes only the count column of the row whose _id equals id, and returns the number of rows
	 * changed.
	 */
	public int update(int id, int count) {
		ContentValues values = new ContentValues();
		values.put(DataTable.COLUMN_COUNT, count);
		Log.v("DTAA_BASE", "MSG_RETURN update - _id:" + id);
		return mDb.update(DataTable.TABLE_NAME, values, id);
	}

	public List<DataTo> get() {
		// Stays null when the query throws SQLException, so callers must check for null as well as
		// for an empty list.
		List<DataTo> returnValue = null;
		Cursor cursor = null;
		// Column 1 is _id in the table's create statement, so rows come back in ascending key
		// order.
		String sql = "SELECT * FROM " + DataTable.TABLE_NAME + " ORDER BY 1";
		try {

			Log.v("DATA_BASE", CLASSNAME + " get = All");

			cursor = mDb.get(sql);
			returnValue = setBindCursor(cursor);
		} catch (SQLException e) {
			Log.e("DATA_BASE", CLASSNAME + " getList ", e);
		} finally {
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return returnValue;
	}

	private ArrayList<DataTo> setBindCursor(Cursor cursor) {
		ArrayList<DataTo> returnValue = new ArrayList<DataTo>();
		// With zero rows, moveToFirst fails but the loop body never runs, so an empty list is
		// returned.
		int rowNums = cursor.getCount();
		cursor.moveToFirst();
		for (int index = 0; index < rowNums; index++) {
			DataTo to = new DataTo();
			to.setId(cursor.getInt(cursor
					.getColumnIndex(SmartPushDatabase.DataTable.COLUMN_ID)));
			to.setToId(cursor.getString(cursor
					.getColumnIndex(SmartPushDatabase.DataTable.COLUMN_TO_ID)));
			to.setMessage(cursor
					.getString(cursor
							.getColumnIndex(SmartPushDatabase.DataTable.COLUMN_MESSAGE)));
			// Count is stored from an int on insert but is read back here as a String.
			to.setCount(cursor.getString(cursor
					.getColumnIndex(SmartPushDatabase.DataTable.COLUMN_COUNT)));
			returnValue.add(to);
			cursor.moveToNext();
		}
		return returnValue;
	}

	public static class DataTo implements Serializable {
		private int id;

		private String toId;
		private String message;
		private String count;

		public DataTo() {
		}

		public DataTo(String toId, String message, String count) {
			this.toId = toId;
			this.message = message;
			this.count = count;
		}

		@Override
		public String toString() {
			return "DataTo [" + "toId=" + toId + ", message =" + message
					+ "count=" + count + "]";
		}

		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * @return the toId
		 */
		public String getToId() {
			return toId;
		}

		/**
		 * @param toId
		 *            the toId to set
		 */
		public void setToId(String toId) {
			this.toId = toId;
		}

		/**
		 * @return the message
		 */
		public String getMessage() {
			return message;
		}

		/**
		 * @param message
		 *            the message to set
		 */
		public void setMessage(String message) {
			this.message = message;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getCount() {
			return count;
		}
	}
}
