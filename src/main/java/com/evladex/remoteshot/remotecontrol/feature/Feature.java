/*
 * Base for remote-control features. setFeatureView builds a feature's option views into a parent,
 * selectRemoteFeature sends the chosen value from the remote side, and selectCameraFeature applies
 * that value on the camera side.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraView;

public abstract class Feature implements View.OnClickListener {
	public Activity mActivity;
	/**
	 * Subclasses post their option selections to this handler.
	 */
	public Handler mHandler;

	/**
	 * 기능선택부분의 view
	 */
	public View[] mViews;
	
	public Feature(Handler handler, Activity activity) {
		this.mHandler = handler;
		this.mActivity = activity;
	}

	/**
	 * 리모컨에서 기능분할의 설정과 초기화를 완성하는 함수
	 */
	public abstract void setFeatureView(ViewGroup viewParent);
	
	/**
	 * 핸드폰에서의 리모컨에 대한 기능지령전송
	 */
	public abstract void selectRemoteFeature(int value);
	
	/**
	 * 카메라에로의 기능지령실행
	 */
	public abstract void selectCameraFeature(CameraView previewView, CameraHolderCallback holderCallback, int value);
	
}
