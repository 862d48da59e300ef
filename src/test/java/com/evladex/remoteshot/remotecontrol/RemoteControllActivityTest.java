/*
 * Drives the remote-control activity against a camera peer reached through
 * HostSteps.connectToCamera. Bytes written with send stand for what the camera phone transmits,
 * and readCommand takes what the remote sent. The tests cover how received frames are shown and
 * which command each control emits. They also check the movie timer's life, theme cycling, the
 * exit dialog that stops the Bluetooth service, and the one-time guide.
 */
package com.evladex.remoteshot.remotecontrol;

import static com.evladex.remoteshot.HostSteps.command;
import static com.evladex.remoteshot.HostSteps.imageOf;
import static com.evladex.remoteshot.HostSteps.readCommand;
import static com.evladex.remoteshot.HostSteps.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteControllActivityTest {

	/**
	 * Builds a real JPEG from a solid blue bitmap at quality 90, so the activity has something to
	 * decode.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private static Bitmap shownFrame(RemoteControllActivity activity) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.preview_control)).getDrawable()).getBitmap();
	}

	@Test
	public void showsIncomingFramesRotatedAsTheCameraSays() throws Exception {
		BluetoothSocket socket = HostSteps.connectToCamera();
		RemoteControllActivity activity = Robolectric.setupActivity(RemoteControllActivity.class);
		byte[] frame = jpeg(64, 32);
		byte[] image = new byte[10 + frame.length];
		// An image message is the 10-byte command(0, length) header followed directly by the JPEG
		// bytes.
		System.arraycopy(command(0, frame.length), 0, image, 0, 10);
		System.arraycopy(frame, 0, image, 10, frame.length);

		// back camera, upright phone: turned a quarter
		send(socket, image);
		// The 64x32 frame must show as 16x32: turned a quarter to 32x64, then shown at half size.
		assertEquals(16, shownFrame(activity).getWidth());
		assertEquals(32, shownFrame(activity).getHeight());

		// front camera turned once: half a turn
		send(socket, command(5, 1));
		send(socket, command(10, 1));
		send(socket, image);
		// After DIREC 1 and rotation 1 it must show as 32x16: half a turn keeps the 64x32 shape,
		// again at half size.
		assertEquals(32, shownFrame(activity).getWidth());
		assertEquals(16, shownFrame(activity).getHeight());
	}

	@Test
	public void eachButtonSendsItsCommand() throws Exception {
		BluetoothSocket socket = HostSteps.connectToCamera();
		RemoteControllActivity activity = Robolectric.setupActivity(RemoteControllActivity.class);
		View shutter = activity.findViewById(R.id.btn_control_shutter);

		shutter.performClick();
		assertArrayEquals(command(1, 0), readCommand(socket));
		// The shutter stays disabled from the press through PICST (11) and is enabled again only
		// by PICFN (12).
		assertFalse(shutter.isEnabled());
		send(socket, command(11, 0));
		assertFalse(shutter.isEnabled());
		send(socket, command(12, 0));
		assertTrue(shutter.isEnabled());

		// Picking the 3 s timer must send index 1, the 7-frame burst index 2 and flash off index
		// 2.
		activity.findViewById(R.id.btn_control_timer).performClick();
		activity.findViewById(R.id.btn_feature_setting_timer_3s).performClick();
		HostSteps.idleFor(20);
		assertArrayEquals(command(2, 1), readCommand(socket));
		activity.findViewById(R.id.btn_control_burst).performClick();
		activity.findViewById(R.id.btn_feature_setting_burst_7f).performClick();
		HostSteps.idleFor(20);
		assertArrayEquals(command(3, 2), readCommand(socket));
		activity.findViewById(R.id.btn_control_flash).performClick();
		activity.findViewById(R.id.btn_feature_setting_flash_off).performClick();
		HostSteps.idleFor(20);
		assertArrayEquals(command(4, 2), readCommand(socket));

		activity.findViewById(R.id.btn_control_change_camera).performClick();
		assertArrayEquals(command(5, 1), readCommand(socket));
		activity.findViewById(R.id.btn_control_movmode).performClick();
		assertArrayEquals(command(7, 1), readCommand(socket));
		activity.findViewById(R.id.btn_control_picturemode).performClick();
		assertArrayEquals(command(6, 0), readCommand(socket));

		View track = activity.findViewById(R.id.iv_verticalscrollbar_scrollbar);
		// Dragging the zoom track from y 150 up to y 110 must send zoom value 25.
		track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 150, 0));
		track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 110, 0));
		track.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 110, 0));
		assertArrayEquals(command(9, 25), readCommand(socket));
	}

	@Test
	public void movieModeShowsTheRecordingTimerUntilStoppedOrFailed() throws Exception {
		BluetoothSocket socket = HostSteps.connectToCamera();
		ActivityController<RemoteControllActivity> screen = Robolectric.buildActivity(RemoteControllActivity.class).setup();
		RemoteControllActivity activity = screen.get();
		ImageView shutter = (ImageView) activity.findViewById(R.id.btn_control_shutter);
		TextView timer = (TextView) activity.findViewById(R.id.tv_control_recording_timer);

		activity.findViewById(R.id.btn_control_movmode).performClick();
		shutter.performClick();
		// After 1.3 s of recording the timer must read one second, and picture mode must be
		// locked.
		HostSteps.idleFor(1300);
		assertEquals(R.drawable.a_icon_shutter_moviestop, imageOf(shutter));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_control_recording_alert).getVisibility());
		assertEquals("00:00:01", timer.getText().toString());
		assertFalse(activity.findViewById(R.id.btn_control_picturemode).isEnabled());

		shutter.performClick();
		HostSteps.idleFor(1300);
		assertEquals(View.GONE, timer.getVisibility());
		assertEquals(R.drawable.a_icon_shutter_movie, imageOf(shutter));
		assertTrue(activity.findViewById(R.id.btn_control_picturemode).isEnabled());

		shutter.performClick();
		// Recording error 3 from the camera must show the SD-card-full toast and reset the shutter
		// and timer the way a stop does.
		send(socket, command(13, 3));
		assertEquals(activity.getString(R.string.record_error_sdcard_full), ShadowToast.getTextOfLatestToast());
		HostSteps.idleFor(1300);
		assertEquals(View.GONE, timer.getVisibility());
		assertEquals(R.drawable.a_icon_shutter_movie, imageOf(shutter));

		// after the error the next press starts a recording again
		shutter.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_control_recording_alert).getVisibility());
		assertEquals(R.drawable.a_icon_shutter_moviestop, imageOf(shutter));

		// the screen closed while recording: its timer ends with it
		Thread recordingTimer = ReflectionHelpers.getField(activity, "mMovieTimerThread");
		// Tearing the activity down while recording must end the recording timer thread within 2.5
		// s.
		screen.pause().stop().destroy();
		recordingTimer.join(2500);
		assertFalse(recordingTimer.isAlive());
	}

	@Test
	public void themeButtonCyclesThreeBackgrounds() throws Exception {
		HostSteps.connectToCamera();
		RemoteControllActivity activity = Robolectric.setupActivity(RemoteControllActivity.class);
		View parent = activity.findViewById(R.id.rl_control_parent);
		ThemeView theme = (ThemeView) activity.findViewById(R.id.btn_control_theme);
		// Each click must move to the next theme, wrapping from 3 back to 1, and select the
		// matching choice view.
		int[] expected = { R.drawable.a_theme_2, R.drawable.a_theme_3, R.drawable.a_theme_1 };
		for (int i = 0; i < expected.length; i++) {
			theme.performClick();
			assertEquals(expected[i], shadowOf(parent.getBackground()).getCreatedFromResId());
			assertTrue(theme.findViewById(new int[] { R.id.btn_control_theme_choice_02, R.id.btn_control_theme_choice_03,
					R.id.btn_control_theme_choice_01 }[i]).isSelected());
		}
	}

	@Test
	public void leavingAConnectedSessionAsksFirstAndStopsTheLink() throws Exception {
		HostSteps.connectToCamera();
		ActivityController<RemoteControllActivity> controller = Robolectric.buildActivity(RemoteControllActivity.class).setup();
		RemoteControllActivity activity = controller.get();
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");

		activity.findViewById(R.id.btn_control_bluetooth).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The Bluetooth button asks before leaving; declining must close the dialog and keep the
		// activity open.
		assertEquals(activity.getString(R.string.ask_exit_remote), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		HostSteps.idleFor(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Until the exit is confirmed the service must stay in state 3, and after confirming and
		// destroying the activity it must be 0.
		assertEquals(3, service.getState());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		HostSteps.idleFor(0);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(0, service.getState());
	}

	@Test
	public void firstRunGuideShowsOnceUntilTapped() throws Exception {
		HostSteps.connectToCamera();
		RemoteControllActivity first = Robolectric.setupActivity(RemoteControllActivity.class);
		View guide = first.findViewById(R.id.iv_remote_guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(View.GONE, guide.getVisibility());
		// A second activity in the same test must start with the guide hidden, so the tap is
		// remembered beyond the first instance.
		RemoteControllActivity second = Robolectric.setupActivity(RemoteControllActivity.class);
		assertEquals(View.GONE, second.findViewById(R.id.iv_remote_guide).getVisibility());
	}
}
