/*
 * Stateless static helpers for the camera screen. They swap theme backgrounds and feature button
 * images, build feature panels, decode image bytes and build 10-byte command packets. They also
 * read the app version, ask the media scanner to index a file, format seconds as hh:mm:ss, and map
 * an orientation angle to a quarter-turn index.
 */
package com.evladex.remoteshot.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.remotecontrol.feature.Feature;
import com.evladex.remoteshot.remotecontrol.feature.FeatureBurst;
import com.evladex.remoteshot.remotecontrol.feature.FeatureFlash;
import com.evladex.remoteshot.remotecontrol.feature.FeatureTimer;
import com.evladex.remoteshot.value.ConstValues;

import java.io.File;

public class CameraActUtil {

    /**
     * layer 테마 변경
     * @param nIdx
     * @param mLayer
     */
    public static void setTheme(int nIdx, ViewGroup mLayer) {
        // Only indices 0 to 2 change the background; any other index leaves it as is.
        switch (nIdx) {
            case 0:
                mLayer.setBackgroundResource(R.drawable.a_theme_1);
                break;
            case 1:
                mLayer.setBackgroundResource(R.drawable.a_theme_2);
                break;
            case 2:
                mLayer.setBackgroundResource(R.drawable.a_theme_3);
                break;
            default:
                break;
        }
    }

    /**
     * 기능 뷰생성 함수
     * @param v
     * @param featureParent
     * @param mHandler
     * @param mActivity
     * @param mBluetoothService
     */
    public static Feature createFeatureView(View v, ViewGroup featureParent,
                                            Handler mHandler, Activity mActivity,
                                            BluetoothChatService mBluetoothService) {

        // The parent is cleared first, so an unknown button id leaves it empty and returns null.
        featureParent.removeAllViews();
        Feature mFeature = null;
        switch (v.getId()) {
            case R.id.btn_control_burst:
                mFeature = new FeatureBurst(mHandler, mActivity, mBluetoothService);
                break;
            case R.id.btn_control_timer:
                mFeature = new FeatureTimer(mHandler, mActivity, mBluetoothService);
                break;
            case R.id.btn_control_flash:
                mFeature = new FeatureFlash(mHandler, mActivity, mBluetoothService);
                break;
        }
        if (mFeature != null) {
            mFeature.setFeatureView(featureParent);
        }
        return mFeature;
    }

    /**
     * 기능 설정시 이미지 변경 함수
     * @param setGubun
     * @param setValue
     * @param btn_Timer
     * @param btn_Burst
     * @param btn_Flash
     */
    public static void setFeature(int setGubun, int setValue, ImageButton btn_Timer, ImageButton btn_Burst, ImageButton btn_Flash) {
        // setValue indexes the drawable array directly, so it must be in range for that array or
        // an ArrayIndexOutOfBoundsException is thrown.
        switch (setGubun) {
            case ConstValues.ARG_TIMER:
                btn_Timer.setImageResource(ConstValues.FEATURE_DRAWABLE_TIMER[setValue]);
                break;
            case ConstValues.ARG_BURST:
                btn_Burst.setImageResource(ConstValues.FEATURE_DRAWABLE_BURST[setValue]);
                break;
            case ConstValues.ARG_FLASH:
                btn_Flash.setImageResource(ConstValues.FEATURE_DRAWABLE_FLASH[setValue]);
                break;
            default:
                break;
        }
    }

    /**
     * byte[] -> bitmap
     * @param bmpBytes
     * @return
     */
    public static Bitmap byteToBitmap(byte[] bmpBytes) {
        if (bmpBytes == null) {
            return null;
        } else {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, this pass fills in only the size fields of opt and
            // returns no bitmap. No sample size is set, so the second pass decodes at full size.
            BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length, opt);
            opt.inJustDecodeBounds = false;

            return BitmapFactory.decodeByteArray(bmpBytes, 0, bmpBytes.length, opt);

        }
    }

    /**
     * 패킷 헤더 문자열을 byte[10]로 변환 하여 반환
     * @param nHeaderType
     * @param sendByte
     * @return
     */
    public static byte[] createCommandByte(int nHeaderType, byte[] sendByte) {
        // Packet layout: bytes 0 to 4 are the first five bytes of the header string, byte 5 is
        // ':', bytes 6 to 9 are sendByte[0..3]. The header must give at least 5 bytes and sendByte
        // must hold at least 4.
        byte[] wBuf = new byte[10];

        byte[] headerByte = ConstValues.DATA_HEADER[nHeaderType].getBytes();

        for (int i = 0; i < 5; i++) {
            wBuf[i] = headerByte[i];
        }

        wBuf[5] = ':';
        for (int i = 6; i < 10; i++) {
            wBuf[i] = sendByte[i - 6];
        }

        return wBuf;
    }

    /**
     * 버전 정보를 반환
     * @param context
     * @return
     */
    public static String getVersionInfo(Context context) {
        // 버전 정보
        String versionString = "1.0";
        // If the package lookup fails, "1.0" is returned; versionName from the package info may
        // itself be null.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionString = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionString;
    }

    /**
     * Gallery stand scaning
     *
     * @param context
     * @param filePath
     */
    public static void mediaScanningExternalStorage(Context context, String filePath) {

        // Broadcasting a scan request with the file URI lets the gallery list the new file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(fileUri);
        context.sendBroadcast(mediaScanIntent);
    }

    /**
     * secondTime To TimeString
     *
     * @param second
     * @return String
     */
    public static String secondToTimeString(int second) {
        int nHour = 0;
        int nMin = 0;
        int nSec = 0;

        // Example: 3725 gives 1 hour, remainder 125 gives 2 minutes and 5 seconds, so "01:02:05";
        // hours above 99 print with more digits.
        nHour = second / 3600;
        second = second % 3600;
        nMin = second / 60;
        second = second % 60;

        nSec = second;

        return String.format("%02d:%02d:%02d", nHour, nMin, nSec);
    }

    public static int getCurrentRotate(int mOrientation) {
    	int rotate = 0;
        // Returns i when the angle is within 29 degrees of i*90. For example, 75 gives 1 because
        // 75-90 is -15. An angle between sectors, such as 45 or 350, matches none and yields 0.
        for (int i = 0; i < 4; i++) {
            int val = mOrientation - (i * 90);
            if (val > -30 && val < 30) {
                rotate = i;
                break;
            }
        }
		return rotate;
	}
    /**
     * True when the angle is 30 degrees or more from rotate*90; for example, rotate 1 and
     * orientation 125 differ by 35, so true. This is the inverse of the window that
     * getCurrentRotate accepts.
     */
    public static boolean isChangeRotate(int mOrientation, int rotate) {
    	int val = mOrientation - (rotate * 90);
    	if (val <= -30 || val >= 30 ){
    		return true;
    	}
        
    	return false;
	}
}
