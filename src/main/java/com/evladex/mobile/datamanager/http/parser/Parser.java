/*
 * Turns a response body stream into the object a request reports.
 */
package com.evladex.mobile.datamanager.http.parser;

import java.io.InputStream;

public interface Parser {
	public Object dataParser(InputStream responseData);
}
