/*
 * Posts a push message as a status-bar notification built from the app's NotificationBuilder,
 * after playing sound and vibration effects. The incoming intent's extras are copied into a map
 * for the builder, and the builder supplies the icon, layout and texts. The intent itself is
 * retargeted to a rich or normal view activity and wrapped in a one-shot PendingIntent. A static
 * counter shared by all instances gives each notification its id and request code; cancleAll
 * removes every notification and resets the counter.
 */
package com.evladex.smartpush.smartpushmng;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.evladex.smartpush.view.NotificationBuilder;

import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("deprecation")
public class NotiManager {
	private Context mContext;
	private NotificationManager mNotificationManager;
	/**
	 * Shared by every NotiManager, so ids keep rising across instances; it starts at 1 but
	 * cancleAll resets it to 0.
	 */
	private static int mNotiNum = 1;

	public NotiManager(Context context) {
		this.mContext = context;
		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void setNotification(Intent intent) {
		DeviceEffectManager deviceManager = new DeviceEffectManager(mContext);
		// Effects run before the notification is built, so sound and vibration still happen when
		// no builder is configured.
		deviceManager.setDeviceEffect();

		// With a null builder, makeNotification returns null and nothing is posted.
		Notification notification = makeNotification(intent);
		if (notification == null) return;
		// The id is used before it is incremented, so it matches the request code given to this
		// notification's PendingIntent.
		mNotificationManager.notify(mNotiNum, notification);
		increaseNotiNum();
	}

	private static void increaseNotiNum() {
		mNotiNum++;
	}

	public void cancleAll() {
		mNotificationManager.cancelAll();
		cancleNotinumber();
	}

	private static void cancleNotinumber() {
		mNotiNum = 0;
	}

	private Notification makeNotification(Intent intent) {
		Class<?> cls;
		HashMap<String, String> hash = makeValues(intent);

		String msg = intent.getStringExtra("msg");
		String type = intent.getStringExtra("type");

		long when = System.currentTimeMillis();
		NotificationBuilder notiBuilder = SmartPushManager.getInstance().getNotificationBuilder();
		
		Notification notification = null;
		if (notiBuilder == null) {
            Log.i("NOTI", "notifacationBuilder is null");
        } else {
        	notiBuilder.setValues(hash);
            // When the builder's message text is non-null, it replaces the intent's msg extra both
            // as ticker text and in the content view.
            if (notiBuilder.setMessageText() == null) {
				notification = new Notification(notiBuilder.getNotiIcon(), msg,
						when);
            } else {
				notification = new Notification(notiBuilder.getNotiIcon(),
						notiBuilder.setMessageText(), when);
            }
			
			notification.contentView = new RemoteViews(mContext.getPackageName(), 
					notiBuilder.getLayout());
			
			PendingIntent contentIntentRich;
            if (type.equals("rich")) {
            	cls = SmartPushManager.getInstance().getNotificationBuilder().getRichView();
				intent.setClass(mContext, cls);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Using the counter as the request code keeps each notification's one-shot
				// PendingIntent distinct from earlier ones with equal intents.
				contentIntentRich = PendingIntent.getActivity(
						mContext, 
						mNotiNum, 
						intent,

						PendingIntent.FLAG_ONE_SHOT);
            } else {
            	cls = SmartPushManager.getInstance().getNotificationBuilder().getNormalView();
				intent.setClass(mContext, cls);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				contentIntentRich = PendingIntent.getActivity(
						mContext, 
						mNotiNum, 
						intent,

						PendingIntent.FLAG_ONE_SHOT);
            }

            notification.contentIntent = contentIntentRich;
            notification.contentView.setImageViewResource(notiBuilder.getNotiIconLayout(),
            		SmartPushManager.getInstance().getNotificationBuilder().getNotiIcon());
            
            // Without builder title text, the title view gets a fixed default string.
            if (notiBuilder.setTitleText() == null) {
	            notification.contentView.setTextViewText(notiBuilder.getTitleLayout(), "\uc54c\ub9bc");	
            } else {
            	notification.contentView.setTextViewText(notiBuilder.getTitleLayout(), notiBuilder.setTitleText());
            }
            
            if (notiBuilder.setMessageText() == null) {
            	notification.contentView.setTextViewText(notiBuilder.getMessageLayout(), msg);
            } else {
                notification.contentView.setTextViewText(notiBuilder.getMessageLayout(), notiBuilder.setMessageText());
            }
            
			// Auto-cancel removes the notification once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }
		return notification;
	}

	private HashMap<String, String> makeValues(Intent intent) {
		HashMap<String, String> hash = new HashMap<String, String>();
		Iterator<String> iter = intent.getExtras().keySet().iterator();

		while (iter.hasNext()) {
			String key = iter.next();
			// Each extra is read as a string, so a non-string extra is stored as null.
			hash.put(key, intent.getStringExtra(key));
		}
		return hash;
	}
}
