/*
 * Turns the latest YUV420SP camera frame into a JPEG and writes it, behind a length header, to the
 * Bluetooth chat service. setFrame copies a frame into mFrame and records its size. run loops
 * while isThreadRun is set and waits on this object's monitor while no frame is pending. It then
 * decodes the frame to ARGB ints, builds an RGB_565 bitmap and compresses it at JPEG quality 25. A
 * command header with code 0 and the JPEG length goes in front, and the whole packet is written in
 * one call. Clearing mFrame afterwards marks the frame as sent, and isSending is true only while
 * this work runs.
 */
package com.evladex.remoteshot.camera;

import android.graphics.Bitmap;

import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.util.BitmapUtil;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.util.RemoteConnectUtil;

import java.io.ByteArrayOutputStream;

public class FrameSendThread extends Thread
{
	private static final String TAG = "FrameSendThread";

	/**
	 * JPEG bytes of the most recent frame, kept until the next frame overwrites them.
	 */
	private byte[] sendFrame;

	private boolean isSending;
	private volatile boolean isThreadRun;

	private BluetoothChatService mBluetoothChatService;

	/**
	 * The pending raw frame; it is null when there is nothing to send. It is written by setFrame
	 * from another thread, so volatile lets run see the new array.
	 */
	private volatile byte[] mFrame;

	/**
	 * Kept between passes so the previous bitmap's pixel memory can be recycled before the next
	 * one is built.
	 */
	private Bitmap tempBitmap;
	private int mFrameWidth;
	private int mFrameHeight;

	public FrameSendThread(BluetoothChatService mBluetoothService)
	{
		mBluetoothChatService = mBluetoothService;
		isSending = false;
		isThreadRun = true;
	}

	public void setFrame(byte[] frame, int width, int height) 
	{
		LogWrite.d(TAG, "setFrame mFrame.length=" + frame.length);

		// Takes a private copy, so later writes to the caller's array cannot change a frame that
		// is being encoded.
		mFrame = new byte[frame.length];
		System.arraycopy(frame, 0, mFrame, 0, frame.length);
		mFrameWidth = width;
		mFrameHeight = height;
	}

	public void setThreadRun(boolean isRun)
	{
		isThreadRun = isRun;
	}

	public boolean isSending()
	{
		return isSending;
	}

	public void run()
	{

		
		while (isThreadRun)
		{
			// wait() needs this object's monitor; calling it outside the synchronized block would
			// throw IllegalMonitorStateException.
			synchronized (this) 
			{
				try
				{
					// 보낼 프레임이 없을 때만 setFrame(또는 sendFinish)의 notify를 기다린다.
					if (mFrame == null) wait();
				}
				catch (InterruptedException e)
				{
					LogWrite.e(TAG, "FrameSendThread InterruptedException "
							+ e.getMessage());
				}
			}

			// Checked again because wait() can return on an interrupt with no frame set.
			if (mFrame != null) 
			{
				if (mBluetoothChatService != null)
				{
					// 전송할 데이터가 있으면 실행함.
					LogWrite.d(TAG, "보내기 동작 중");
					isSending = true;
					int[] convertFrame = null;
					
					LogWrite.d(TAG, "YUV420SP 변환 시작 : " + mFrame.length
							+ ", Frame Width : " + mFrameWidth + " Frame Height : "
							+ mFrameHeight);
					
						// One int per pixel, for example 640 x 480 gives 307200 ints, which the
						// decoder fills.
						convertFrame = new int[mFrameWidth * mFrameHeight];

						BitmapUtil.decodeYUV420SP(
								convertFrame,
								mFrame,
								mFrameWidth,
								mFrameHeight);

						LogWrite.d(TAG, "YUV420SP 변환 완료");

					if (tempBitmap != null)
					{
						tempBitmap.recycle();
						tempBitmap = null;
					}
					// 비트맵 이미지 생성
					LogWrite.d(TAG, "이미지 생성 시작");
					tempBitmap = Bitmap.createBitmap(convertFrame,
							mFrameWidth, mFrameHeight, Bitmap.Config.RGB_565);
					LogWrite.d(TAG, "이미지 생성 완료");
					LogWrite.d(TAG, "이미지 바이트 변환 시작");

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 25 on the 0 to 100 scale trades image quality for fewer bytes over
					// Bluetooth.
					tempBitmap.compress(Bitmap.CompressFormat.JPEG, 25,
							baos);
					sendFrame = baos.toByteArray();

					LogWrite.d(TAG, "이미지 바이트 변환 종료");

					LogWrite.d(TAG, " Frame Size : " + sendFrame.length);

					int jpegDataSize = sendFrame.length;
					// The JPEG size goes in the header so the receiver knows how many payload
					// bytes follow.
					byte[] tempFrame = RemoteConnectUtil
							.intToByteArray(jpegDataSize);
					byte[] frame = CameraActUtil.createCommandByte(
							0, tempFrame);
					// 헤더와 JPEG은 한 번에 보내야 다른 명령이 그 사이에 끼지 않는다.
					byte[] packet = new byte[frame.length + sendFrame.length];
					System.arraycopy(frame, 0, packet, 0, frame.length);
					System.arraycopy(sendFrame, 0, packet, frame.length, sendFrame.length);
					mBluetoothChatService.write(packet);
					// Clearing the frame makes the next pass wait again instead of re-sending it.
					mFrame = null;
					isSending = false;
				}
			}
		}
	}

	public void setBluetoothService(BluetoothChatService mBluetoothService)
	{
		mBluetoothChatService = mBluetoothService;
	}
}
