/*
 * Callback that receives each BPMessage a request delivers to it.
 */
package com.evladex.mobile.datamanager.http.manager;

public interface IBPHandler {
	public void handleMessage(BPMessage msg);
}
