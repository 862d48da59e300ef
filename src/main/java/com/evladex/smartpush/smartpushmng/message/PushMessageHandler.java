/*
 * Routes one incoming push Intent to the user. If the stored push-service switch is on (it
 * defaults to on), handleMessage rewrites the "msg" extra and hands the same Intent to
 * selectFormat. selectFormat then either opens the dialog Activity class registered with
 * SmartPushManager or passes the Intent to NotiManager to post a notification.
 */
package com.evladex.smartpush.smartpushmng.message;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evladex.smartpush.smartpushmng.NotiManager;
import com.evladex.smartpush.smartpushmng.SmartPushManager;
import com.evladex.smartpush.util.Preferences;
import com.evladex.smartpush.util.Utils;

public class PushMessageHandler {

	private static final String SMARTPUSH_MANAGER = "PUSH_MANAGER";

	private Context mContext;
	private Intent mIntent;

	public PushMessageHandler(Context context, Intent intent) {
		mContext = context;
		mIntent = intent;
	}

	public void handleMessage() {

		if (SmartPushManager.getInstance().getPushServiceEnable(mContext)) {
			String type = mIntent.getStringExtra("type");
			String msg = null;
			// Literal backslash-n pairs become real line breaks, so "a\nb" typed as four
			// characters shows on two lines; the result is written back so the dialog or
			// notification sees it.
			if (mIntent.getStringExtra("msg") != null) {
				msg = mIntent.getStringExtra("msg");
				msg = Utils.unescape(msg);
				mIntent.putExtra("msg", msg);
			}
			String msgTag = mIntent.getStringExtra("msgTag");

			selectFormat(mIntent, mContext);

			Log.i(SMARTPUSH_MANAGER, "handleMessage/push//type=" + type
					+ " ,msg=" + msg + " ,msgTag=" + msgTag);
		}
	}

	private void selectFormat(Intent intent, Context context) {
		Preferences pref = new Preferences(context);
		String notiType = pref.getAlarmType();
		Log.i(SMARTPUSH_MANAGER, "selectFormat/notiType=" + notiType);
		// An unset alarm type reads as dialog; any other stored value shows nothing.
		if (notiType.equals(SmartPushManager.ALARM_TYPE_DIALOG)) {
			Log.i(SMARTPUSH_MANAGER, "selectFormat/type=dialog");
			callActivity(intent, context);
		} else if (notiType.equals(SmartPushManager.ALARM_TYPE_NOTI)) {
			Log.i(SMARTPUSH_MANAGER, "selectFormat/type=noti");
			NotiManager notiManager = new NotiManager(context);
			notiManager.setNotification(intent);
		}
	}

	private void callActivity(Intent intent, Context context) {
		Class dialogView = SmartPushManager.getInstance()
				.getDialogViewFormat();
		// With no registered dialog class, the message is dropped without notice.
		if (dialogView != null) {
			intent.setClass(context, dialogView);

			// NEW_TASK lets a non-Activity context such as a receiver start the Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
		}
	}
}
