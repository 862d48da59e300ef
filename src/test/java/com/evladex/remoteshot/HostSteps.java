package com.evladex.remoteshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.widget.ImageView;

import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.camera.CameraHolderCallback;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.remoteshot.util.RemoteConnectUtil;

import java.io.DataInputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the Android host does between steps: runs the main looper while background threads work,
 * gives the device cameras and makes a preview surface appear.
 */
public class HostSteps {

	/** Runs the main looper until the activity starts another one, or 20 s pass. */
	public static Intent waitForStartedActivity(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		Intent next;
		// getNextStartedActivity consumes the intent; null is returned if none came within 20 s.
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
		// Handles what background threads posted during the last sleep.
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
		// Copied to an array so callbacks added or removed during the calls do not disturb the
		// loop.
		for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, width, height);
		}
	}

	/**
	 * A fresh camera screen on a device with the given number of cameras, Bluetooth on and the
	 * shared link of an earlier test dropped; its preview surface has appeared.
	 */
	public static ActivityController<CameraActivity> startCameraScreen(int cameras) {
		// Newer Android versions require these for the Bluetooth calls the screen makes.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		addCameras(cameras);
		ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
		showSurface((CameraView) controller.get().findViewById(R.id.cameraview_control), 320, 470);
		return controller;
	}

	/** The camera the camera screen holds open. */
	public static Camera cameraOf(CameraActivity activity) {
		return ((CameraHolderCallback) ReflectionHelpers.getField(activity, "mCameraHolderCallBack")).getCamera();
	}

	/** The resource an image view shows (0 when it shows none). */
	public static int imageOf(ImageView view) {
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Puts the camera screen in camera mode and lets a remote phone connect; returns the remote's
	 * end of the socket, with the direction the camera sends on connect already read.
	 */
	public static BluetoothSocket connectRemote(CameraActivity activity) throws Exception {
		activity.findViewById(R.id.btn_control_bluetooth).performClick();
		// Choosing camera mode in the dialog makes the service listen, creating the AcceptThread
		// read below.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_bluetooth_setmode_dialog_camera).performClick();
		idleFor(20);
		BluetoothChatService service = ReflectionHelpers.getField(activity, "mBluetoothService");
		BluetoothServerSocket server = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mAcceptThread"), "mmServerSocket");
		BluetoothDevice remote = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(remote).setName("remote phone");
		// Simulates the remote phone connecting to the listening server socket.
		BluetoothSocket socket = ((ShadowBluetoothServerSocket) shadowOf(server)).deviceConnected(remote);
		long end = System.currentTimeMillis() + 5000;
		// Polls up to 5 s for state 3 while the main looper handles the service's messages.
		while (service.getState() != 3 && System.currentTimeMillis() < end) {
			idleFor(20);
		}
		// A little more time so the command the camera writes on connect is in the socket before
		// it is read.
		idleFor(50);
		readCommand(socket);
		return socket;
	}

	/** The next 10-byte command the other phone wrote to this end of the socket. */
	public static byte[] readCommand(BluetoothSocket socket) throws IOException {
		byte[] command = new byte[10];
		// readFully blocks until all 10 bytes arrive and throws EOFException if the stream ends
		// first.
		new DataInputStream(((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink()).readFully(command);
		return command;
	}

	/** The command with the header of DATA_HEADER[index] and the value, as it goes over the link. */
	public static byte[] command(int index, int value) {
		return CameraActUtil.createCommandByte(index, RemoteConnectUtil.intToByteArray(value));
	}

	/** The other phone sends bytes over the link; the main looper runs until they are handled. */
	public static void send(BluetoothSocket socket, byte[] data) throws Exception {
		((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder().write(data);
		((ShadowBluetoothSocket) shadowOf(socket)).getInputStreamFeeder().flush();
		// 250 ms for the reading threads to pass the bytes on and the main looper to handle the
		// result.
		idleFor(250);
	}

	/** The five-letter header a command starts with. */
	public static String headerOf(byte[] command) {
		// Decoded with the platform default charset.
		return new String(command, 0, 5);
	}

	/**
	 * This phone, in remote mode, has connected to a camera phone; returns the camera's end of the
	 * socket. The link is the shared one the remote screen picks up.
	 */
	public static BluetoothSocket connectToCamera() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		// getInstance makes this Handler the service's; a screen calling getInstance later takes
		// the link over.
		BluetoothChatService service = BluetoothChatService.getInstance(RuntimeEnvironment.getApplication(),
				new android.os.Handler(Looper.getMainLooper()));
		service.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB"));
		long end = System.currentTimeMillis() + 5000;
		while (service.getState() != 3 && System.currentTimeMillis() < end) {
			idleFor(20);
		}
		// Fails when the link did not come up within 5 s, since mConnectedThread is then null.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mConnectedThread"), "mmSocket");
	}

	/**
	 * Starts the app as its launcher does, against the push server at url, and waits until the
	 * intro has registered the device and moved on.
	 */
	/**
	 * Starts the activity of the app's launcher entry with this label, as the home screen would; each
	 * entry is printed when print is set. Null when there is no such entry.
	 */
	public static Activity startFromLauncher(String label, boolean print) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		Activity started = null;
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			String entryLabel = entry.loadLabel(app.getPackageManager()).toString();
			if (print) {
				System.out.println("launcher entry: \"" + entryLabel + "\" -> " + entry.activityInfo.name);
			}
			// Every matching entry is started; the last one is returned.
			if (entryLabel.equals(label)) {
				// The intent keeps MAIN and LAUNCHER and names the entry's class, as the home
				// screen would.
				started = Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class),
						new Intent(launcher).setClassName(app, entry.activityInfo.name)).setup().get();
			}
		}
		return started;
	}

	/**
	 * Sets the push server URL before the intro screen registers, then runs the looper until it
	 * starts the next screen or 20 s pass; a timeout is not reported.
	 */
	public static void startApp(String url) throws Exception {
		com.evladex.smartpush.smartpushmng.SmartPushManager.getInstance().setSmartPushServerURL(url, RuntimeEnvironment.getApplication());
		waitForStartedActivity(Robolectric.buildActivity(IntroActivity.class).setup().get());
	}
}
