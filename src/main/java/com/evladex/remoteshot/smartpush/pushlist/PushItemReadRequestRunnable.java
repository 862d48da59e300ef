/*
 * Asks the push manager to mark the message identified by msgTag as read. The push type and auth
 * key come from SmartPushUtil for the given activity. The callback only logs the result code,
 * returns null from both response getters and reports nothing back to the caller.
 */
package com.evladex.remoteshot.smartpush.pushlist;

import android.app.Activity;
import android.util.Log;

import com.evladex.remoteshot.smartpush.regist.SmartPushUtil;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

public class PushItemReadRequestRunnable implements Runnable {

	private Activity mActivity;
	private String msgTag;

	public PushItemReadRequestRunnable(Activity mActivity, String msgTag) {
		this.mActivity = mActivity;
		this.msgTag = msgTag;
	}

	public void run() {
		SmartPushManager.getInstance().readPushMessage(
				mReadCallback, msgTag,
				SmartPushUtil.getPushType(mActivity),
				SmartPushUtil.getAuthKey(mActivity), mActivity);
	}

	private IPushServerInterface mReadCallback = new IPushServerInterface() {

		@Override
		public void sendResult(String resultCode, Object obj) {
			Log.d("INFO", "PushItemReadRequestRunnable : " + resultCode);
		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}
	};

}
