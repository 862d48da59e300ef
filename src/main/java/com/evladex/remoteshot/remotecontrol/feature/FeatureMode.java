/*
 * Mode feature with no view of its own: onClick and setFeatureView are empty, so it is driven only
 * through its two select methods. selectRemoteFeature chooses a Bluetooth command code from the
 * position, and selectCameraFeature hands the value to the camera holder.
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

public class FeatureMode extends Feature
{

    private BluetoothChatService mBluetoothChatService;

    public FeatureMode(Handler mHandler, Activity mActivity, BluetoothChatService mBluetoothChatService)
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
        byte[] sendData;

        // Position 1 sends command 7 with payload 1. Every other position, including 0 and
        // negative values, sends command 6 with payload 0.
        switch (position)
        {
        case 1:
            byte[] data = RemoteConnectUtil.intToByteArray(1);
            sendData = CameraActUtil.createCommandByte(7, data);
            break;

        default:
            byte[] data2 = RemoteConnectUtil.intToByteArray(0);
            sendData = CameraActUtil.createCommandByte(6, data2);
            break;

        }

        this.mBluetoothChatService.write(sendData);

    }

    @Override
    public void selectCameraFeature(CameraView mCameraView, CameraHolderCallback mCameraHolder, int value)
    {
        // The value is passed on unchanged, with no range check here.
        mCameraHolder.setCameraMode(value);
    }

}
