/*
 * Plain shutter feature with no option views. The remote side sends the value over Bluetooth as
 * command 1, and the camera side takes a picture whatever the value is.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.remoteshot.util.RemoteConnectUtil;

/**
 * 사진찍기
 */
public class FeatureCapture extends Feature {
	private BluetoothChatService mBluetoothService;
	
	public FeatureCapture(Handler handler, Activity activity,BluetoothChatService bluetoothService) {
		super(handler, activity);
		this.mBluetoothService = bluetoothService;
	}

	@Override
	public void setFeatureView(ViewGroup viewParent) {
		// do nothing
	}

	// 블루투스 전송 필요 없음
	@Override
	public void onClick(View v) {
	}

	@Override
	public void selectRemoteFeature(int value) {
		// Command code 1 marks this as a capture request, and the value travels as its payload.
		byte[] data  = RemoteConnectUtil.intToByteArray(value);
    	byte[] writeData = CameraActUtil.createCommandByte(1, data);
		mBluetoothService.write(writeData);
	}

	@Override
	public void selectCameraFeature(CameraView previewView, CameraHolderCallback holderCallback, int value) {
			// value is ignored, and each call shoots once.
			holderCallback.shootCamera();
	}

		
}
