package com.evladex.smartpush.localmodel;

/**
 * Holds the schema names used by the DAO and the creator. Their SQL statements and column lookups
 * must agree on these names.
 */
public class SmartPushDatabase {

	SmartPushDatabase() {
	}

	/***************************************************************************
	 * Smart Push 의 데이타 베이블 테이블 정의
	 */
	public static final class DataTable {

		/**
		 * The private constructor keeps DataTable a holder of names only. getColumNames still
		 * needs an instance, so code outside this class cannot call it.
		 */
		private DataTable() {};

		/***********************************************************************
		 * Smart Push 데이터 테이블의 이름
		 */
		public static final String TABLE_NAME = "MSG_RETURN";

		/***********************************************************************
		 * Smart Push 데이터 테이블의 키 컬럼
		 */
		public static final String COLUMN_ID = "_id";

		/***********************************************************************
		 * Smart Push 데이터 테이블에 넣을 타겟 아이디
		 */
		public static final String COLUMN_TO_ID = "to_id";

		
		/***********************************************************************
		 * Smart Push 데이터 테이블에 넣을 메세지 내용
		 */
		public static final String COLUMN_MESSAGE = "message";
		
		/***********************************************************************
		 * SmartPush 데이터 데이블에 넣을 Count 내용
		 */
		public static final String COLUMN_COUNT = "count";

		/***********************************************************************
		 * 모든 컬럼이름의 배열을 돌려준다.
		 * 
		 * @return 모든 컬럼들의 이름의 배열
		 */
		public String[] getColumNames() {
			// The order here is id, to_id, message, count, which is not the column order of the
			// CREATE statement. Look columns up by name, not by position.
			return new String[] { COLUMN_ID, COLUMN_TO_ID,
					COLUMN_MESSAGE, COLUMN_COUNT };
		}
	}
}
