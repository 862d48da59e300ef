/*
 * Keeps a background XMPP session open for push delivery and forwards incoming chat messages to
 * client apps as broadcasts. onCreate starts one polling thread that logs in, reconnects after
 * errors or network changes, and every 1200 ticks asks registered apps for their stored unsent
 * acknowledgements. A broadcast receiver collects app keys and package names into a shared map and
 * handles the apps' database replies. Each incoming message is routed by its appkey to the
 * matching package-name action and then acknowledged to the sender's receiver JID with a result
 * code; a failed acknowledgement is stored through DataDao for later resend. Connection state
 * (mXmppCon, mXmppConnected and the error flags) is shared between the thread, the Smack listeners
 * and the receiver.
 */
package com.evladex.smartpush.pushservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.evladex.smartpush.localmodel.DataDao;
import com.evladex.smartpush.smartpushmng.SmartPushManager;
import com.evladex.smartpush.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.sasl.SASLDigestMD5Mechanism;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM이 아닌 방식으로 XMPP서버와 맺기위한 백그라운드 서비스
 */

public class PushMessageService extends Service {

	/**
	 * Sent in the "resultCode" property of an acknowledgement when the message's appkey maps to a
	 * registered app.
	 */
	private static final String XMPP_MESSAGE_SUCCESS = "200";
	/**
	 * Sent instead of the success code when the appkey has no registered app.
	 */
	private static final String XMPP_MESSAGE_FAIL = "600";
	/**
	 * Stored entries whose count is below this are resent; insertRetryData stores a retry only
	 * while the new count is at most 17, so each message gets a bounded number of attempts.
	 */
	public static final int RESEND_COUNT = 18;
	private XMPPConnection mXmppCon = null;
	private XmppConnectionManager mXmppTread = null;
	private String mId;
	private String mPassWord;
	/**
	 * Counts consecutive failed logins; reset to 0 on success, and above 15 the thread requests
	 * stopSelf.
	 */
	private int mRetryConnectCount = 0;
	private boolean mXmppConnectError = false;
	private boolean mNetworkChange = false;
	private boolean mXmppConnected;
	/**
	 * Maps app key to package name, and the package name is used as the broadcast action for that
	 * app. Stays null until the first "commandGatherApp" reply arrives.
	 */
	private ConcurrentHashMap<String, String> mGateherAppHashMap;
	private boolean mRegisterBroadcastReceiver = false;
	private BroadCastReceiverFromAppToService mBReceiver;
	private int mStartId;
	private boolean mProcess;

	/**
	 * PushMessageService생성
	 * XMPP 연결 스레드 시작 및 네트워크 브로드캐스트 리시버 연결...
	 */
	@Override
	public void onCreate() {
		Log.i("PUSH_SERVICE", "onCreate() mXmppTread=" + mXmppTread);
		mProcess = true;
		//최초는 false
		mXmppConnected = false;
		startXmpp();
		super.onCreate();
	}
	
	/**
	 * 시작 ID 저장
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mStartId = startId;
		Log.i("PUSH_SERVICE", "onStart() mStartId=" + mStartId);
	}	
	
	/**
	 * 외부(앱)와 브로드캐스트 연결...
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start asks client apps to announce themselves, and their replies fill the app map
		// through the receiver.
		sendBroadcastFromServiceToApp();
		mProcess = true;
		Log.i("PUSH_SERVICE", "onStartCommand intent=" + intent + ",flags=" + flags + ",startId=" + startId + ",mXmppTread=" + mXmppTread);
		if(mXmppTread != null) Log.i("PUSH_SERVICE", "onStartCommand mXmppTread.Alive=" + mXmppTread.isAlive());
		// START_STICKY lets the system recreate the service after it is killed, which runs
		// onCreate and startXmpp again.
		return START_STICKY;
	}
	/**
	 * 서비스 종료파트
	 */
	@Override
	public void onDestroy() {
		mProcess = false;
		if (mXmppTread != null) {
			// Clearing the flag and interrupting the one-second sleep makes the loop end promptly,
			// and run then closes the connection itself.
			mXmppTread.isThreadLive = false;
			mXmppTread.interrupt();
		}

		unregisterReceiver(mBReceiver);
		mRegisterBroadcastReceiver = false;
		
		Log.i("PUSH_SERVICE", "onDestroy()");
		super.onDestroy();
	}

