package com.evladex.smartpush.localmodel;

import com.evladex.smartpush.localmodel.SmartPushDatabase.DataTable;

/**
 * Provides the schema statements for DatabaseHelper. Changing any statement here requires raising
 * DB_VERSION, because onCreate only runs for a new database.
 */
public class SmartPushDatabaseCreator implements DataBaseCreator {
	/***************************************************************************
	 * SMART_PUSH 데이터 테이블 생성 SQL문.
	 */
	private static final String TABLE_CREATE_DATATABLE = "CREATE TABLE "
			+ DataTable.TABLE_NAME
		+ " ( "
			+ DataTable.COLUMN_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
			+ DataTable.COLUMN_TO_ID + " VARCHAR, "
			+ DataTable.COLUMN_COUNT + " VARCHAR, "
			+ DataTable.COLUMN_MESSAGE + " VARCHAR);" + " ";
	/***************************************************************************
	 * SMART_PUSH 데이터 테이블 삭제 SQL문.
	 */
	private static final String TABLE_DROP_DATATABLE = "DROP TABLE IF EXISTS "
			+ DataTable.TABLE_NAME;

	/***************************************************************************
	 * SMART_PUSH 데이터 테이블 인덱스 생성 SQL문.
	 */
	private static final String INDEX_CREATE_DATATABLE = "CREATE UNIQUE INDEX "
			+ DataTable.TABLE_NAME + "_pk ON " + DataTable.TABLE_NAME + " ("
			+ DataTable.COLUMN_ID + " );";

	/***************************************************************************
	 * 각 DB Schema에 따른 테이블을 생성하는 SQL 문장이 들어간다.
	 * 
	 * @return 생성한는 테이블을 생성하는 SQL문
	 */
	@Override
	public String[] getCreateTableStmt() {
		return new String[] { TABLE_CREATE_DATATABLE };
	}

	/***************************************************************************
	 * 각 DB Schema에 따른 테이블을 삭제하는 SQL 문장이 들어간다.
	 * 
	 * @return 생성한는 테이블을 삭제하는 SQL문
	 */
	@Override
	public String[] getDropTableStmt() {
		return new String[] { TABLE_DROP_DATATABLE };
	}

	/***************************************************************************
	 * 각 DB Schema에 따른 테이블의 각종 INDEX를 생성하는 SQL 문장이 들어간다.
	 * 
	 * @return 생성한는 INDEX를 생성하는 SQL문
	 */
	@Override
	public String[] getCreateIndexStmt() {
		return new String[] { INDEX_CREATE_DATATABLE };
	}

	/***************************************************************************
	 * 어플을 처음 실행했을 때 무조건 생성되어야 하는 데이터들을 반환시켜 준다.
	 * 
	 * @return 생성했을때 넣어야 되는 기본 데이터들
	 */
	@Override
	public String[] getInitDataInsertStmt() {
		// Null means no seed data. DatabaseHelper never calls this method in any case.
		return null;
	}
}
