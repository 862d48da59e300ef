/*
 * Holds one captured preview frame for saving: the raw YUV bytes, the timestamp used as the file
 * name, the frame size and the rotation step.
 */
package com.evladex.remoteshot.remotecontrol.feature;

public class BurstShot {

	public byte[] yuvData;
	public long yuvTime;
	public int cameraWidth;
	public int cameraHeight;
	public int currentRotate;
	
	public BurstShot(byte[] yuvData, long yuvTime, int cameraWidth, int cameraHeight, int currentRotate) {
		this.yuvData = yuvData;
		this.yuvTime = yuvTime;
		this.cameraWidth = cameraWidth;
		this.cameraHeight = cameraHeight;
		this.currentRotate = currentRotate;
	}
}
