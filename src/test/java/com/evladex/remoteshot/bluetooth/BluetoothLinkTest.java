package com.evladex.remoteshot.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.Camera;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.remoteshot.util.RemoteConnectUtil;

import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

	@Test
	public void cameraModeAcceptsARemoteAndObeysItsShutter() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		HostSteps.addCameras(1);
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
		HostSteps.showSurface((CameraView) activity.findViewById(R.id.cameraview_control), 320, 470);

		// camera mode: the service listens and the phone is asked to become discoverable
		activity.findViewById(R.id.btn_control_bluetooth).performClick();
		AlertDialog modeDialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		modeDialog.findViewById(R.id.btn_bluetooth_setmode_dialog_camera).performClick();
		HostSteps.idleFor(50);
		Intent discoverable = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");
		assertEquals(1, service.getState());

		// the remote phone connects
		BluetoothDevice remote = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(remote).setName("remote phone");
		Object acceptThread = ReflectionHelpers.getField(service, "mAcceptThread");
		BluetoothServerSocket serverSocket = ReflectionHelpers.getField(acceptThread, "mmServerSocket");
		BluetoothSocket socket = ((ShadowBluetoothServerSocket) shadowOf(serverSocket)).deviceConnected(remote);
		HostSteps.idleFor(300);
		assertEquals(3, service.getState());
		assertFalse(activity.findViewById(R.id.btn_control_shutter).isEnabled());

		// on connect the camera sends its direction
		InputStream fromCamera = ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink();
		byte[] direction = new byte[10];
		new DataInputStream(fromCamera).readFully(direction);
		assertArrayEquals(CameraActUtil.createCommandByte(5, RemoteConnectUtil.intToByteArray(0)), direction);

		// a SHOOT command from the remote starts a picture
		((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder()
				.write(CameraActUtil.createCommandByte(1, RemoteConnectUtil.intToByteArray(0)));
		Camera camera = ((CameraHolderCallback) ReflectionHelpers.getField(activity, "mCameraHolderCallBack")).getCamera();
		long end = System.currentTimeMillis() + 5000;
		while (!shadowOf(camera).hasRequestedAutoFocus() && System.currentTimeMillis() < end) {
			HostSteps.idleFor(20);
		}
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}
}
