/*
 * Defines integer result codes for network calls and maps an HTTP response's status onto them.
 */
package com.evladex.mobile.datamanager.http.common;

import org.apache.http.HttpResponse;

public class HttpException {
	private static final int ERROR = 1000;
	public static final int ERROR_SYSTEM = ERROR + 1;	// system error
	public static final int ERROR_CONNECTMODULE = ERROR + 2; // connect module error

	private static final int OK = 200;
	public static final int FAIL = -1;
	public static final int SUCCESS = 1;

	public static final int ERROR_HTTPSTATUS = ERROR + 3;

	/**
	 * Status 200 becomes SUCCESS (1); any other status, such as 404, comes back unchanged as the
	 * raw code.
	 */
	public static int isSuccess(HttpResponse response) {
		int response_code = response.getStatusLine().getStatusCode();
		if (response_code == OK)
			response_code = SUCCESS;

		return response_code;
	}
}
