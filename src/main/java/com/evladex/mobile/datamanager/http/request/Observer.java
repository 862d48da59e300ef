/*
 * Listener with a settable id that receives data through update.
 */
package com.evladex.mobile.datamanager.http.request;

public interface Observer {
	public int getId();
	public void setId(int id);
	public void update(Object data);
}
