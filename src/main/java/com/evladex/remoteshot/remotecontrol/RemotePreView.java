/*
 * Shows compressed image bytes passed to setBitmap. Each call stores the bytes and wakes one
 * thread waiting on this view's monitor. updateBitmap then decodes the bytes at a reduced sample
 * size and rotates the result by an angle built from setFront and setCameraRotate before the view
 * shows it. For the rotation to match, setFront and setCameraRotate must be called before frames
 * arrive.
 */
package com.evladex.remoteshot.remotecontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RemotePreView  extends ImageView{
	private Bitmap bitmap;
	private byte[] bmpBytes;
	private boolean isFront = false; 
	private int cameraRotate;
	
	/**
	 * Any nonzero value marks the front camera, which changes both the base angle and the sign of
	 * the rotation step in updateBitmap.
	 */
	public void setFront(int isFront) {
		if(isFront == 0){
			this.isFront = false;
		}else{
			this.isFront = true;
		}
	}

	public RemotePreView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public RemotePreView(Context context) {
		this(context, null);
		cameraRotate = 0;
	}
	
	public RemotePreView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public void setBitmap(Object datas){
		this.bmpBytes = (byte[])datas;
		// notify must be called while holding this object's monitor, otherwise it throws
		// IllegalMonitorStateException.
		synchronized (this) {
			notify();
		}
		
		updateBitmap();
		setImageBitmap(bitmap);
	}
	
	public void updateBitmap(){
		if (bmpBytes == null)
			return;
		// The previous frame is recycled before the new one is decoded.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length, opt);
		
		//원본 이미지 사이즈가 뷰 사이즈 보다 크면 줄일 정도
		int width = this.getWidth();
		int height = this.getHeight();
		// The sample size is the source-to-view ratio, at least 2 and rounded up to even, and the
		// larger of the two axes wins; e.g. 1920x1080 into a 640x360 view gives 3 on each axis,
		// bumped to 4.
		int inWidthSample = Math.max(2, opt.outWidth / width);
		if(inWidthSample % 2 == 1 )inWidthSample++;
		int inHeightSample = Math.max(2, opt.outHeight / height);
		if(inHeightSample % 2 == 1 )inHeightSample++;

		opt.inJustDecodeBounds = false;
		opt.inSampleSize = Math.max(inWidthSample, inHeightSample);
		bitmap = BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length, opt);		
		// The back camera starts at 90 and adds 90 per cameraRotate step, while the front camera
		// starts at 270 and subtracts; e.g. front with step 1 gives 180, and back with step 3
		// gives 360, which reCalcRotate folds to 0 so no rotation is made.
		int rotate = getCameraRotate(isFront ? 270 : 90, cameraRotate, isFront);
		rotate = reCalcRotate(rotate);		
		
		if (rotate != 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotate, (float)bitmap.getWidth() / 2, (float)bitmap.getHeight() / 2);

			try {
				Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if (bitmap != rotatedBitmap) {
					bitmap.recycle();
					bitmap = rotatedBitmap;
				}
			}
			catch (OutOfMemoryError ex) {
			}
		}
	}
	
	private int getCameraRotate(int rotate, int cameraRotate, boolean isFront) {
		return isFront ? rotate - (cameraRotate*90) : rotate + (cameraRotate*90);
	}
	
	private int reCalcRotate(int rotate) {
		return (rotate + 360) % 360;
	}

	public void setCameraRotate(int cameraRotate) {
		this.cameraRotate = cameraRotate;
	}
}
