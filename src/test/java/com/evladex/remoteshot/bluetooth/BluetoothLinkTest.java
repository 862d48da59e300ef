/*
 * Checks the Bluetooth link of CameraActivity in both roles, using Robolectric's Bluetooth
 * shadows. In the camera role, HostSteps.connectRemote attaches a remote over a shadow socket; the
 * test reads that socket's output and feeds its input. In the remote role, the test picks a found
 * device from the discovery dialog. It reads the BluetoothChatService held in mBluetoothService
 * through reflection to check its state, and the shutter and Bluetooth buttons show whether a link
 * is locking the camera.
 */
package com.evladex.remoteshot.bluetooth;

import static com.evladex.remoteshot.HostSteps.cameraOf;
import static com.evladex.remoteshot.HostSteps.command;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.ListView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.remotecontrol.RemoteControllActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

	@Test
	public void cameraModeAcceptsARemoteAndObeysItsShutter() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		BluetoothSocket socket = HostSteps.connectRemote(activity);
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");
		// 3 is the state connectRemote leaves the service in; the remote-mode test reaches the
		// same value after its own connection.
		assertEquals(3, service.getState());
		// While a remote is linked, the local shutter is disabled.
		assertFalse(activity.findViewById(R.id.btn_control_shutter).isEnabled());

		// the camera's own writes come out of the socket
		service.write(command(5, 1));
		// What the camera writes through the service reaches the socket's output unchanged, byte
		// for byte.
		assertArrayEquals(command(5, 1), HostSteps.readCommand(socket));

		// A command with code 1 from the remote makes the camera request autofocus, the same first
		// step the shutter button takes in CameraActivityTest.
		HostSteps.send(socket, command(1, 0));
		assertTrue(shadowOf(cameraOf(activity)).hasRequestedAutoFocus());
	}

	@Test
	public void cameraModeAsksToEnableBluetoothThenDiscoverableThenWaits() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		// With the adapter off, choosing camera mode must first ask the user to enable Bluetooth.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

		activity.findViewById(R.id.btn_control_bluetooth).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_bluetooth_setmode_dialog_camera).performClick();
		// The short idle runs the work posted by the dialog click, which starts the enable
		// request.
		HostSteps.idleFor(20);
		Intent enable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

		// The adapter is switched on before the result arrives; after RESULT_OK the service
		// reaches state 1 and discoverability is requested next.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(activity).receiveResult(enable, Activity.RESULT_OK, null);
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");
		assertEquals(1, service.getState());
		Intent discoverable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());

		// For ACTION_REQUEST_DISCOVERABLE the result code is the discoverable duration in seconds,
		// so 300 here is the number the toast below formats.
		shadowOf(activity).receiveResult(discoverable, 300, null);
		AlertDialog waiting = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(waiting.isShowing());
		assertEquals(activity.getString(R.string.wait_connecting), shadowOf(waiting).getMessage().toString());
		assertEquals(activity.getString(R.string.discoverable, 300), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void remoteModeListsFoundDevicesAndOpensTheRemoteScreenOnceConnected() throws Exception {
		ActivityController<CameraActivity> cameraScreen = HostSteps.startCameraScreen(1);
		CameraActivity activity = cameraScreen.get();
		activity.findViewById(R.id.btn_control_bluetooth).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_bluetooth_setmode_dialog_remote).performClick();
		HostSteps.idleFor(20);
		// Remote mode starts discovery right away and shows the device-list dialog that found
		// devices are added to.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView devices = (ListView) list.findViewById(R.id.lv_discover_dialog_devices);

		BluetoothDevice camera = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
		shadowOf(camera).setName("camera phone");
		// An ACTION_FOUND broadcast carrying the device adds one row to the dialog's list.
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, camera));
		HostSteps.idleFor(20);
		assertEquals(1, devices.getAdapter().getCount());

		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		// Picking the row starts the connection; 300 ms of idling gives the connection time to
		// complete and the screen time to start the remote activity.
		HostSteps.idleFor(300);
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");
		assertEquals(3, service.getState());
		Intent next = HostSteps.waitForStartedActivity(activity);
		assertEquals(RemoteControllActivity.class.getName(), next.getComponent().getClassName());
		// the remote phone sends no DIREC: on the camera phone that switches the camera
		BluetoothSocket socket = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mConnectedThread"), "mmSocket");
		// Reads the sink of the connected socket to show that nothing was written to the camera
		// phone.
		assertEquals(0, ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink().available());

		// the remote screen covers the camera screen, then the user leaves it
		cameraScreen.pause();
		ActivityController<RemoteControllActivity> remoteScreen = Robolectric.buildActivity(RemoteControllActivity.class, next).setup();
		remoteScreen.pause();
		cameraScreen.resume();
		remoteScreen.stop().destroy();
		HostSteps.idleFor(50);
		// Leaving the remote screen ends the link: the state falls to 0, and the camera screen
		// enables its shutter and Bluetooth buttons again.
		assertEquals(0, service.getState());
		assertTrue(activity.findViewById(R.id.btn_control_shutter).isEnabled());
		assertTrue(activity.findViewById(R.id.btn_control_bluetooth).isEnabled());
	}

	@Test
	public void lostConnectionShowsTheDisconnectDialogAndUnlocksTheCamera() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		BluetoothSocket socket = HostSteps.connectRemote(activity);
		assertFalse(activity.findViewById(R.id.btn_control_shutter).isEnabled());

		((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder().close();
		// Closing the feeder above ends the socket's input stream; 300 ms of idling lets the
		// service notice the lost link and the activity show its dialog.
		HostSteps.idleFor(300);
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");
		assertEquals(0, service.getState());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.disconnected_bluetooth), shadowOf(dialog).getMessage().toString());
		assertTrue(activity.findViewById(R.id.btn_control_shutter).isEnabled());
		assertTrue(activity.findViewById(R.id.btn_control_bluetooth).isEnabled());
	}
}
