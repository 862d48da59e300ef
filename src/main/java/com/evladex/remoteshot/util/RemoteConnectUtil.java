/*
 * Static helpers for a Bluetooth remote-shot screen. They request discoverability, build the
 * dialogs of the connection flow, convert between ints and big-endian bytes, and open append-mode
 * text writers on external storage. Each dialog factory returns an AlertDialog that has been
 * created but not shown, so the caller must call show(). The buttons dismiss the dialog, post a
 * ConstValues message to the caller's Handler, stop the BluetoothChatService or unregister the
 * caller's receiver. No state is kept between calls.
 */
package com.evladex.remoteshot.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.value.ConstValues;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RemoteConnectUtil {
	
	static {
		Log.d("INFO", "JNI 로드 중");
		
		Log.d("INFO", "JNI 로드 완료");
	}
	
	/**
	 * The user's answer arrives in the activity's onActivityResult under requestCode, because the
	 * system shows its own prompt and nothing is returned here.
	 */
	public static void bluetoothDiscovery (Activity mActivity, int requestCode) {
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		mActivity.startActivityForResult(discoverableIntent, requestCode);
	}
	
	public static AlertDialog createDiscoveredDeviceDialog (final Activity mActivity, final BroadcastReceiver mDiscoveryReceiver) {
		AlertDialog.Builder 	builder 	= new AlertDialog.Builder(mActivity);
		View					view		= LayoutInflater.from(mActivity).inflate(R.layout.discover_dialog, null);
		
		builder.setView(view);
		final AlertDialog 		mAlertDialog	= builder.create();
		
		view.findViewById(R.id.btn_discover_dialog_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				// Android throws IllegalArgumentException if mDiscoveryReceiver is not registered
				// with mActivity, so the caller must register it before this dialog can be
				// cancelled.
				mActivity.unregisterReceiver(mDiscoveryReceiver);
			}
		});
		
		return mAlertDialog;
	}
	
	public static AlertDialog createAskConnectedDialog (final Activity mActivity, final String deviceName, final BluetoothChatService mService, final Handler mActionHandler) {
		AlertDialog.Builder 	builder 	= new AlertDialog.Builder(mActivity);
		View					view		= LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_ask_connect_dialog, null);
		
		builder.setView(view);
		// The device name is placed directly before the localized question text, with no separator
		// added.
		builder.setMessage(deviceName + mActivity.getString(R.string.ask_connecting_with));
		
		final AlertDialog		mAlertDialog		= builder.create();
		view.findViewById(R.id.btn_bluetooth_ask_connect_yes).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a message is posted; the caller's Handler decides what happens once the
				// user accepts.
				mActionHandler.sendEmptyMessage(ConstValues.WHAT_CONNECT_SUCCESS);
				mAlertDialog.dismiss();
			}
		});
		view.findViewById(R.id.btn_bluetooth_ask_connect_no).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining stops the chat service instead of only closing the dialog.
				mService.stop();
				mAlertDialog.dismiss();
			}
		});
		
		return mAlertDialog;
	}

	public static AlertDialog createDisconnectedDialog (Activity mActivity) {
		AlertDialog alertDialog = null;
		
		// With a null activity the method returns null, so callers must check before calling
		// show().
		if (mActivity != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
			
			// A null listener makes the button only close the dialog.
			alert.setPositiveButton(R.string.confirm, null);
			alert.setMessage(R.string.disconnected_bluetooth);
			alertDialog = alert.create();
		}
		
		return alertDialog;
	}
	
	public static AlertDialog createSetModeDialog (final Activity mActivity, final Handler mHandler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View				view	= LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_setmode_dialog, null);
		
		builder.setView(view);
		final AlertDialog	mAlertDialog = builder.create();
		
		view.findViewById(R.id.btn_bluetooth_setmode_dialog_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the mode message is posted, so it is already
				// closing when the handler reacts.
				mAlertDialog.dismiss();
				
				mHandler.sendEmptyMessage(ConstValues.WHAT_SET_CAMERA);
			}
		});
		
		view.findViewById(R.id.btn_bluetooth_setmode_dialog_remote).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				
				mHandler.sendEmptyMessage(ConstValues.WHAT_SET_REMOCON);
			}
		});
		
		return mAlertDialog;
	}
	
	public static AlertDialog createConnectingDialog (final Activity mActivity, final BroadcastReceiver mReceiver) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		View				view	= LayoutInflater.from(mActivity).inflate(R.layout.bluetooth_connecting_dialog, null);
		
		builder.setView(view);
		final AlertDialog	mAlertDialog = builder.create();
		
		view.findViewById(R.id.btn_bluetooth_connecting_dialog).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
				
			}
		});
		
		return mAlertDialog;
	}

	public static AlertDialog createWaitingConnectionDialog (Activity mActivity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		
		alert.setMessage(R.string.wait_connecting);
		alert.setPositiveButton(R.string.confirm, null);
		
		return alert.create();
	}

	public static byte[] intToByteArray (int integer) {
		// Integer.SIZE/8 is 4 bytes. A ByteBuffer writes big-endian by default, so putInt already
		// yields big-endian bytes; for example, 258 becomes {0, 0, 1, 2}.
		ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE/8);
		buff.putInt(integer);
		buff.order(ByteOrder.BIG_ENDIAN);
		
		byte[] intToByte = buff.array();
		
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < intToByte.length; i++) {
			// Bytes are logged as signed values, so 0xFF appears as -1.
			sb.append(intToByte[i] + " ");
		}
		
		Log.d("INFO", "intToByteArray - Convert Data : " + sb.toString() + ", Value : " + integer);
		
		return intToByte;
	}
	
	public static int byteArrayToInt (byte[] bytes) {
		ByteBuffer buff = ByteBuffer.allocate(Integer.SIZE / 8);
        byte[] newBytes = new byte[Integer.SIZE / 8];
        // Right-align the input into 4 bytes, zero-padding the leading bytes
        for (int i = 0; i < Integer.SIZE / 8; i++) {
            // Shorter inputs are zero-padded rather than sign-extended, so {-1} gives {0, 0, 0,
            // -1} and the result 255. Inputs longer than 4 bytes keep only their last 4.
            if (bytes.length + i < 4) {
                newBytes[i] = 0;
            } else {
                newBytes[i] = bytes[bytes.length + i - Integer.SIZE / 8];
            }
        }
        
        buff = ByteBuffer.wrap(newBytes);
        buff.order(ByteOrder.BIG_ENDIAN);

        int result = buff.getInt();
        
        StringBuffer sb = new StringBuffer();
        
		for (int i = 0; i < bytes.length; i++) {
			sb.append(bytes[i] + " ");
		}
		
        Log.d("INFO", "byteArrayToInt - Convert Data : " + sb.toString() + ", Value : " + result);
        
        return result;
	}
	
	public static BufferedWriter getReaderWriter () {
		// The file is opened in append mode, so earlier content is kept. On IOException the stack
		// trace is printed and null is returned. The caller owns a non-null writer and must close
		// it.
		File 			file 		= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/reader.txt");
		BufferedWriter	bw = null;

		try {
			bw = new BufferedWriter(new FileWriter(file, true));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return bw;
	}

	public static BufferedWriter getWriter () throws IOException {
		File 			file 		= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/writer.txt");
		BufferedWriter	bw = null;

		// A createNewFile failure propagates through the throws clause, while a FileWriter failure
		// below yields null instead.
		if (!file.exists()) {
			file.createNewFile();
		}

		try {
			bw = new BufferedWriter(new FileWriter(file, true));
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return bw;
	}

	/**
	 * end is exclusive: start 1 and end 3 on {5, 6, 7} give "6 7 ". Indexes outside the array
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public static String bytesToString (byte[] bytes, int start, int end) {
		StringBuffer sb = new StringBuffer();
		for (int i = start; i < end; i++) {
			sb.append(bytes[i] + " ");
		}

		return sb.toString();
	}
	
	private static native void nArray (byte[] array);
	
	public static void testArray (byte[] array) {
		// The array is handed to the native method as is.
		nArray(array);
	}
}
