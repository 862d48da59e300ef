/*
 * Offers a three-button flash picker (auto, force, off) and turns the chosen index into either a
 * Bluetooth command or a flash setting on the local camera. setFeatureView fills mViews and must
 * run before onClick, which marks the tapped button as selected and posts WHAT_HIDE_FEATUREVIEW
 * with ARG_FLASH, the index and this feature to the handler. selectRemoteFeature sends the index
 * as command 4, while selectCameraFeature maps it to a flash mode and applies that mode only if
 * the device lists it.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.remoteshot.util.RemoteConnectUtil;
import com.evladex.remoteshot.value.ConstValues;

import java.util.List;

public class FeatureFlash extends Feature
{

    /**
     * Set once in the constructor and used only to write the encoded command bytes.
     */
    private BluetoothChatService mBluetoothService;

    public FeatureFlash(Handler mHandler, Activity mActivity, BluetoothChatService mBluetoothService)
    {
        super(mHandler, mActivity);
        this.mBluetoothService = mBluetoothService;
    }

    @Override
    public void setFeatureView(ViewGroup featureParent)
    {
        featureParent.removeAllViews();

        LayoutInflater.from(mActivity).inflate(R.layout.feature_setting_flash, featureParent);

        // The array order fixes the index: auto is 0, force is 1 and off is 2, which is the same
        // order the switch in selectCameraFeature expects.
        mViews = new ImageView[3];

        mViews[0] = (ImageView) featureParent.findViewById(R.id.btn_feature_setting_flash_auto);
        mViews[1] = (ImageView) featureParent.findViewById(R.id.btn_feature_setting_flash_force);
        mViews[2] = (ImageView) featureParent.findViewById(R.id.btn_feature_setting_flash_off);

        for (int i = 0; i < mViews.length; i++)
        {
            mViews[i].setOnClickListener(this);
        }

        featureParent.setVisibility(View.VISIBLE);

    }

    @Override
    public void selectRemoteFeature(int position)
    {
        // The raw index is encoded by intToByteArray and then wrapped with command code 4 by
        // createCommandByte before it is written.
        byte[] dataByte = RemoteConnectUtil.intToByteArray(position);
        byte[] commandData = CameraActUtil.createCommandByte(4, dataByte);
        mBluetoothService.write(commandData);
    }

    @Override
    public void onClick(View v)
    {
        // If v is none of the buttons, every button is deselected and position stays 0.
        int position = 0;
        for (int i = 0; i < mViews.length; i++)
        {
            if (v == mViews[i])
            {
                mViews[i].setSelected(true);
                position = i;
                continue;
            }
            mViews[i].setSelected(false);
        }

        Message msg = mHandler.obtainMessage();
        msg.what = ConstValues.WHAT_HIDE_FEATUREVIEW;
        msg.arg1 = ConstValues.ARG_FLASH;
        msg.arg2 = position;
        // The message carries this feature instance along with the chosen index.
        msg.obj = this;
        mHandler.sendMessage(msg);

    }

    @Override
    public void selectCameraFeature(CameraView mCameraView, CameraHolderCallback mCameraHolder, int value)
    {

        Camera mCamera = mCameraHolder.getCamera();
        Camera.Parameters params = mCamera.getParameters();
        List<String> mFlashMode = params.getSupportedFlashModes();

        // getSupportedFlashModes returns null when the camera cannot set a flash mode, and in that
        // case the parameters are left unchanged.
        if (mFlashMode == null)
        {
            return;
        }

        String flashMode;

        // For example, value 1 gives FLASH_MODE_ON, and any value other than 0 or 1, such as 2 or
        // -1, gives FLASH_MODE_OFF.
        switch (value)
        {
        case 0:
            flashMode = Camera.Parameters.FLASH_MODE_AUTO;
            break;
        case 1:
            flashMode = Camera.Parameters.FLASH_MODE_ON;
            break;
        default:
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
            break;
        }

        boolean hasMode = false;

        // If the chosen mode is missing from the supported list, hasMode stays false and nothing
        // is applied.
        for (String mode : mFlashMode)
        {
            if (mode.equals(flashMode))
            {
                hasMode = true;
            }
        }

        if (hasMode)
        {
            params.setFlashMode(flashMode);
            mCamera.setParameters(params);
            // The preview is restarted after the new parameters are set.
            mCamera.startPreview();
        }

    }

}
