/*
 * Switches between the front and rear camera. The remote side sends command 5 over Bluetooth, and
 * the camera side flips the camera and replies with command 5 carrying the value returned by
 * changeCamera. Both ends therefore use the same command code in both directions.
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
 * 전,후면 카메라 전환
 *
 */
public class FeatureDirection extends Feature {
	private BluetoothChatService mBluetoothChatService;
	
	public FeatureDirection(Handler handler, Activity activity, BluetoothChatService bluetoothChatService) {
		super(handler, activity);
		this.mBluetoothChatService = bluetoothChatService;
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
		byte[] dataByte = RemoteConnectUtil.intToByteArray(value);
		byte [] sendData = CameraActUtil.createCommandByte(5, dataByte);
		mBluetoothChatService.write(sendData);
	}

	@Override
	public void selectCameraFeature(CameraView previewView, CameraHolderCallback holderCallback, int value) {
		// The received value is ignored; each call toggles the camera, and the returned value is
		// what gets reported back.
		int setCamera = holderCallback.changeCamera();
		
		// Without a Bluetooth service the switch still happens locally, but nothing is reported.
		if(mBluetoothChatService != null){
			byte[] dataByte = RemoteConnectUtil.intToByteArray(setCamera);
			byte [] sendData = CameraActUtil.createCommandByte(5, dataByte);
			mBluetoothChatService.write(sendData);
		}
	}

	
	
}
