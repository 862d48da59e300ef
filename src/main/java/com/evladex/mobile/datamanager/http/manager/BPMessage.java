package com.evladex.mobile.datamanager.http.manager;

public class BPMessage  {
	/**
	 * Status codes or progress stage.
	 */
	public int what;			// 메세지 종류
	public int arg1;			// 위치 저장
	public int arg2;			// 추가 메세지 
	public int id;				// 아이디
	public String errorMsg;		// 에러메세지 반환
	public Object obj;			// 수신 데이터
}
