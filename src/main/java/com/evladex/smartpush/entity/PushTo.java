/*
 * Pairs a server result code with whatever object parsing produced; both stay null until set.
 */
package com.evladex.smartpush.entity;

/**
 * 서버 응답의 결과 코드와 파싱된 데이터
 */
public class PushTo {
	private String code;
	private Object data;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
