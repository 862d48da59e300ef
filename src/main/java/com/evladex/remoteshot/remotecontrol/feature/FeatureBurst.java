/*
 * Lets the user choose a burst length. setFeatureView inflates five options into the given parent,
 * and a click highlights one and posts its index to the handler. selectRemoteFeature sends that
 * index over Bluetooth as command 3, and selectCameraFeature turns a received index into a frame
 * count for the camera callback. setFeatureView must run before any click arrives, since onClick
 * walks mViews.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.remoteshot.util.RemoteConnectUtil;
import com.evladex.remoteshot.value.ConstValues;

/**
 * 연속촬영 기능
 *
 */
public class FeatureBurst extends Feature {
	private BluetoothChatService mBluetoothService;
	
	public FeatureBurst(Handler handler, Activity activity,BluetoothChatService bluetoothService) {
		super(handler, activity);
		mBluetoothService = bluetoothService;
	}

	@Override
	public void setFeatureView(ViewGroup viewParent) {
		// Clearing the parent first lets the same parent host a different feature's options.
		viewParent.removeAllViews();
		
		LayoutInflater.from(mActivity).inflate(
				R.layout.feature_setting_burst, viewParent);
		
		mViews = new TextView[5];
		mViews[0] = (TextView)viewParent.findViewById(R.id.btn_feature_setting_burst_off);
		mViews[1] = (TextView)viewParent.findViewById(R.id.btn_feature_setting_burst_3f);
		mViews[2] = (TextView)viewParent.findViewById(R.id.btn_feature_setting_burst_7f);
		mViews[3] = (TextView)viewParent.findViewById(R.id.btn_feature_setting_burst_10f);
		mViews[4] = (TextView)viewParent.findViewById(R.id.btn_feature_setting_burst_15f);
		for(int i=0; i<mViews.length; i++){
			mViews[i].setOnClickListener(this);
		}
		
		viewParent.setVisibility(View.VISIBLE);
	}

	@Override
	public void selectRemoteFeature(int value) {
		byte[] dataByte = RemoteConnectUtil.intToByteArray(value);
		byte [] commandData = CameraActUtil.createCommandByte(3, dataByte);
		mBluetoothService.write(commandData);
	}
	
	@Override
	public void onClick(View v) {
		// If the clicked view is none of the five, position stays 0, which is the off option.
		int position = 0;
		for(int i=0; i<mViews.length; i++){
			if( v == mViews[i] ){
				mViews[i].setSelected(true);
				position = i;
			}else{
				mViews[i].setSelected(false);
			}
		}
		
		// arg1 names the feature, arg2 the chosen index and obj this instance, so the handler can
		// call back into it.
		Message msg = mHandler.obtainMessage(); 
		msg.what = ConstValues.WHAT_HIDE_FEATUREVIEW;				//메뉴
		msg.arg1 = ConstValues.ARG_BURST;				//무슨기능
		msg.arg2 = position;			// 몇번
		msg.obj = this;
		mHandler.sendMessage(msg);
	}

	@Override
	public void selectCameraFeature(CameraView previewView, CameraHolderCallback holderCallback, int value) {
		// Index 0 (off) and any unknown value leave one frame, which is a single shot.
		int frame = 1;
		switch (value) {
		case 1:		//3장
			frame = 3;
			break;

		case 2:		//7장					
			frame = 7;
			break;

		case 3:		//10장
			frame = 10;
			break;

		case 4:		//15장
			frame = 15;
			break;

		default:	//끔
			break;
		}
		
		holderCallback.setBusrtFrame(frame);
		
	}
	
}
