/*
 * Converts a JSON push message into a broadcast Intent: each key's string value becomes an extra,
 * then the given action and a command-type extra marking it as an XMPP message are set before
 * sending through the stored Context.
 */
package com.evladex.smartpush.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageBasket {

	private Context mContext;

	public PushMessageBasket(Context context) {
		mContext = context;
	}

	/**
	 * 메시지 처리 (브로드캐스트형태로 전송)
	 */
	public void handleMessage(final JSONObject jo, final String action) {

		Intent intent = new Intent();
		Iterator<String> resultValue = jo.keys();
		String element = "";
		while (resultValue.hasNext()) {
			element = resultValue.next();
			try {
				// A key whose value getString cannot read is logged and skipped, and the remaining
				// keys are still copied.
				intent.putExtra(element, jo.getString(element));
			} catch (JSONException e) {
				Log.e("PUSH_SERVICE_BASKET", e.getMessage());
			}
		}

		Log.i("PUSH_SERVICE_BASKET", "action=" + action + "/xmppMessage broadcast send!!");

		intent.setAction(action);
		intent.putExtra("broadcastCommandType", "commandXmppMessage");
		mContext.sendBroadcast(intent);
	}

}
