/*
 * Keeps one process-wide SQLiteOpenHelper and its writable SQLiteDatabase in static fields, so
 * every caller of getInstance works through the same connection. getInstance lazily builds the
 * helper and opens the database; close releases both, and the next getInstance starts over. On
 * first creation, onCreate runs the table and then the index statements from
 * SmartPushDatabaseCreator. On a version change, onUpgrade drops and recreates the table, so
 * stored rows are lost. The get, insert, update, delete and exec methods pass straight to the
 * shared database.
 */
package com.evladex.smartpush.localmodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	// 인스턴스.
	private static DatabaseHelper mInstance;
	/**
	 * Static, so instance methods of any helper reference use whichever connection the latest
	 * initialize opened.
	 */
	private static SQLiteDatabase mDb;

	/**
	 * Key column used to build the where clause of the key-based update and delete overloads.
	 */
	private static final String KEY_COLUMN = "_id";
	private static final String CLASSNAME = DatabaseHelper.class
			.getSimpleName();

	private DatabaseHelper(Context context, String dbName,
			SQLiteDatabase.CursorFactory factory, int dbVersion) {
		super(context, dbName, factory, dbVersion);
		Log.i("DATA_BASE", CLASSNAME + "Create or Open datbase : " + dbName);
	}

	private DatabaseHelper(Context context) {
		super(context, DataBaseCreator.DB_NAME, null, DataBaseCreator.DB_VERSION);
		Log.i("DATA_BASE", CLASSNAME + "Create or Open datbase : " + DataBaseCreator.DB_NAME);

	}

	/**
	 * Does nothing while an instance exists; otherwise it builds the helper and opens the writable
	 * database, which triggers onCreate or onUpgrade when needed.
	 */
	private static void initialize(Context context) {
		if (mInstance == null) {
			// DB 생성 준비...
			Log.i("DATA_BASE", CLASSNAME
					+ "Try to create instance of database (" + DataBaseCreator.DB_NAME + ")");

			mInstance = new DatabaseHelper(context);

			try {
				Log.i("DATA_BASE", "Creating or Opening the datbase ("
						+ DataBaseCreator.DB_NAME + " ).");
				// If opening fails, the error is logged and the helper is dropped, so the next
				// getInstance tries to open the database again.
				mDb = mInstance.getWritableDatabase();
			} catch (SQLiteException ex) {
				// 예외사항 및 기타 처리....
				Log.e("DATA_BASE", "Could not create and/or open datbase( "
						+ DataBaseCreator.DB_NAME + " ) ");
				mInstance = null;
			}

			Log.i("DATA_BASE", CLASSNAME + "instance of database (" + DataBaseCreator.DB_NAME
					+ ") created !");
		}
	}

	/**
	 * Returns null if the database could not be opened.
	 */
	public final static DatabaseHelper getInstance(Context context) {
		initialize(context);
		return mInstance;
	}

	@Override
	public void close() {
		// Skipped when no instance exists; otherwise the shared connection is closed before the
		// singleton is cleared.
		if (mInstance != null) {
			Log.i("DATA_BASE", CLASSNAME + "Closeing the database [ " + DataBaseCreator.DB_NAME
					+ " ].");

			// 데이타 베이스를 닫는다 !!!!!
			mDb.close();
			closeInstance();
		}
	}

	private static void closeInstance() {
		if (mInstance != null) {
			mInstance = null;
		}
	}

	public Cursor get(String tableName, String[] columns) {
		return mDb.query(tableName, columns, null, // selection
				null, // selection args
				null, // group by
				null, // having
				null // order by
				);
	}

	public Cursor get(String sql) {
		return mDb.rawQuery(sql, null);
	}

	public long insert(String tableName, ContentValues values) {
		return mDb.insert(tableName, null, values);
	}

	/**
	 * The where clause is built by concatenation; for example, keyValue 5 gives "_id=5", with no
	 * selection arguments.
	 */
	public int update(String tableName, ContentValues values, long keyValue) {
		return mDb.update(tableName, values,
				KEY_COLUMN + "=" + keyValue, null);
	}

	public int update(String tableName, ContentValues values, String whereClause) {
		return mDb.update(tableName, values, whereClause, null);
	}

	/**
	 * A null whereClause deletes every row in the table.
	 */
	public int delete(String tableName, String whereClause) {
		return mDb.delete(tableName, whereClause, null);
	}

	public int delete(String tableName, long keyValue) {
		return mDb.delete(tableName, KEY_COLUMN + "=" + keyValue,
				null);
	}

	public void exec(String sql) {
		mDb.execSQL(sql);
	}

	/*** SQLiteOpenHelper의 callback 메소드들 **************************************/
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 디비 생성 시 테이블과 인덱스 스크립트를 가져온다(Creator 방식을 그대로 사용)
		DataBaseCreator creator = new SmartPushDatabaseCreator();
		// Tables are created before indexes because each index statement names its table.
		String[] tCreates = creator.getCreateTableStmt();
		String[] iCreates = creator.getCreateIndexStmt();

		try {
			int idx;
			// 테이블 생성
			if (tCreates != null && tCreates.length > 0) {
				Log.v("DATA_BASE", CLASSNAME + " - onCreate() : Table Creation");
				for (idx = 0; idx < tCreates.length; idx++) {
					db.execSQL(tCreates[idx]);
				}
			}

			// 인덱스 생성
			if (iCreates != null && iCreates.length > 0) {
				Log.v("DATA_BASE", CLASSNAME + " - onCreate() : Index Creation");
				for (idx = 0; idx < iCreates.length; idx++) {
					db.execSQL(iCreates[idx]);
				}

			}
		} catch (SQLException e) {
			Log.e("DATA_BASE", CLASSNAME + " - onCreate() : Table Creation Error",
					e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 디비 업그레이드 될 때 테이블 스크립트를 가져온다(Creator 방식을 그대로 사용)
		DataBaseCreator creator = new SmartPushDatabaseCreator();
		// Both statement sets are fetched first so the drop step can run before the create step.
		String[] tCreates = creator.getCreateTableStmt();
		String[] tDrops = creator.getDropTableStmt();

		try {
			int idx;
			// 테이블 삭제
			if (tDrops != null && tDrops.length > 0) {
				Log.v("DATA_BASE", CLASSNAME + " - onUpgrade() : Table Drop");
				for (idx = 0; idx < tDrops.length; idx++) {
					db.execSQL(tDrops[idx]);
				}
			}
		} catch (SQLException e) {
			Log.e("DATA_BASE", CLASSNAME + " - onUpgrade() : Table Drop Error", e);
		}

		// Table statements are recreated here; index statements are not run during an upgrade.
		try {
			int idx;
			if (tCreates != null && tCreates.length > 0) {
				Log.v("DATA_BASE", CLASSNAME + " - onUpgrade() : Table ReCreation");
				for (idx = 0; idx < tCreates.length; idx++) {
					db.execSQL(tCreates[idx]);
				}
			}

		} catch (SQLException e) {
			Log.e("DATA_BASE", CLASSNAME +
					" - onUpgrade() : Table ReCreation Error", e);
		}
	}

}
