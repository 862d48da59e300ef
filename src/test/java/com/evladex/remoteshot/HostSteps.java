package com.evladex.remoteshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.evladex.remoteshot.camera.CameraView;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * What the Android host does between steps: runs the main looper while background threads work,
 * gives the device cameras and makes a preview surface appear.
 */
public class HostSteps {

	/** Runs the main looper until the activity starts another one, or 20 s pass. */
	public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idleFor(20);
		}
		return next;
	}

	/** Lets background threads run for ms while the main looper keeps handling their messages. */
	public static void idleFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device's cameras: index 0 faces back, index 1 (when asked for) faces front. */
	public static void addCameras(int count) {
		for (int i = 0; i < count; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/** The preview surface of the camera view appears, as the window system would report it. */
	public static void showSurface(CameraView view, int width, int height) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
	}
}
