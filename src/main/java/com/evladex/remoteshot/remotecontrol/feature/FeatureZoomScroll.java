/*
 * Zoom feature driven by a percentage-like value, with empty onClick and setFeatureView.
 * selectRemoteFeature sends the value as command 9, and selectCameraFeature scales the value onto
 * the camera's zoom range.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.remoteshot.util.RemoteConnectUtil;

public class FeatureZoomScroll extends Feature
{

    private BluetoothChatService mBluetoothChatService;

    public FeatureZoomScroll(Handler mHandler, Activity mActivity, BluetoothChatService mBluetoothChatService)
    {
        super(mHandler, mActivity);
        this.mBluetoothChatService = mBluetoothChatService;
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void setFeatureView(ViewGroup featureParent)
    {

    }

    @Override
    public void selectRemoteFeature(int position)
    {
        byte[] dataByte = RemoteConnectUtil.intToByteArray(position);
        byte[] sendData = CameraActUtil.createCommandByte(9, dataByte);
        this.mBluetoothChatService.write(sendData);
    }

    @Override
    public void selectCameraFeature(CameraView mCameraView, CameraHolderCallback mCameraHolder, int value)
    {
        Camera mCamera = mCameraHolder.getCamera();
        Camera.Parameters params = mCamera.getParameters();
        int maxZoom = params.getMaxZoom();

        // Multiplying before dividing keeps integer precision. For example, value 50 with maxZoom
        // 30 gives 1500 / 100 = 15; value 0 gives 0 and value 100 gives maxZoom. A value outside
        // 0..100 produces a zoom outside 0..maxZoom.
        int zoom = (value * maxZoom) / 100;

        params.setZoom(zoom);
        mCamera.setParameters(params);
        // The preview is restarted once the zoom has been applied.
        mCamera.startPreview();

    }

}
