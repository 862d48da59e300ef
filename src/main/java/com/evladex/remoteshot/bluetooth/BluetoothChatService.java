/*
 * Runs one shared Bluetooth RFCOMM link as a small state machine. start listens through
 * AcceptThread and connect dials out through ConnectThread; either one hands its socket to
 * connected, which starts a ConnectedThread feeding a FrameProcessThread. State changes and
 * results go as messages to the current Handler. The thread fields and mState are changed under
 * the service's monitor. Each worker re-checks under that lock that it is still the current thread
 * before it acts, so a thread that start, connect or stop replaced stays silent.
 */
package com.evladex.remoteshot.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.evladex.remoteshot.remotecontrol.FrameProcessThread;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.value.ConstValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 카메라 폰과 리모컨 폰 사이의 Bluetooth RFCOMM 연결.
 * 연결 대기(AcceptThread), 연결 시도(ConnectThread), 연결 후 송수신(ConnectedThread)을 담당하고
 * 상태와 수신 데이터를 마지막으로 getInstance에 넘겨진 Handler로 보낸다.
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";

	// RFCOMM 서비스 이름과 UUID
	private static final String NAME = "RemoteCameraLink";
	/**
	 * Both listen and connect use this value, so the two phones find each other only when both use
	 * it.
	 */
	private static final UUID MY_UUID = UUID.fromString("6f1c2b7e-3a4d-4e8f-9b21-5c7d0e4a8f13");

	/**
	 * Made by the first getInstance and kept for the process; test setup clears it by reflection.
	 */
	private static BluetoothChatService mInstance;

	private final BluetoothAdapter mAdapter;
	/**
	 * Every message goes here; getInstance swaps it, so only the screen that called last receives
	 * them.
	 */
	private Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private FrameProcessThread mFrameProcessThread;
	private int mState;

	// 앱(화면)이 백그라운드/종료 상태인지 여부
	private boolean mAppDestory;

	private BluetoothChatService(Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = ConstValues.BluetoothChatService.STATE_NONE;
		mHandler = handler;
	}

	/**
	 * 하나의 서비스를 공유하며, 호출할 때마다 메시지를 받을 Handler를 교체한다.
	 */
	public static synchronized BluetoothChatService getInstance(Context context, Handler handler) {
		if (mInstance == null) {
			mInstance = new BluetoothChatService(handler);
		}
		// Runs on the first call too; later calls also redirect a live connection's
		// FrameProcessThread.
		mInstance.setHandler(handler);
		return mInstance;
	}

	private synchronized void setHandler(Handler handler) {
		mHandler = handler;
		if (mFrameProcessThread != null) {
			mFrameProcessThread.setHandler(handler);
		}
	}

	public void setAppDestory(boolean isDestory) {
		mAppDestory = isDestory;
	}

	/**
	 * Posted as MESSAGE_STATE_CHANGE with arg1 the new state, so the handler sees transitions in
	 * call order.
	 */
	private synchronized void setState(int state) {
		LogWrite.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		mHandler.obtainMessage(ConstValues.BluetoothChatService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * 연결 대기 시작 (카메라 모드)
	 */
	public synchronized void start() {
		LogWrite.d(TAG, "start");
		// Drops any dial-out or live link; an AcceptThread that already exists is kept, so a
		// second start opens no second server socket.
		cancelConnectThreads();

		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(ConstValues.BluetoothChatService.STATE_LISTEN);
	}

	/**
	 * 선택한 디바이스로 연결 시도 (리모컨 모드)
	 */
	public synchronized void connect(BluetoothDevice device) {
		LogWrite.d(TAG, "connect to: " + device);
		// Leaves AcceptThread running, but while the state is CONNECTING that thread closes
		// whatever it accepts, since it only takes a socket in STATE_LISTEN.
		cancelConnectThreads();

		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		setState(ConstValues.BluetoothChatService.STATE_CONNECTING);
	}

	/**
	 * 연결 완료 후 송수신 쓰레드 시작
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		LogWrite.d(TAG, "connected");
		// Old threads go first, so the previous FrameProcessThread is stopped before its field is
		// replaced, and closing the AcceptThread keeps a second link from being accepted.
		cancelConnectThreads();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}

		mFrameProcessThread = new FrameProcessThread(mHandler);
		mFrameProcessThread.start();

		mConnectedThread = new ConnectedThread(socket, mFrameProcessThread);
		mConnectedThread.start();

		// Sent to the same handler before STATE_CONNECTED, so the device name arrives first.
		Message msg = mHandler.obtainMessage(ConstValues.BluetoothChatService.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(ConstValues.BluetoothChatService.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(ConstValues.BluetoothChatService.STATE_CONNECTED);
	}

	/**
	 * 모든 쓰레드 종료
	 */
	public synchronized void stop() {
		LogWrite.d(TAG, "stop");
		cancelConnectThreads();
		if (mAcceptThread != null) {
			mAcceptThread.cancel();
			mAcceptThread = null;
		}
		setState(ConstValues.BluetoothChatService.STATE_NONE);
	}

	private synchronized void cancelConnectThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// Clears the run flag, then notifies while holding the thread's monitor, as Object.notify
		// requires, to wake anything waiting on it.
		if (mFrameProcessThread != null) {
			mFrameProcessThread.setThreadRun(false);
			synchronized (mFrameProcessThread) {
				mFrameProcessThread.notify();
			}
			mFrameProcessThread = null;
		}
	}

	/**
	 * 연결된 상대에게 전송
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			// Outside STATE_CONNECTED the bytes are dropped silently; the send itself runs outside
			// the lock so it does not block the service.
			if (mState != ConstValues.BluetoothChatService.STATE_CONNECTED) {
				return;
			}
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * 연결 실패 또는 끊김: 화면에 알리고 대기 상태로 돌아간다.
	 */
	private synchronized void connectionLost(String message) {
		LogWrite.w(TAG, message);
		// stop leaves STATE_NONE with no threads, so nothing listens again until start or connect
		// is called.
		stop();
		// 화면이 없을 때(백그라운드/종료)는 Dialog를 띄울 수 없으므로 알리지 않는다.
		if (!mAppDestory) {
			Message msg = mHandler.obtainMessage(ConstValues.BluetoothChatService.MESSAGE_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString(ConstValues.BluetoothChatService.TOAST, message);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 연결 요청을 기다리는 쓰레드
	 */
	private class AcceptThread extends Thread {
		/**
		 * Null when listen failed; run then exits at once.
		 */
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread() {
			BluetoothServerSocket tmp = null;
			try {
				tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException e) {
				LogWrite.e(TAG, "listen() failed " + e.getMessage());
			}
			mmServerSocket = tmp;
		}

		public void run() {
			setName("AcceptThread");
			BluetoothSocket socket;

			// Ends after a connection, or when accept throws because cancel closed the server
			// socket.
			while (mmServerSocket != null && mState != ConstValues.BluetoothChatService.STATE_CONNECTED) {
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					LogWrite.d(TAG, "accept() ended " + e.getMessage());
					break;
				}

				if (socket != null) {
					synchronized (BluetoothChatService.this) {
						// An extra or late socket is closed rather than replacing the current
						// link.
						if (mAcceptThread == this && mState == ConstValues.BluetoothChatService.STATE_LISTEN) {
							connected(socket, socket.getRemoteDevice());
						} else {
							try {
								socket.close();
							} catch (IOException e) {
								LogWrite.e(TAG, "close() of unwanted socket failed " + e.getMessage());
							}
						}
					}
				}
			}
		}

		public void cancel() {
			try {
				if (mmServerSocket != null) {
					mmServerSocket.close();
				}
			} catch (IOException e) {
				LogWrite.e(TAG, "close() of server failed " + e.getMessage());
			}
		}
	}

	/**
	 * 디바이스로 연결을 시도하는 쓰레드
	 */
	private class ConnectThread extends Thread {
		/**
		 * Null when creation failed; connect then throws NullPointerException, reported as Unable
		 * to connect device.
		 */
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		public ConnectThread(BluetoothDevice device) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
			} catch (IOException e) {
				LogWrite.e(TAG, "create() failed " + e.getMessage());
			}
			mmSocket = tmp;
		}

		public void run() {
			setName("ConnectThread");
			// A running discovery slows connection attempts, so it is stopped first.
			mAdapter.cancelDiscovery();

			try {
				mmSocket.connect();
			} catch (Exception e) {
				synchronized (BluetoothChatService.this) {
					// Only the current attempt reports; one replaced by connect or stop just
					// closes its socket.
					if (mConnectThread == this) {
						mConnectThread = null;
						connectionLost("Unable to connect device");
					}
				}
				cancel();
				return;
			}

			synchronized (BluetoothChatService.this) {
				if (mConnectThread != this) {
					cancel();
					return;
				}
				// Cleared first because connected calls cancelConnectThreads, which would
				// otherwise close the very socket being handed over.
				mConnectThread = null;
				connected(mmSocket, mmDevice);
			}
		}

		public void cancel() {
			try {
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException e) {
				LogWrite.e(TAG, "close() of connect socket failed " + e.getMessage());
			}
		}
	}

	/**
	 * 연결 후 송수신 쓰레드. 수신 데이터는 FrameProcessThread가 명령/이미지로 나눈다.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final FrameProcessThread mmFrameProcessThread;
		/**
		 * Stay null if getting them failed; the first read then throws and takes the
		 * connection-lost path.
		 */
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket, FrameProcessThread frameProcessThread) {
			mmSocket = socket;
			mmFrameProcessThread = frameProcessThread;
			try {
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			} catch (IOException e) {
				LogWrite.e(TAG, "temp sockets not created " + e.getMessage());
			}
		}

		public void run() {
			setName("ConnectedThread");
			// One buffer is reused for every read; addData gets the count of valid bytes.
			byte[] buffer = new byte[1024];
			int bytes;

			while (true) {
				try {
					bytes = mmInStream.read(buffer);
					if (bytes < 0) {
						throw new IOException("end of stream");
					}
					mmFrameProcessThread.addData(buffer, bytes);
					synchronized (mmFrameProcessThread) {
						mmFrameProcessThread.notify();
					}
				} catch (Exception e) {
					synchronized (BluetoothChatService.this) {
						// stop()으로 끊은 경우에는 이미 교체되어 있으므로 알리지 않는다.
						if (mConnectedThread == this) {
							connectionLost("Device connection was lost");
						}
					}
					break;
				}
			}
		}

		/**
		 * Locked on this thread so concurrent buffers don't interleave; MESSAGE_WRITE echoes the
		 * buffer with arg1 its length, and a failure is only logged.
		 */
		public synchronized void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mHandler.obtainMessage(ConstValues.BluetoothChatService.MESSAGE_WRITE, buffer.length, -1, buffer).sendToTarget();
			} catch (IOException e) {
				LogWrite.e(TAG, "Exception during write " + e.getMessage());
			}
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				LogWrite.e(TAG, "close() of connect socket failed " + e.getMessage());
			}
		}
	}
}
