/*
 * Drives the camera activity under Robolectric with a shadowed Bluetooth socket as the remote, and
 * checks both directions of the link. Preview frames fed through the shadow camera must come out
 * of the socket's output sink as an IMAGE header followed by JPEG bytes. Commands written into the
 * socket must change the camera, the holder callback's fields and the control icons. greenOfImage
 * reads the outgoing images; the other tests read single commands with readCommand and write with
 * send.
 */
package com.evladex.remoteshot.camera;

import static com.evladex.remoteshot.HostSteps.cameraOf;
import static com.evladex.remoteshot.HostSteps.command;
import static com.evladex.remoteshot.HostSteps.headerOf;
import static com.evladex.remoteshot.HostSteps.imageOf;
import static com.evladex.remoteshot.HostSteps.readCommand;
import static com.evladex.remoteshot.HostSteps.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.widget.ImageView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.util.RemoteConnectUtil;
import com.evladex.remoteshot.value.ConstValues;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera phone's side of the link: what it sends, and how it obeys the remote's commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLinkTest {

	/**
	 * Reads one outgoing image: a 10-byte header made of the text IMAGE, a colon and a 4-byte
	 * length, then exactly that many JPEG bytes. readFully is used so a frame split across pipe
	 * writes still arrives whole. The decoded picture must match the preview size, and the green
	 * channel of its centre pixel ((argb >> 8) & 0xff) is returned as a brightness measure. The
	 * tests fill chroma with 128, so the frames are grey and green follows the luma byte.
	 */
	private static int greenOfImage(BluetoothSocket socket, Camera.Size size) throws Exception {
		byte[] header = readCommand(socket);
		assertEquals("IMAGE", headerOf(header));
		assertEquals(':', header[5]);
		byte[] jpeg = new byte[RemoteConnectUtil.byteArrayToInt(Arrays.copyOfRange(header, 6, 10))];
		new DataInputStream(((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink()).readFully(jpeg);
		Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(size.width, image.getWidth());
		assertEquals(size.height, image.getHeight());
		return (image.getPixel(size.width / 2, size.height / 2) >> 8) & 0xff;
	}

	@Test
	public void previewFramesGoOutAsJpegImages() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		Camera camera = cameraOf(activity);
		CameraHolderCallback holder = ReflectionHelpers.getField(activity, "mCameraHolderCallBack");
		// two frames of a smaller preview size come first; the camera then gives its bigger one
		Camera.Parameters params = camera.getParameters();
		((ShadowCamera.ShadowParameters) shadowOf(params)).initSupportedPreviewSizes();
		((ShadowCamera.ShadowParameters) shadowOf(params)).addSupportedPreviewSize(320, 240);
		camera.setParameters(params);
		holder.changeCameraParams();
		// 320 * 240 * 3 / 2 is the size of a 4:2:0 frame: a full luma plane plus a quarter-size
		// plane for each chroma channel, 115200 bytes.
		shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		shadowOf(camera).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		((ShadowCamera.ShadowParameters) shadowOf(params)).addSupportedPreviewSize(640, 480);
		camera.setParameters(params);
		holder.changeCameraParams();

		BluetoothSocket socket = HostSteps.connectRemote(activity);
		Camera.Size size = camera.getParameters().getPreviewSize();
		assertEquals(640, size.width);
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Bytes from width * height onward are chroma, and setting them to 128 keeps every frame
		// grey, so only the luma fill in the loop changes the picture.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);

		// each frame brighter than the one before; every second frame is handed on and goes out,
		// so the first image is frame 0
		InputStream sink = ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink();
		// The loop gives up after five seconds. Otherwise it feeds at least three frames and then
		// keeps going until some bytes wait in the sink.
		long end = System.currentTimeMillis() + 5000;
		int first = 0;
		for (int i = 0; (i < 3 || sink.available() == 0) && System.currentTimeMillis() < end; i++) {
			// Frame i has luma 60 + 20 * i, capped at 250, so the frames run 60, 80, 100 and so
			// on.
			Arrays.fill(frame, 0, size.width * size.height, (byte) Math.min(60 + 20 * i, 250));
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(100);
			// After frame 2 the first image is read and must be frame 0, whose expected green of
			// 51 is accepted within 7 either way.
			if (i == 2) {
				first = greenOfImage(socket, size);
				assertTrue("green " + first, Math.abs(first - 51) < 8);
			}
		}
		// later frames keep going out
		assertTrue(sink.available() > 0);
		// A later image must be more than 20 greener than frame 0, which shows newer frames go out
		// after the first.
		assertTrue(greenOfImage(socket, size) > first + 20);

		// once sending is finished the send thread ends
		CameraView view = (CameraView) activity.findViewById(R.id.cameraview_control);
		Thread sender = ReflectionHelpers.getField(view, "sendThread");
		// Once sendFinish is called, the thread read from the view must end within two seconds.
		view.sendFinish();
		sender.join(2000);
		assertFalse(sender.isAlive());
	}

	@Test
	public void aCommandWrittenWhileAFrameGoesOutFollowsTheWholeFrame() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		Camera camera = cameraOf(activity);
		BluetoothSocket socket = HostSteps.connectRemote(activity);
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] noise = new byte[size.width * size.height * 3 / 2];
		// A fixed seed gives the same noise frame on every run, and noise leaves the JPEG too
		// large to fit in the pipe.
		new Random(1).nextBytes(noise);
		// the remote reads nothing yet: a frame fills the link and its sender waits in the middle of it
		PipedInputStream sink = ((ShadowBluetoothSocket) shadowOf(socket)).getOutputStreamSink();
		long end = System.currentTimeMillis() + 5000;
		// The test takes 1024 bytes in the sink as a full pipe: the writer is then blocked part
		// way through a frame.
		while (sink.available() < 1024 && System.currentTimeMillis() < end) {
			shadowOf(camera).invokePreviewCallback(noise);
			Thread.sleep(50);
		}
		assertEquals(1024, sink.available());
		// the remote reads once the rotation, written from the main thread, has had to wait
		Thread main = Thread.currentThread();
		// A one-element array lets the lambda hand its result back, since captured locals must be
		// effectively final.
		byte[][] afterFrame = new byte[1][];
		Thread remote = new Thread(() -> {
			// The remote spins until the main thread leaves RUNNABLE, meaning it is blocked or
			// waiting inside the rotation write. Only then does it drain the stalled frame and
			// read what follows it.
			while (main.getState() == Thread.State.RUNNABLE) {
				Thread.onSpinWait();
			}
			try {
				greenOfImage(socket, size);
				afterFrame[0] = readCommand(socket);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		remote.start();
		((OrientationEventListener) ReflectionHelpers.getField(activity, "mOrientationListener")).onOrientationChanged(95);
		remote.join(5000);
		// The read after the full image must be the whole rotation command, so the rotation bytes
		// did not land inside the frame.
		assertArrayEquals(command(10, 1), afterFrame[0]);
	}

	@Test
	public void aShotAskedForAfterThePreviewSurfaceIsGoneTakesNothing() throws Exception {
		ActivityController<CameraActivity> screen = HostSteps.startCameraScreen(1);
		BluetoothSocket socket = HostSteps.connectRemote(screen.get());
		Camera camera = cameraOf(screen.get());
		// the camera phone's screen goes off: the activity pauses and its surface goes away
		screen.pause();
		((CameraHolderCallback) ReflectionHelpers.getField(screen.get(), "mCameraHolderCallBack")).surfaceDestroyed(null);
		// With the surface gone, a SHOOT command must not start autofocus, the step that begins a
		// picture in remoteCommandsDriveTheCamera.
		send(socket, command(1, 0));
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void remoteCommandsDriveTheCamera() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(2).get();
		BluetoothSocket socket = HostSteps.connectRemote(activity);
		CameraHolderCallback holder = ReflectionHelpers.getField(activity, "mCameraHolderCallBack");
		// DIREC switches to the other camera and reports its direction back
		send(socket, command(5, 1));
		// DIREC with 1 must open camera id 1 and echo command(5, 1) back to the remote.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertArrayEquals(command(5, 1), readCommand(socket));

		// SHOOT: PICST when the picture is taken, PICFN once it is saved
		send(socket, command(1, 0));
		Camera current = cameraOf(activity);
		assertTrue(shadowOf(current).hasRequestedAutoFocus());
		// Completing autofocus lets the picture be taken, and the looper is idled before both
		// replies are read.
		shadowOf(current).invokeAutoFocusCallback(true, current);
		HostSteps.idleFor(50);
		assertArrayEquals(command(11, 0), readCommand(socket));
		assertArrayEquals(command(12, 0), readCommand(socket));

		Camera camera = cameraOf(activity);
		Camera.Parameters params = camera.getParameters();
		// Flash modes and a max zoom are set on the parameters first, so the flash and zoom
		// commands below have values to choose from.
		params.set("flash-mode-values", "auto,on,off");
		params.set("max-zoom", 20);
		camera.setParameters(params);
		send(socket, command(2, 2));
		// Timer index 2 must set shotTime to 7 and show the timer icon at index 2.
		assertEquals(7, (int) (Integer) ReflectionHelpers.getField(holder, "shotTime"));
		assertEquals(ConstValues.FEATURE_DRAWABLE_TIMER[2], imageOf((ImageView) activity.findViewById(R.id.btn_control_timer)));

		send(socket, command(3, 4));
		// Burst index 4 must set burstFrame to 15.
		assertEquals(15, (int) (Integer) ReflectionHelpers.getField(holder, "burstFrame"));
		assertEquals(ConstValues.FEATURE_DRAWABLE_BURST[4], imageOf((ImageView) activity.findViewById(R.id.btn_control_burst)));

		send(socket, command(4, 1));
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());
		assertEquals(ConstValues.FEATURE_DRAWABLE_FLASH[1], imageOf((ImageView) activity.findViewById(R.id.btn_control_flash)));

		send(socket, command(9, 50));
		// Zoom value 50 with max-zoom 20 must give zoom 10, half of the range.
		assertEquals(10, camera.getParameters().getZoom());

		send(socket, command(7, 1));
		assertEquals(1, holder.getCameraMode());
		assertTrue(activity.findViewById(R.id.btn_control_movmode).isSelected());
		assertEquals(R.drawable.a_icon_shutter_movie, imageOf((ImageView) activity.findViewById(R.id.btn_control_shutter)));
		send(socket, command(6, 0));
		assertEquals(0, holder.getCameraMode());
		assertTrue(activity.findViewById(R.id.btn_control_picturemode).isSelected());
	}

	@Test
	public void rotationAndRecordingErrorsAreReported() throws Exception {
		CameraActivity activity = HostSteps.startCameraScreen(1).get();
		BluetoothSocket socket = HostSteps.connectRemote(activity);

		OrientationEventListener orientation = ReflectionHelpers.getField(activity, "mOrientationListener");
		// Angle 95 must send command(10, 1) and set the camera's picture rotation to 180.
		orientation.onOrientationChanged(95);
		assertArrayEquals(command(10, 1), readCommand(socket));
		assertEquals(180, ((ShadowCamera.ShadowParameters) shadowOf(cameraOf(activity).getParameters())).getRotation());

		// no camcorder profile: the recorder cannot be prepared
		send(socket, command(7, 1));
		send(socket, command(1, 0));
		assertEquals("ERREC", headerOf(readCommand(socket)));
		// After the recorder fails, the holder callback must still hold a camera.
		assertFalse(((CameraHolderCallback) ReflectionHelpers.getField(activity, "mCameraHolderCallBack")).getCamera() == null);
	}
}