	/**
	 * 네트워크 브로드캐스트 핸들링
	 */
	public class BroadCastReceiverFromAppToService extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			SmartPushManager smartPushManager = SmartPushManager.getInstance(); 
			String pushType = smartPushManager.getLibraryPushType(context);
			
			// A connectivity change is acted on only when the push service is enabled and the
			// library push type is "hydro" or "mix".
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
					&& smartPushManager.getPushServiceEnable(context) && (pushType.equals("hydro") || pushType.equals("mix"))) {
				mNetworkChange = true;
				// 네트워크 재접속시에는 15초 후 로그인 시도
				synchronized (PushMessageService.this) {
					if (mXmppTread != null) {
						mXmppTread.setSkipIndex(15);
						mXmppTread.setSleepIndex(0);
					}
				}
			} else if (intent.getAction().equals("com.smartpush.BROADCAST_FROM_APP")) {
				Log.i("PUSH_SERVICE", "receive GATHER_BROADCAST_RETUEN from app to service");
				String commandType = intent.getStringExtra("broadcastCommandType");
				// Apps answer the gather request with their app key and package name, which are
				// stored for message routing.
				if (commandType.equals("commandGatherApp")) {
					setAppDataToHashMap(intent.getStringExtra("dataAppKey"), intent.getStringExtra("dataPackageName"));
				} else if (commandType.equals("commandDBSelectResponse")) {
					Log.i("PUSH_SERVICE", "receive SELECT_BROADCAST_RETURN from app to service");
					@SuppressWarnings("unchecked")
					List<DataDao.DataTo> dataTo = (List<DataDao.DataTo>) intent.getSerializableExtra("dataDBSelectResult");
					receiveResendFailXmppDataFromApps(dataTo);
				}
			}
		}
	}

	/**
	 * 바인드 - 서비스 연결과 해제 파트
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 1초 단위로 슬립하면서, 연결이 없으면 지정된 횟수의 슬립 후 다시 로그인 합니다.
	 */
	class XmppConnectionManager extends Thread {

		public boolean isThreadLive = true;
		private int mXmppManagerSleepIndex;
		private int mXmppManagerSkipIndex;
		private int mXmppsendReceivedSleepIndex;
		private int mXmppsendReceivedSkipIndex;

		public void setSleepIndex(int sleepIndex) {
			mXmppManagerSleepIndex = sleepIndex;
		}

		public void setSkipIndex(int skipIndex) {
			mXmppManagerSkipIndex = skipIndex;
		}

		@Override
		public void run() {
			// Starting both indexes equal makes the first pass attempt a login at once, and the
			// resend pass likewise runs on the first tick.
			mXmppManagerSleepIndex = mXmppManagerSkipIndex = 100;
			mXmppsendReceivedSleepIndex = mXmppsendReceivedSkipIndex = 1200;
			Log.i("PUSH_SERVICE", "PushMessageService/XmppConnectionManager run().... ");
			// Captured once at thread start and used only to tag log lines.
			int threadNum = mRetryConnectCount;
			while (isThreadLive) {
				if (mXmppManagerSleepIndex >= mXmppManagerSkipIndex) {
					if (mXmppCon == null) {
						// stopSelf is only a request; the loop still attempts this login and keeps
						// running until onDestroy clears isThreadLive.
						if (mRetryConnectCount > 15) {
							Log.d("PUSH_SERVICE", "mRetryConnectCount 15 stopSelf");
							stopSelf();
						}

						Log.i("PUSH_SERVICE", "PushMessageService/XmppConnectionManager loginXmpp try.... ");

						if (!loginXmpp(threadNum)) {
							// After a failed login the next attempt is scheduled 60 ticks (about
							// 60 seconds) later.
							mXmppManagerSkipIndex = 60;
							mXmppManagerSleepIndex = 0;
							mRetryConnectCount++;
							// continue skips this tick's sleep, but the next pass finds 0 < 60 and
							// goes straight to the sleep.
							continue;
						} else {
							mRetryConnectCount = 0;
						}
					} else if (mXmppConnectError || mNetworkChange) {
						closeXmpp();
						mXmppManagerSkipIndex = 10;
					} else {
						// A healthy connection is rechecked every 300 ticks, roughly five minutes.
						mXmppManagerSkipIndex = 300;
					}
					mXmppManagerSleepIndex = 0;
				}
				// Every 1200 ticks (about 20 minutes) apps are asked for stored unsent
				// acknowledgements, but only while logged in; the counter resets either way.
				if (mXmppsendReceivedSleepIndex >= mXmppsendReceivedSkipIndex) {
					if (mXmppConnected) sendBroadCastGetResendFailXmppDataFromApps();	
					
					mXmppsendReceivedSleepIndex = 0;
				}

				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					Log.e("PUSH_SERVICE", "XmppConnectionManager InterruptedException=" + e.getMessage());
				}

				// Each tick is one second of sleep, so the indexes count elapsed seconds since
				// their last reset.
				mXmppManagerSleepIndex++;
				mXmppsendReceivedSleepIndex++;
			}
			// Runs once the loop exits so the session does not outlive the thread.
			closeXmpp();
			
			Log.i("PUSH_SERVICE", "XmppConnectionManager Thread End" + " threadNum=" + threadNum + ",isThreadLive=" + isThreadLive + ",mProcess=" + mProcess);		
		}
	}

	/**
	 * XMPP서버와 맺어진 ConnectionListener인스턴스
	 * 에러 혹은 접속 종료시 재시작을 위한 inner 리스너...
	 */
	private ConnectionListener mXmppConnectionListener = new ConnectionListener() {
		@Override
		public void reconnectionSuccessful() {
			Log.i("PUSH_SERVICE", "ConnectionListener/reconnectionSuccessful");
		}

		@Override
		public void reconnectionFailed(Exception e) {
			Log.i("PUSH_SERVICE", "ConnectionListener/reconnectionFailed " + e);
		}

		@Override
		public void reconnectingIn(int seconds) {
			Log.i("PUSH_SERVICE", "ConnectionListener/reconnectingIn " + seconds);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			Log.d("PUSH_SERVICE", "ConnectionListener/connectionClosedOnError mProcess=" + mProcess + ", msg=" + e);
			
			// Clears state and schedules a fresh login 15 ticks later, since closeXmpp nulls
			// mXmppCon and the loop then takes the login branch.
			setXmppConnected(false);
			if(mXmppTread != null) {
				mXmppTread.setSkipIndex(15);
				mXmppTread.setSleepIndex(0);
			}
			closeXmpp();
		}

		@Override
		public void connectionClosed() {
			Log.d("PUSH_SERVICE", "ConnectionListener/connectionClosed mProcess=" + mProcess);
			
			setXmppConnected(false);
			if(mXmppTread != null) {
				mXmppTread.setSkipIndex(15);
				mXmppTread.setSleepIndex(0);
			}
			closeXmpp();
		}
	};
	/**
	 * 소켓연결 종료 및 해제
	 */
	private class XmppCloser implements Runnable {
		XMPPConnection _xmppCon;

		public void setXmppCon(XMPPConnection con) {
			_xmppCon = con;
		}

		@Override
		public void run() {
			Log.i("PUSH_SERVICE", "closeXmpp " + _xmppCon);

			try {
				// Only a live connection is sent an unavailable presence on disconnect; a null or
				// already closed one is left alone.
				if (_xmppCon != null && _xmppCon.isConnected()) {
					Presence presence = new Presence(Presence.Type.unavailable);
					_xmppCon.disconnect(presence);
				}
			} catch (Exception e) {
				Log.e("PUSH_SERVICE", "[" + _xmppCon + "]closeXmpp Exception=" + e.getMessage());
			} finally {
				Log.e("PUSH_SERVICE", "[" + _xmppCon + "]closeXmpp finally");
			}
		}
	}

	/**
	 * 서비스 연결 활성화를 체크...
	 */
	private void setXmppConnected(boolean val) {
		mXmppConnected = val;
	}
	/**
	 * XMPP 서버 연결시작...
	 */
	private void startXmpp() {
		// The lock keeps the service down to one polling thread even if startXmpp runs again.
		synchronized (this) {
			if (mXmppTread == null) {
				mXmppTread = new XmppConnectionManager();
				mXmppTread.setName("DirectMsg_XmppManager_" + mRetryConnectCount);
				mXmppTread.isThreadLive = true;
				mXmppTread.start();
				
				//중복서비스 등록 방지
				checkService();
				
				Log.i("PUSH_SERVICE", "startXmpp ThreadNum=" + mRetryConnectCount);
			}
		}
		if(!mRegisterBroadcastReceiver) {
			// 네트워크 변화 연결을 위한 리시버
			IntentFilter intentFilter = new IntentFilter("com.smartpush.BROADCAST_FROM_APP");
			intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			mBReceiver = new BroadCastReceiverFromAppToService();
			// Only senders holding ServiceStarter.BROADCAST_PERMISSION can reach this receiver;
			// the flag prevents a second registration.
			registerReceiver(mBReceiver, intentFilter, ServiceStarter.BROADCAST_PERMISSION, null);
			mRegisterBroadcastReceiver = true;			
		}
	}

	/**
	 * 소켓연결 종료
	 */
	private void closeXmpp() {
		XmppCloser closeThread = new XmppCloser();
		// The closer must take the reference before mXmppCon is cleared below, or it would receive
		// null and disconnect nothing.
		closeThread.setXmppCon(mXmppCon);

		// The disconnect runs on its own thread, so the caller, including the polling thread and
		// the Smack listener callbacks, does not wait on it.
		new Thread(closeThread).start();

		mXmppCon = null;

		setXmppConnected(false);
	}

	/**
	 * 소켓연결
	 */
	private boolean loginXmpp(int threadnum) {
		// Sets Smack's global keep-alive interval to 20000 milliseconds before the connection is
		// built.
		SmackConfiguration.setKeepAliveInterval(20000);
		Log.i("PUSH_SERVICE", "loginXmpp threadnum=" + threadnum);

		ConnectionConfiguration connConfig = null;
		try {
			Log.i("PUSH_SERVICE", "loginXmpp host=" + Utils.getXmppServerHost(getApplicationContext()) + ",port=" + Utils.getXmppServerPort(getApplicationContext()) + ",domain="
					+ Utils.getXmppServerDomain(getApplicationContext()));

			// The stored port is a string, so a value that is not a number makes Integer.valueOf
			// throw and the login fails without connecting.
			connConfig = new ConnectionConfiguration(Utils.getXmppServerHost(getApplicationContext()), Integer.valueOf(Utils.getXmppServerPort(getApplicationContext())),
					Utils.getXmppServerDomain(getApplicationContext()));
		} catch (NumberFormatException e) {
			Log.e("PUSH_SERVICE", "loginXmpp/connConfig ex=" + e.toString());
			return false;
		}
		// use SASL
		connConfig.setSASLAuthenticationEnabled(true);
		connConfig.setSelfSignedCertificateEnabled(true);

		// do not load roster at login.
		connConfig.setRosterLoadedAtLogin(false);

		connConfig.setReconnectionAllowed(true);

		connConfig.setSendPresence(true);

		SASLAuthentication.registerSASLMechanism("DIGEST-MD5", SASLDigestMD5Mechanism.class);
		SASLAuthentication.supportSASLMechanism("DIGEST-MD5", 0);
		SASLAuthentication.supportSASLMechanism("PLAIN", 0);
		XMPPConnection con = new XMPPConnection(connConfig);

		try {
			con.connect();
		} catch (XMPPException ex) {
			if (ex.getXMPPError() != null) Log.e("PUSH_SERVICE", "loginXmpp error_code=" + ex.getXMPPError().getCode());

			Log.e("PUSH_SERVICE", "loginXmpp ex=" + ex.toString());
			mXmppCon = null;
			return false;
		}

		try {
			con.addConnectionListener(mXmppConnectionListener);

			// The user id is the device MAC address with colons removed. The password is derived
			// before the id is lowercased, so it depends on the original letter case.
			mId = Utils.getCurrentMacAddress(PushMessageService.this).replace(":", "");
			mPassWord = Utils.encryptChatRule(mId);
			mId = mId.toLowerCase();
			
			con.login(mId, mPassWord);
			setXmppConnected(true);
			Log.i("PUSH_SERVICE", "loginXmpp user=" + mId + ",threadnum=" + threadnum);

			Presence presence = new Presence(Presence.Type.available);
			con.sendPacket(presence);

			// Registers the chat listener only after login and presence succeed, then clears the
			// error and network-change flags so the loop treats this as a healthy connection.
			setXmppConnection(con);
			mXmppConnectError = false;
			mNetworkChange = false;
		} catch (XMPPException ex) {
			if ((ex != null) && (ex.getXMPPError() != null)) {
				Log.e("PUSH_SERVICE", "loginXmpp error_code=" + ex.getXMPPError().getCode());
			}

			Log.e("PUSH_SERVICE", "loginXmpp ex=" + ex.toString() + ",id=" + mId);
			// 로그인 실패시 연결된 소켓도 끊는다.
			con.disconnect();
			mXmppCon = null;
			return false;
		} catch (IllegalStateException e) {
			Log.e("PUSH_SERVICE", "loginXmpp ex=" + e.toString() + ",id=" + mId);
			con.disconnect();
			mXmppCon = null;
			return false;
		}

		return true;
	}

	/**
	 * 소켓 서버와 xmpp서버와 맺기위한 message Listener
	 */
	private PacketListener mXmppHeadLineListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			JSONObject jo = null;
			Log.i("PUSH_SERVICE", "message=" + message.getBody());
			try {
				// If the body is not JSON, jo stays null and the later get calls throw
				// NullPointerException, which the catches below log.
				jo = new JSONObject(message.getBody());
			} catch (JSONException e) {
				Log.e("PUSH_SERVICE", "mXmppHeadLineListener error");
				e.printStackTrace();
			}
			
			try {
				// The appkey selects the target app's package name as the action; an unknown key
				// or a map not yet created raises NullPointerException, which is caught and no
				// broadcast is sent.
				handleMessage(jo, mGateherAppHashMap.get(jo.get("appkey")).toString());
			} catch (JSONException e) {
				Log.e("PUSH_SERVICE", "mXmppHeadLineListener error");
				e.printStackTrace();
			} catch (NullPointerException npe) {
				Log.e("PUSH_SERVICE", "mXmppHeadLineListener error/appkey is null");			
			}
			
			
			try {
				// Acknowledges to the JID in the packet's "receiver" property: code 200 when the
				// app is registered and the property exists, otherwise 600.
				if ((mGateherAppHashMap.get(jo.get("appkey")) != null) && (packet.getProperty("receiver") != null)) {
					sendReceived(packet.getProperty("receiver").toString(), message.getBody(), XMPP_MESSAGE_SUCCESS);
				} else {
					// If the "receiver" property is absent, toString throws here, the catch below
					// logs it, and no acknowledgement is sent.
					sendReceived(packet.getProperty("receiver").toString(), message.getBody(), XMPP_MESSAGE_FAIL);		
				}
				
			} catch (JSONException e) {
				Log.e("PUSH_SERVICE", "mXmppHeadLineListener error");
				e.printStackTrace();
			} catch (NullPointerException npe) {
				Log.e("PUSH_SERVICE", "mXmppHeadLineListener error");
			}
		}
	};

	/**
	 * 받은 메시지를 브로드캐스트 형태로 앱에 전달
	 */
	public void handleMessage(JSONObject jo, String action) {
		Intent intent = new Intent();
		Iterator<String> resultValue = jo.keys();
		String element = "";
		while (resultValue.hasNext()) {
			element = resultValue.next();
			try {
				intent.putExtra(element, jo.getString(element));
			} catch (JSONException e) {
				Log.e("PUSH_SERVICE_BASKET", e.getMessage());
			}
		}

		Log.i("PUSH_SERVICE_BASKET", "action=" + action + "/xmppMessage broadcast send!!");

		intent.setAction(action);
		intent.putExtra("broadcastCommandType", "commandXmppMessage");
		// Unlike sendBroadcastFromServiceToApp, this broadcast reaches only receivers holding
		// ServiceStarter.BROADCAST_PERMISSION.
		sendBroadcast(intent, ServiceStarter.BROADCAST_PERMISSION);
	}

	/**
	 * 연결 저장 및 chat 메시지 패킷리스너 등록
	 */
	public void setXmppConnection(XMPPConnection con) {

		mXmppCon = con;
		if (mXmppCon != null) {
			// Only chat-type messages reach mXmppHeadLineListener.
			PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
			mXmppCon.addPacketListener(mXmppHeadLineListener, filter);
		}
	}

	/**
	 * 브로드 캐스트 연결로 바인드 여부를 체크...
	 * 
	 */
	private void sendBroadcastFromServiceToApp() {
		Intent intent = new Intent();
		intent.setAction("com.smartpush.BROADCAST_FROM_SERVICE");
		intent.putExtra("broadcastCommandType", "commandGatherApp");
		// Apps reply with "commandGatherApp" broadcasts, which the receiver stores in
		// mGateherAppHashMap.
		sendBroadcast(intent);
		Log.i("PUSH_SERVICE", "gather app info broadcast send from service");
	}
	
	/**
	 * DB관련 주고받기위한 브로드 캐스트형태...
	 */
	private void sendBroadCastGetResendFailXmppDataFromApps() {
		if (mGateherAppHashMap != null) {
			Set<String> keySet = mGateherAppHashMap.keySet();
			Intent intent;
			for (String key : keySet) {
				intent = new Intent();
				if ((mGateherAppHashMap.get(key) != null) && (!(mGateherAppHashMap.get(key)).equals(""))) {
					// Each app's package name is the action, so every registered app gets its own
					// request; apps reply with "commandDBSelectResponse".
					intent.setAction(mGateherAppHashMap.get(key));
					intent.putExtra("broadcastCommandType", "commandDBSelectRequest");
					sendBroadcast(intent);
					Log.i("PUSH_SERVICE", "retry xmpp response message/action=" + mGateherAppHashMap.get(key));
				} else {
					Log.e("PUSH_SERVICE", "action is null!!");
				}
			}
		}
	}


	/**
	 * 소켓서버에서 보내진 MessageFromServer의 result를 체크...
	 * 전송 실패시 DB에 저장
	 * @throws JSONException
	 */
	private void sendReceived(String toJID, String msgBody, String resultCode) throws JSONException {
		try {
			// Any failure to send, including mXmppCon being null after a close, falls to the catch
			// and queues the acknowledgement.
			Message message = new Message(toJID, Message.Type.chat);
			message.setBody(msgBody);
			message.setProperty("resultCode", resultCode);
			mXmppCon.sendPacket(message);
		} catch (Exception e) {
			// Non-empty bodies are stored with count "0", so they get the full number of resend
			// attempts.
			if ((msgBody != null) && (!msgBody.equals(""))) {
				DataDao insertDataDao = new DataDao(getApplicationContext());
				DataDao.DataTo dataTo = new DataDao.DataTo();
				dataTo.setCount("0");
				dataTo.setMessage(msgBody);
				dataTo.setToId(toJID);
				insertDataDao.insert(dataTo);
			}
		}
	}

	/**
	 * 패키지이름관련 컬렉션으로
	 */
	private void setAppDataToHashMap(String key, String packageName) {
		if (mGateherAppHashMap == null) {
			mGateherAppHashMap = new ConcurrentHashMap<String, String>();
		}

		// The first package name stored for a key is kept, and later replies with the same key are
		// only logged.
		if (!mGateherAppHashMap.containsKey(key)) {
			mGateherAppHashMap.put(key, packageName);
			Log.i("PUSH_SERVICE", "insert hashMap packageName =" + packageName);
		} else {
			Log.i("PUSH_SERVICE", "already insert hashMap packageName =" + packageName);
		}

		Log.i("PUSH_SERVICE", "hashMapSize=" + mGateherAppHashMap.size());
	}

	/**
	 * 전송시 컬렉션의 이관...
	 */
	synchronized private void receiveResendFailXmppDataFromApps(List<DataDao.DataTo> dataTos) {

		if ((dataTos != null) && (dataTos.size() > 0)) {
			int listSize = dataTos.size();
			DataDao.DataTo dataTo;

			Log.i("PUSH_SERVICE", "resend data size to xmpp server=" + listSize);
			for (int i = 0; i < listSize; i++) {
				dataTo = dataTos.get(i);
				// Entries whose count has reached RESEND_COUNT are skipped, and nothing is sent
				// while disconnected.
				if ((Integer.valueOf(dataTo.getCount())) < RESEND_COUNT) {

					if (mXmppConnected) {
						try {
							Message message = new Message(dataTo.getToId(), Message.Type.chat);
							message.setBody(dataTo.getMessage());
							mXmppCon.sendPacket(message);
						} catch (Exception e) {
							// A failed resend is stored again with its count increased by one.
							int count = Integer.valueOf(dataTo.getCount()) + 1;
							insertRetryData(count, dataTo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 전송에 실패한 컬렉션
	 */
	private void insertRetryData(int count, DataDao.DataTo dataTo) {
		// Stores only counts up to 17: a stored "16" that fails becomes 17 and is kept (18 <= 18),
		// while a "17" that fails becomes 18 and is dropped.
		if (count + 1 <= RESEND_COUNT) {
			dataTo.setCount(String.valueOf(count));
			DataDao insertDataDao = new DataDao(getApplicationContext());
			insertDataDao.insert(dataTo);
		}
	}
	
	/**
	 * 중복서비스 체크
	 */
	private void checkService(){
		
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
		int num = 0;
		for (ActivityManager.RunningServiceInfo r:rs) {
			// The service's own running instance is counted too, so a count of two or more means
			// another instance of this class is running.
			if("com.evladex.smartpush.pushservice.PushMessageService".equals(r.service.getClassName())){
				num++;
				Log.i("SERVICE_STARTER", "service already running.");
			}
		}
		if(num >= 2){
			stopSelf();
		}
	}
}
