/*
 * Callbacks reporting success, failure or unregistration of a device registration.
 */
package com.evladex.smartpush.servermodel.callback;

public interface IRegistrationInterface {
	public void registSuccess();
	public void registError();
	public void unregisterd();
}
