/*
 * Offers a five-button self-timer picker and maps the chosen index to either a Bluetooth command
 * or a local camera timer in seconds. setFeatureView fills mViews and must run before onClick,
 * which selects the tapped button and posts WHAT_HIDE_FEATUREVIEW with ARG_TIMER, the index and
 * this feature. selectRemoteFeature sends the raw index as command 2, while selectCameraFeature
 * converts the index to seconds before calling setTimer.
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

public class FeatureTimer extends Feature
{

    private BluetoothChatService mBluetoothService;

    public FeatureTimer(Handler mHandler, Activity mActivity, BluetoothChatService mBluetoothService)
    {
        super(mHandler, mActivity);

        this.mBluetoothService = mBluetoothService;
    }

    @Override
    public void setFeatureView(ViewGroup featureParent)
    {
        featureParent.removeAllViews();

        LayoutInflater.from(mActivity).inflate(R.layout.feature_setting_timer, featureParent);

        // The array order sets each index: off is 0, 3s is 1, 7s is 2, 10s is 3 and 15s is 4. The
        // switch in selectCameraFeature depends on this order.
        mViews = new TextView[5];

        mViews[0] = (TextView) featureParent.findViewById(R.id.btn_feature_setting_timer_off);
        mViews[1] = (TextView) featureParent.findViewById(R.id.btn_feature_setting_timer_3s);
        mViews[2] = (TextView) featureParent.findViewById(R.id.btn_feature_setting_timer_7s);
        mViews[3] = (TextView) featureParent.findViewById(R.id.btn_feature_setting_timer_10s);
        mViews[4] = (TextView) featureParent.findViewById(R.id.btn_feature_setting_timer_15s);

        for (int i = 0; i < mViews.length; i++)
        {
            mViews[i].setOnClickListener(this);
        }

        featureParent.setVisibility(View.VISIBLE);

    }

    @Override
    public void selectRemoteFeature(int position)
    {
        // The index itself is sent, not the number of seconds it stands for.
        byte[] dataByte = RemoteConnectUtil.intToByteArray(position);
        byte[] commandData = CameraActUtil.createCommandByte(2, dataByte);
        mBluetoothService.write(commandData);
    }

    @Override
    public void onClick(View v)
    {
        // If v matches no button, all buttons are deselected and position 0, the off entry, is
        // reported.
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
        msg.arg1 = ConstValues.ARG_TIMER;
        msg.arg2 = position;
        msg.obj = this;
        mHandler.sendMessage(msg);

    }

    @Override
    public void selectCameraFeature(CameraView mCameraView, CameraHolderCallback mCameraHolder, int value)
    {
        int setSecond;

        // For example, value 2 gives 7 seconds. A value of 0, 5 or any other unlisted value gives
        // 0.
        switch (value)
        {
        case 1:
            setSecond = 3;
            break;
        case 2:
            setSecond = 7;
            break;
        case 3:
            setSecond = 10;
            break;
        case 4:
            setSecond = 15;
            break;
        default:
            setSecond = 0;
            break;
        }

        mCameraHolder.setTimer(setSecond);
    }

}
