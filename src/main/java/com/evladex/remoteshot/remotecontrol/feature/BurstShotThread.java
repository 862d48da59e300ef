/*
 * Saves one burst frame as a JPEG on its own thread. run converts the YUV420SP bytes to RGB,
 * builds and rotates a bitmap, writes it to the image directory under the frame's timestamp, and
 * asks the media scanner to index it. setContext must be called before start because the scan uses
 * that context. isShotProcess stays true from construction until run ends, so callers can poll it
 * to see that the save is still in progress.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.util.BitmapUtil;
import com.evladex.remoteshot.util.FileUtil;
import com.evladex.remoteshot.util.LogWrite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BurstShotThread extends Thread {

	private Context mContext;
	
	private static final String TAG = "BurstShotThread";
	private BurstShot mBurstShot;
	
	// 생성될 때부터 저장이 끝날 때까지 true
	private volatile boolean isShotProcess = true;
	
	public boolean isShotProcess() {
		return isShotProcess;
	}

	public BurstShotThread(byte[] yuvData, long yuvTime, int cameraWidth, int cameraHeight, int currentRotate){
		LogWrite.i(TAG, "연속 촬영 쓰레드 시작");
		mBurstShot = new BurstShot(yuvData, yuvTime, cameraWidth, cameraHeight, currentRotate);
	}
	
	@Override
	public void run() {
		isShotProcess = true;
		if (mBurstShot != null) {
			LogWrite.d(TAG, "연속 촬영 이미지 저장 시작");
			try {
				// One int is needed per pixel, e.g. a 640x480 frame needs 307200 entries.
				int[] rgb = new int[mBurstShot.cameraWidth * mBurstShot.cameraHeight];
				BitmapUtil.decodeYUV420SP(rgb, mBurstShot.yuvData, mBurstShot.cameraWidth, mBurstShot.cameraHeight);

				Matrix mat = new Matrix();
				// Each rotation step adds 90 on top of a base of 90, e.g. step 1 gives 180 and
				// step 3 gives 360 % 360 = 0.
				int rotate = (mBurstShot.currentRotate * 90 + 90) % 360;
				mat.postRotate(rotate);

				Bitmap tempImage = Bitmap.createBitmap(rgb, mBurstShot.cameraWidth, mBurstShot.cameraHeight, Bitmap.Config.RGB_565);
				tempImage = Bitmap.createBitmap(tempImage, 0, 0, mBurstShot.cameraWidth, mBurstShot.cameraHeight, mat, true);

				File tempPath = new File(FileUtil.IMAGE_DIRECTORY);
				if (!tempPath.exists()) {
					tempPath.mkdirs();
				}

				File tempFile = new File(tempPath.getAbsoluteFile() + "/" + mBurstShot.yuvTime + ".jpg");

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(tempFile);
					tempImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (Exception e) {
					LogWrite.e(TAG, "FileOutput Exception " + e.getMessage());
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							LogWrite.e(TAG, "fos.close() IOException " + e.getMessage());
						}
					}
				}

				CameraActUtil.mediaScanningExternalStorage(mContext, tempFile.getAbsolutePath());

				tempImage.recycle();
			} catch (OutOfMemoryError e) {
				isShotProcess = false;
			}

			LogWrite.i(TAG, "연속 촬영 복사 완료");
			isShotProcess = false;
		}
	}
	
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
}
