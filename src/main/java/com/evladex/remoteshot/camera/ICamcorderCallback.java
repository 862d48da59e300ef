/*
 * Single-method listener; implementers supply onRecorderStop.
 */
package com.evladex.remoteshot.camera;

public interface ICamcorderCallback 
{
	public void onRecorderStop();
}
