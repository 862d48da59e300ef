/*
 * Declares registering and removing Observers and notifying them with a BPMessage.
 */
package com.evladex.mobile.datamanager.http.manager;

import com.evladex.mobile.datamanager.http.request.Observer;

public interface Subject {
	public void registerObserver(Observer o);
	public void removeObserver(Observer o);
	public void notifyObservers(BPMessage msg);
}
