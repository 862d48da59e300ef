/*
 * Drives CameraActivity under Robolectric, starting each screen with HostSteps.startCameraScreen
 * and the number of cameras the device has. The tests fire the shadow camera's autofocus and
 * preview callbacks, and run the main looper with idle or idleFor to carry out posted and delayed
 * work. They then read results from camera parameters, the drawables shown (imageOf), toasts, and
 * the media-scanner broadcasts collected by scannedFiles. DeviceRecorder replaces
 * MediaRecorder.stop for the movie test, and MediaStoreProvider answers the gallery's media query.
 */
package com.evladex.remoteshot.camera;

import static com.evladex.remoteshot.HostSteps.cameraOf;
import static com.evladex.remoteshot.HostSteps.imageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.remotecontrol.VerticalScrollBar;
import com.evladex.remoteshot.util.FileUtil;
import com.evladex.remoteshot.value.ConstValues;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/**
	 * Runs every task already due on the paused main looper without moving its clock, so delayed
	 * work such as the timer's countdown stays pending.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects, in sending order, the file path of each media-scanner broadcast the application
	 * has sent. The list is never cleared within a test, so the counts below are cumulative.
	 */
	private static List<String> scannedFiles() {
		List<String> files = new ArrayList<String>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
				files.add(intent.getData().getPath());
			}
		}
		return files;
	}

	@Test
	public void shutterFocusesThenSavesAndScansTheJpeg() {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		ImageView focus = (ImageView) activity.findViewById(R.id.iv_control_focus);
		View shutter = activity.findViewById(R.id.btn_control_shutter);
		Camera camera = cameraOf(activity);

		shutter.performClick();
		idle();
		// Between the click and the focus result, the shutter is disabled and the white focus box
		// is shown.
		assertFalse(shutter.isEnabled());
		assertEquals(R.drawable.a_box_focus_white, imageOf(focus));
		assertEquals(View.VISIBLE, focus.getVisibility());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());

		// A successful focus takes the shot: one JPEG in FileUtil.IMAGE_DIRECTORY is scanned, the
		// shutter is enabled again and the box is hidden.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		idle();
		assertTrue(shutter.isEnabled());
		assertEquals(View.GONE, focus.getVisibility());
		List<String> scanned = scannedFiles();
		assertEquals(1, scanned.size());
		File jpeg = new File(scanned.get(0));
		assertTrue(jpeg.exists());
		assertEquals(FileUtil.IMAGE_DIRECTORY, jpeg.getParent());
		assertTrue(jpeg.getName().endsWith(".jpg"));

		// a failed focus shows the red box, and the picture is still taken
		shutter.performClick();
		idle();
		shadowOf(camera).invokeAutoFocusCallback(false, camera);
		// Only the first posted task runs here, so the red box can be seen before the rest of the
		// queue goes on to take the picture.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(R.drawable.a_box_focus_red, imageOf(focus));
		idle();
		// Two, because scannedFiles still counts the first shot.
		assertEquals(2, scannedFiles().size());
	}

	@Test
	public void selfTimerCountsDownBeforeTheShot() {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		ViewGroup panel = (ViewGroup) activity.findViewById(R.id.rl_control_feature_setting);
		ImageView timerButton = (ImageView) activity.findViewById(R.id.btn_control_timer);
		ImageView countdown = (ImageView) activity.findViewById(R.id.iv_control_countdown);

		timerButton.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The 15-second choice closes the panel and shows entry 4 of FEATURE_DRAWABLE_TIMER on the
		// timer button.
		panel.findViewById(R.id.btn_feature_setting_timer_15s).performClick();
		idle();
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(ConstValues.FEATURE_DRAWABLE_TIMER[4], imageOf(timerButton));

		activity.findViewById(R.id.btn_control_shutter).performClick();
		idle();
		// Reads the 15 countdown drawables from the array resource, so the checks follow the
		// resource's order.
		int[] countdownImages = new int[15];
		android.content.res.TypedArray array = activity.getResources().obtainTypedArray(R.array.drawable_countdown);
		for (int i = 0; i < countdownImages.length; i++) {
			countdownImages[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		assertEquals(View.VISIBLE, countdown.getVisibility());
		// Right after the shutter, the countdown shows the last image of the array and no focus
		// has been requested yet.
		assertEquals(countdownImages[14], imageOf(countdown));
		assertFalse(shadowOf(cameraOf(activity)).hasRequestedAutoFocus());

		// 13.5 s of looper time reaches the first image of the array with no shot yet. 1.6 s more,
		// 15.1 s in all, passes the 15 s mark, hides the countdown and starts autofocus.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(13500));
		assertEquals(countdownImages[0], imageOf(countdown));
		assertFalse(shadowOf(cameraOf(activity)).hasRequestedAutoFocus());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		assertEquals(View.GONE, countdown.getVisibility());
		assertTrue(shadowOf(cameraOf(activity)).hasRequestedAutoFocus());
	}

	@Test
	public void burstTakesJpegsFromPreviewFramesAndRestoresVolumeAndFlash() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		Camera camera = cameraOf(activity);
		Camera.Parameters params = camera.getParameters();
		// Flash on and music volume 3 are set first, so the test can see both changed during the
		// burst and put back afterwards.
		params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		camera.setParameters(params);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		ImageView countdown = (ImageView) activity.findViewById(R.id.iv_control_countdown);
		ImageView burstButton = (ImageView) activity.findViewById(R.id.btn_control_burst);

		burstButton.performClick();
		activity.findViewById(R.id.btn_feature_setting_burst_3f).performClick();
		idle();
		assertEquals(ConstValues.FEATURE_DRAWABLE_BURST[1], imageOf(burstButton));

		// Starting the burst raises the music stream to its maximum and switches the flash to
		// torch.
		activity.findViewById(R.id.btn_control_shutter).performClick();
		idle();
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

		Camera.Size size = camera.getParameters().getPreviewSize();
		// Sized as a 12-bit-per-pixel preview frame such as NV21: width × height × 3 / 2 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Expected countdown after each frame: a_timer_1 after the first, a_timer_2 after the
		// second, and hidden (marked 0) after the third.
		int[] expectedCounts = { R.drawable.a_timer_1, R.drawable.a_timer_2, 0 };
		for (int shot = 0; shot < 3; shot++) {
			// The waits use real time and do not idle the looper: each shot's scan broadcast is
			// awaited for up to 10 seconds before the next frame is fed.
			Thread.sleep(150);
			shadowOf(camera).invokePreviewCallback(frame);
			idle();
			if (expectedCounts[shot] == 0) {
				assertEquals(View.GONE, countdown.getVisibility());
			} else {
				assertEquals(expectedCounts[shot], imageOf(countdown));
			}
			long end = System.currentTimeMillis() + 10000;
			while (scannedFiles().size() <= shot && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		}
		List<String> scanned = scannedFiles();
		assertEquals(3, scanned.size());
		for (String path : scanned) {
			assertTrue(new File(path).length() > 0);
		}
		// After the third file, both the volume and the flash mode are back to what was set before
		// the burst.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		// further frames take nothing
		Thread.sleep(150);
		shadowOf(camera).invokePreviewCallback(frame);
		Thread.sleep(200);
		assertEquals(3, scannedFiles().size());
	}

	@Test
	public void flashIsSetOnlyWhenTheCameraListsTheMode() {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		Camera camera = cameraOf(activity);
		Camera.Parameters params = camera.getParameters();
		// The camera lists only auto and off as its flash modes.
		params.set("flash-mode-values", "auto,off");
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(params);
		ImageView flashButton = (ImageView) activity.findViewById(R.id.btn_control_flash);

		flashButton.performClick();
		activity.findViewById(R.id.btn_feature_setting_flash_auto).performClick();
		idle();
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());
		assertEquals(ConstValues.FEATURE_DRAWABLE_FLASH[0], imageOf(flashButton));

		flashButton.performClick();
		activity.findViewById(R.id.btn_feature_setting_flash_force).performClick();
		idle();
		// After the force choice the mode is still auto.
		assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());

		flashButton.performClick();
		activity.findViewById(R.id.btn_feature_setting_flash_off).performClick();
		idle();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
	}

	@Test
	public void directionButtonOpensTheOtherCamera() {
		CameraActivity activity = HostSteps.startCameraScreen(2).get();
		// Camera 0 opens first, and each click on the direction button swaps to the other of the
		// two cameras and restarts its preview.
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

		activity.findViewById(R.id.btn_control_change_camera).performClick();
		assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cameraOf(activity)).isPreviewing());

		activity.findViewById(R.id.btn_control_change_camera).performClick();
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());

		// a device whose camera 0 faces front and camera 1 back
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, front);
		// A CameraInfo left at its defaults has facing 0, which is CAMERA_FACING_BACK, so camera 1
		// is the back camera here.
		org.robolectric.shadows.ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		activity = Robolectric.setupActivity(CameraActivity.class);
		HostSteps.showSurface((CameraView) activity.findViewById(R.id.cameraview_control), 320, 470);
		// The new screen, given a 320 × 470 surface, opens camera 1, the back-facing one, first;
		// the button then alternates as before.
		assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.btn_control_change_camera).performClick();
		assertEquals(0, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.btn_control_change_camera).performClick();
		assertEquals(1, org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void scrollBarDragZoomsToThatShareOfTheMaximum() {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		Camera camera = cameraOf(activity);
		Camera.Parameters params = camera.getParameters();
		params.set("max-zoom", 30);
		camera.setParameters(params);
		VerticalScrollBar bar = (VerticalScrollBar) activity.findViewById(R.id.vsb_control_scrollbar);
		View track = bar.findViewById(R.id.iv_verticalscrollbar_scrollbar);
		// The zoom share is measured against this 160 px track height.
		assertEquals(160, track.getHeight());

		// 80 px up on a 160 px track is half way
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 150, 0));
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 5, 70, 0));
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 70, 0));
		// With max-zoom 30, half the track gives 30 × 80 / 160 = 15.
		assertEquals(15, camera.getParameters().getZoom());

		// a slow drag: 40 moves of 1 px up add a quarter
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 70, 0));
		for (int y = 69; y >= 30; y--) {
			track.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 5, y, 0));
		}
		track.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5, 30, 0));
		// Each 1 px move is worth only 30 / 160 = 0.1875 of a zoom step, so reaching 22 shows that
		// the moves add up. A quarter of 30 is 7.5, and 15 + 7.5 = 22.5 ends at 22.
		assertEquals(22, camera.getParameters().getZoom());
	}

	/** The device's recorder: stopping it before it wrote any data fails, as on a phone. */
	@Implements(MediaRecorder.class)
	public static class DeviceRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void stop() {
			// A recording whose output file is still empty throws, as a failed stop does;
			// otherwise the normal shadow stop runs.
			if (new File(getOutputPath()).length() == 0) {
				throw new RuntimeException("stop failed");
			}
			super.stop();
		}
	}

	@Test
	@Config(shadows = DeviceRecorder.class)
	public void movieModeRecordsAndScansOrReportsAFullCard() throws Exception {
		// Adds a 480p camcorder profile for camera 0, so one exists when movie mode sets up the
		// recorder.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		ImageView shutter = (ImageView) activity.findViewById(R.id.btn_control_shutter);
		View timer = activity.findViewById(R.id.tv_control_recording_timer);

		activity.findViewById(R.id.btn_control_movmode).performClick();
		assertEquals(R.drawable.a_icon_shutter_movie, imageOf(shutter));

		shutter.performClick();
		idle();
		// While recording, the shutter shows the stop icon and stays enabled so it can end the
		// recording, and the gallery button is disabled.
		assertEquals(R.drawable.a_icon_shutter_moviestop, imageOf(shutter));
		assertTrue(shutter.isEnabled());
		assertFalse(activity.findViewById(R.id.btn_control_gallery).isEnabled());
		// 1.3 s of looper time shows the timer at one whole second.
		HostSteps.idleFor(1300);
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertEquals("00:00:01", ((android.widget.TextView) timer).getText().toString());

		// the recorder wrote a movie
		MediaRecorder recorder = ReflectionHelpers.getField(
				ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCameraHolderCallBack"), "mCamController"),
				"mVideoRecorder");
		// The recorder is reached through mCameraHolderCallBack and its mCamController. The test
		// then writes a few bytes to its output so that DeviceRecorder's stop succeeds.
		String output = ((ShadowMediaRecorder) shadowOf(recorder)).getOutputPath();
		FileOutputStream out = new FileOutputStream(output);
		out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		out.close();
		shutter.performClick();
		// After the stop and 1.2 s of idling, the shutter icon is back, the movie's path has been
		// scanned and the timer is hidden.
		HostSteps.idleFor(1200);
		assertEquals(R.drawable.a_icon_shutter_movie, imageOf(shutter));
		assertTrue(scannedFiles().contains(output));
		assertEquals(View.GONE, timer.getVisibility());

		// a recording stopped before it wrote anything is dropped with the "SD card full" toast
		shutter.performClick();
		idle();
		shutter.performClick();
		idle();
		assertEquals(activity.getString(R.string.record_error_sdcard_full), ShadowToast.getTextOfLatestToast());
		// The count stays at 1, so the dropped recording was not scanned.
		assertEquals(1, scannedFiles().size());
		assertEquals(R.drawable.a_icon_shutter_movie, imageOf(shutter));
	}

	/** A media store holding rows of (_id, _data); a query returns those whose path contains the app folder. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Static so the test can fill the rows after Robolectric has created the provider
		 * instance; query reads them on each call.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA });
			for (Object[] row : rows) {
				// A row matches when the selection text contains its parent folder wrapped as
				// '%folder%', the form of a LIKE pattern on that folder.
				if (selection.contains("'%" + new File((String) row[1]).getParent() + "%'")) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void galleryOpensTheNewestPhotoOrSaysWhyNot() {
		// Registers the provider under the media authority that MediaStore URIs use, so the
		// activity's gallery query reaches it. The static rows are then emptied of anything left
		// from earlier use.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		MediaStoreProvider.rows.clear();
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		View gallery = activity.findViewById(R.id.btn_control_gallery);

		gallery.performClick();
		// With no rows, the gallery shows the no-file toast and starts nothing.
		assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		MediaStoreProvider.rows.add(new Object[] { 7, "/elsewhere/7.jpg" });
		MediaStoreProvider.rows.add(new Object[] { 8, FileUtil.IMAGE_DIRECTORY + "/8.jpg" });
		MediaStoreProvider.rows.add(new Object[] { 9, FileUtil.IMAGE_DIRECTORY + "/9.jpg" });
		gallery.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertNotNull(view);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent opens id 9, the last and highest of the two rows in the app folder; the
		// query never returns the row elsewhere.
		assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9"), view.getData());

		// Puts the Bluetooth service into state 3, the value BluetoothLinkTest sees after
		// connectRemote, so the gallery refuses with its own toast.
		ReflectionHelpers.setField(ReflectionHelpers.getField(activity, "mBluetoothService"), "mState", 3);
		gallery.performClick();
		assertEquals(activity.getString(R.string.cannot_gallery_in_bluetooth), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void firstRunGuideShowsOnceUntilTapped() {
		CameraActivity first = HostSteps.startCameraScreen(1).get();
		View guide = first.findViewById(R.id.iv_camera_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());

		// A second screen in the same test skips the guide, so the tap is remembered beyond the
		// first activity.
		CameraActivity second = HostSteps.startCameraScreen(1).get();
		assertEquals(View.GONE, second.findViewById(R.id.iv_camera_guide).getVisibility());
	}
}
