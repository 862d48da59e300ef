package com.evladex.mobile.datamanager.http.request;

import java.util.LinkedHashMap;

/**
 * 요청 Header 정보 (BPConnector가 key 순서대로 Header로 설정)
 */
public class HeaderInfo {
	/**
	 * Insertion-ordered, so headers go out in first-set order; setting a key again replaces its
	 * value in place.
	 */
	private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

	public void setAccept(String accept) {
		headers.put("Accept", accept);
	}

	// CUSTOM_BODY 전송 시 body의 charset으로도 사용
	public void setCharSet(String charset) {
		headers.put("charset", charset);
	}

	public int size() {
		return headers.size();
	}

	public String[] getKeys() {
		return headers.keySet().toArray(new String[headers.size()]);
	}

	public String get(String key) {
		return headers.get(key);
	}
}
