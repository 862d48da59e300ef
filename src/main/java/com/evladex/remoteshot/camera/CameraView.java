/*
 * Shows the camera preview and forwards preview frames to a FrameSendThread, which sends them
 * through the Bluetooth service. The thread is created on the first frame after a service is set,
 * receives frames only while the service is connected and the thread is idle, and is stopped by
 * sendFinish. Frame width and height must be set before each setFrame, as CameraHolderCallback
 * does.
 */
package com.evladex.remoteshot.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.value.ConstValues;

public class CameraView extends SurfaceView {
    private static final String TAG = "CameraView";

    private int mFrameWidth;
    private int mFrameHeight;

    private BluetoothChatService mBluetoothService = null;

    private SurfaceHolder mHolder;

    private FrameSendThread sendThread;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LogWrite.i(TAG, "CameraView/Create CameraView");
        mHolder = getHolder();
        // Older Android versions require push-buffer surfaces for a camera preview; newer versions
        // ignore this setting.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * A thread that is already running is switched to the new service as well.
     */
    public void setBluetoothServer(BluetoothChatService cs) {
        mBluetoothService = cs;
        if(sendThread != null) {
            sendThread.setBluetoothService(mBluetoothService);
        }
    }

    public void setFrame(byte[] frame) {
        // 전송 쓰레드가 없으면 생성
        if (sendThread == null && mBluetoothService != null) {
            sendThread = new FrameSendThread(mBluetoothService);
            sendThread.start();
        }
        // 연결된 상태(3)에서만 프레임 전송
        if (sendThread != null && mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
            synchronized(sendThread) {
                // A frame that arrives while the thread is still sending is dropped, not queued;
                // holding the thread's monitor is required for notify().
                if(!sendThread.isSending()) {
                    sendThread.setFrame(frame, mFrameWidth, mFrameHeight);
                    sendThread.notify();
                }
            }
        }
    }

    /**
     * Stops the thread, waking it if it waits for a frame, and drops the reference, so the next
     * setFrame creates a new thread.
     */
    public void sendFinish() {
        if (sendThread != null) {
            sendThread.setThreadRun(false);
            synchronized(sendThread) {
                sendThread.notify();
            }
            sendThread = null;
        }
    }

    public void setFrameWidth(int frameWidth) {
        this.mFrameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.mFrameHeight = frameHeight;
    }
}
