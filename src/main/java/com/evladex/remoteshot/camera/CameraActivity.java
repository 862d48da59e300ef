/*
 * Runs the camera screen, where this device shoots photos and video itself or pairs over
 * Bluetooth, either as a camera driven by the peer or by opening the remote controller screen.
 * Button clicks and incoming Bluetooth commands both become Feature objects whose
 * selectCameraFeature call applies the change to the CameraView and CameraHolderCallback pair.
 * mBluetoothHandler takes state changes and commands from BluetoothChatService. mActionHandler
 * takes progress and error messages from the camera callback, features and dialogs, and relays
 * some of them back to the peer. Connection setup runs from the mode dialog's messages through
 * setViewMode, bluetoothInit and bluetoothServiceSetup, with onActivityResult resuming it after
 * system Bluetooth prompts and cameraMode choosing each branch.
 */
package com.evladex.remoteshot.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.SettingActivity;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.preference.RemotePreference;
import com.evladex.remoteshot.remotecontrol.DeviceListAdapter;
import com.evladex.remoteshot.remotecontrol.DeviceListEntity;
import com.evladex.remoteshot.remotecontrol.RemoteControllActivity;
import com.evladex.remoteshot.remotecontrol.VerticalScrollBar;
import com.evladex.remoteshot.remotecontrol.feature.Feature;
import com.evladex.remoteshot.remotecontrol.feature.FeatureBurst;
import com.evladex.remoteshot.remotecontrol.feature.FeatureCapture;
import com.evladex.remoteshot.remotecontrol.feature.FeatureDirection;
import com.evladex.remoteshot.remotecontrol.feature.FeatureFlash;
import com.evladex.remoteshot.remotecontrol.feature.FeatureMode;
import com.evladex.remoteshot.remotecontrol.feature.FeatureTimer;
import com.evladex.remoteshot.remotecontrol.feature.FeatureZoomScroll;
import com.evladex.remoteshot.util.FileUtil;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.util.RemoteConnectUtil;
import com.evladex.remoteshot.value.ConstValues;

import java.io.DataOutputStream;
import java.io.File;

/**
 * 카메라와 관련된 부분을 컨트롤 하는 Activity
 */
public class CameraActivity extends Activity {

	private static final String TAG = "CameraActivity";

	/** 블루투스 Adaptor */
	private BluetoothAdapter mBTAdapter = null;

	/** 블루투스 서비스 */
	private BluetoothChatService mBluetoothService = null;

	/** CameraView */
	private CameraView mCameraView;

	/** 카메라 사용 부분 */
	private CameraHolderCallback mCameraHolderCallBack;

	/** 부모 RelativeLayout */
	private RelativeLayout mParentView;

	/** 블루투스 연결 처리 버튼 */
	private ImageButton btn_bluetooth;

	/** 타이머 설정 처리 버튼 */
	private ImageButton btn_Timer;

	/** 플레쉬 설정 처리 버튼 */
	private ImageButton btn_Flash;

	/** 연사 설정 처리 버튼 */
	private ImageButton btn_Burst;

	/** 전면 후면 설정 버튼 */
	private ImageButton btn_direction;

	/** 설정 버튼 */
	private ImageButton btn_setting;

	/** 셧터 버튼 */
	private ImageButton btn_shutter;

	/** 사진 모드 버튼 */
	private ImageButton btn_picturemode;

	/** 동영상 모드 버튼 */
	private ImageButton btn_movmode;

	/** 카메라 설정 부분의 RelativeLayout */
	private RelativeLayout mFeatureSettingView;

	/** Zoom 스크롤 바 */
	private VerticalScrollBar mVerticalScrollBar;

	/** 갤러리 버튼 */
	private ImageButton btn_gallery;

	/** 카운트다운용 ImageView */
	private ImageView iv_countdown;

	/** 포커스 표시용 ImageView */
	private ImageView iv_focus;

	/** 녹화중 표시 부분 */
	private TextView tv_recording_timer;

	/** 모드 표시 부분 */
	private TextView tv_mode;

	/** 모드셋팅 부분 */
	private RelativeLayout rl_control_mode;

	/** 처음 메뉴 가이드 */
	private ImageView iv_guide;

	byte[] data;

	DataOutputStream dos;

	/** BluetoothChatService로 부터의 데이터를 다루는 Handler */
	private Handler mBluetoothHandler = new Handler() {
		// Dispatches on msg.what for messages posted by BluetoothChatService; msg.arg1 carries the
		// connection state, the command code or a byte length depending on the message type.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 블루투스 연결 상태
			case ConstValues.BluetoothChatService.MESSAGE_STATE_CHANGE:
				LogWrite.d(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE: "
						+ msg.arg1);
				// Only STATE_NONE changes the screen; the other states are just logged, so the
				// controls keep whatever state they had until the link drops.
				switch (msg.arg1) {
				case ConstValues.BluetoothChatService.STATE_CONNECTED:
					LogWrite.d(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_CONNECTED");
					break;
				case ConstValues.BluetoothChatService.STATE_CONNECTING:
					LogWrite.d(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_CONNECTING");
					break;
				case ConstValues.BluetoothChatService.STATE_LISTEN:
					LogWrite.d(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_LISTEN");
					break;
				case ConstValues.BluetoothChatService.STATE_NONE:
					LogWrite.d(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_NONE");
					// 연결이 끝나면(리모컨 화면 종료 등) 카메라 화면을 다시 사용할 수 있게 한다.
					allButtonEnable();
					setButtonForCameraMode();
					break;
				}
				break;
			// 서버측으로 부터의 데이터 수신
			case ConstValues.BluetoothChatService.MESSAGE_READ:
				LogWrite.d(TAG, "BluetoothHandler:MESSAGE_READ Length="
						+ msg.arg1);

				// Incoming commands are acted on only while the service reports STATE_CONNECTED;
				// data arriving in any other state is dropped.
				if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
					// Stays null for ARG_SELECT_MODE and for any code not listed, so those
					// commands are logged at most and nothing is applied to the camera.
					Feature mFeature = null;
					try {
						// 아규먼트 데이터는 CameraManager가 가진 Command를 지정
						switch (msg.arg1) {
						case ConstValues.ARG_SHOOT:
							LogWrite.d(TAG, "BluetoothHandler:ARG_SHOOT");
							mFeature = new FeatureCapture(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							break;
						case ConstValues.ARG_TIMER:
							LogWrite.d(TAG, "BluetoothHandler:ARG_TIMER");
							mFeature = new FeatureTimer(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							// Of all the commands, only timer, burst and flash also hand the
							// command code, its value and the three feature buttons to
							// CameraActUtil.setFeature.
							CameraActUtil.setFeature(msg.arg1, msg.arg2, btn_Timer,
									btn_Burst, btn_Flash);
							break;
						case ConstValues.ARG_BURST:
							LogWrite.d(TAG, "BluetoothHandler:ARG_BURST");
							mFeature = new FeatureBurst(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							CameraActUtil.setFeature(msg.arg1, msg.arg2, btn_Timer,
									btn_Burst, btn_Flash);
							break;
						case ConstValues.ARG_FLASH:
							LogWrite.d(TAG, "BluetoothHandler:ARG_FLASH");
							mFeature = new FeatureFlash(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							CameraActUtil.setFeature(msg.arg1, msg.arg2, btn_Timer,
									btn_Burst, btn_Flash);
							break;
						case ConstValues.ARG_DIREC:
							LogWrite.d(TAG, "BluetoothHandler:ARG_DIREC");
							mFeature = new FeatureDirection(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							break;
						case ConstValues.ARG_CMODE:
							LogWrite.d(TAG, "BluetoothHandler:ARG_CMODE");
							mFeature = new FeatureMode(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							// Both mode commands build the same FeatureMode; the local picture and
							// movie buttons are switched here to match, true for picture mode and
							// false for movie mode.
							setCameraMode(true);
							break;
						case ConstValues.ARG_MMODE:
							LogWrite.d(TAG, "BluetoothHandler:ARG_MMODE");
							mFeature = new FeatureMode(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							setCameraMode(false);
							break;
						case ConstValues.ARG_SELECT_MODE:
							LogWrite.d(TAG, "BluetoothHandler:ARG_SELECT_MODE");
							break;
						case ConstValues.ARG_SCROLL:
							LogWrite.d(TAG, "BluetoothHandler:ARG_SCROLL");
							mFeature = new FeatureZoomScroll(mActionHandler,
									CameraActivity.this,
									mBluetoothService);
							// The local zoom bar is moved to the received position before the zoom
							// is applied, so a later local scroll starts from the remote's value.
							mVerticalScrollBar.setScrollPosition(msg.arg2);
							break;
						}

						// msg.arg2 is the command's value, such as the zoom position or the mode,
						// and is passed unchanged to the feature.
						if (mFeature != null) {
							// 위에서 생성한 오브젝트를 초기화
							mFeature.selectCameraFeature(mCameraView,
									mCameraHolderCallBack, msg.arg2);
						}
					} catch (Exception e) {
						// Any exception from building or applying a feature is only logged, so one
						// bad command doesn't stop the handler from taking later messages.
						LogWrite.e(TAG, "BluetoothHandler:MESSAGE_READ Exception " + e.getMessage());
					}
				}
				break;
			// 서버측으로 부터의 데이터 전송
			case ConstValues.BluetoothChatService.MESSAGE_WRITE:
				LogWrite.d(TAG, "BluetoothHandler:MESSAGE_WRITE Length="
						+ msg.arg1);
				break;
			// 연결모드
			case ConstValues.BluetoothChatService.MESSAGE_DEVICE_NAME:
				// Posted once a connection is made; it closes the waiting or connecting dialog,
				// hands the service to the CameraView and then branches on cameraMode.
				String deviceName = msg.getData().getString(
						"device_name");
				LogWrite.e(TAG, "BluetoothHandler:MESSAGE_DEVICE_NAME deviceName="
						+ deviceName);
				// Dialog닫기
				dismissDialog(mAlertDialog);
				// Bluetooth Chat Service를 변경할수 있도록 설정한다(STOP이 호출되었을때).
				mCameraView.setBluetoothServer(mBluetoothService);

				// 방향을 송신 한다. (카메라 쪽만: 리모컨이 보내는 DIREC는 카메라 전환 명령이 된다)
				byte[] dataByte = RemoteConnectUtil
						.intToByteArray(mCameraHolderCallBack
								.getCurrentCameraDirection());
				// The current camera direction is turned into a byte array by intToByteArray and
				// framed with command code 5 by createCommandByte.
				byte[] sendData = CameraActUtil.createCommandByte(
						5, dataByte);
				if (cameraMode == ConstValues.MODE_CAMERA) {
					mBluetoothService.write(sendData);
				}

				// MODE_CAMERA keeps this device as the camera, with local controls locked while the
				// remote drives it; the other mode opens the remote controller screen instead.
				if (cameraMode == ConstValues.MODE_CAMERA) {
					// 버튼 전체 비활성화
					allButtonDisable();
					setButtonForBluetoothMode();
				} else {
					startActivity(new Intent(CameraActivity.this,
							RemoteControllActivity.class));
				}
				break;
			// 연결 OFF
			case ConstValues.BluetoothChatService.MESSAGE_TOAST:
				// Posted when the link is lost: the local controls come back and a disconnected
				// dialog replaces the one held in mAlertDialog.
				LogWrite.e(
						TAG,
						"BluetoothHandler:MESSAGE_TOAST msg="
								+ msg.getData().getString(
										"toast"));
				allButtonEnable();
				setButtonForCameraMode();
				mAlertDialog = RemoteConnectUtil.createDisconnectedDialog(CameraActivity.this);
				mAlertDialog.show();
				break;
			}
		}
	};

	/** 일반적인 핸들러 */
	private Handler mActionHandler = new Handler() {
		// Dispatches on msg.what for messages from the mode dialog, the camera callback and the
		// features; several cases also report to the peer, but only while the service is
		// connected.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 연결이 성공되었을때의 핸들
			case ConstValues.WHAT_CONNECT_SUCCESS:
				dismissDialog(mAlertDialog);
				break;
			case ConstValues.WHAT_SET_CAMERA:
				// The mode dialog's two choices both go through setViewMode; MODE_CAMERA waits for
				// a peer and MODE_PREVIEW searches for one.
				setViewMode(ConstValues.MODE_CAMERA);
				break;
			case ConstValues.WHAT_SET_REMOCON:
				setViewMode(ConstValues.MODE_PREVIEW);
				break;
			// 카메라로 부터의 카메라 설정의 컨트롤 요구
			case ConstValues.WHAT_HIDE_FEATUREVIEW:
				// msg.obj must be a Feature, since it is cast and used without a check; arg1 and
				// arg2 feed both the button update and the feature's value.
				mFeatureSettingView.setVisibility(View.GONE);
				CameraActUtil.setFeature(msg.arg1, msg.arg2, btn_Timer,
						btn_Burst, btn_Flash);

				Feature mFeature = (Feature) msg.obj;

				// 위에서 생성한 오브젝트를 초기화
				mFeature.selectCameraFeature(mCameraView,
						mCameraHolderCallBack, msg.arg2);
				break;
			// 타이머 틱 ON
			case ConstValues.WHAT_TIMER_TICK:
				// msg.arg1 is in milliseconds and is cut down to whole seconds. Example: arg1=3000
				// gives n=3, then n-- gives index 2 of drawable_countdown; arg1=800 gives n=0 and
				// hides the image; a negative arg1 such as -2000 is clamped to index 0.
				int n = msg.arg1 / 1000;
				Log.d("INFO", "WHAT_TIMER_TICK arg1=" + msg.arg1);
				if (n == 0) {
					iv_countdown.setVisibility(View.GONE);
					iv_countdown.setImageDrawable(null);
				} else {
					if (n > 0)
						n--;
					else
						n = 0;
					// The TypedArray is recycled right after the drawable is taken, as the
					// resources API requires, so one is obtained for each tick.
					TypedArray countdownImages = getResources()
							.obtainTypedArray(R.array.drawable_countdown);
					iv_countdown.setImageDrawable(countdownImages.getDrawable(n));
					countdownImages.recycle();
					iv_countdown.setVisibility(View.VISIBLE);
				}
				break;
			// 셧터 아이콘을 카메라로 변경
			case ConstValues.WHAT_CHANGE_CAMERA_MODE:
				btn_shutter.setImageResource(R.drawable.a_icon_shutter_camera);
				break;
			// 레코딩 에러
			case ConstValues.WHAT_CAMERA_PREPARE_ERROR:
				Toast.makeText(CameraActivity.this,R.string.recording_error, Toast.LENGTH_SHORT).show();
				// Both recording errors send command code 13 and differ only in the value, 0 here
				// and 3 for a full SD card.
				if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
					byte[] dataByte = RemoteConnectUtil.intToByteArray(0);
					byte[] sendData = CameraActUtil
							.createCommandByte(
									13,
									dataByte);
					mBluetoothService.write(sendData);
				}
				break;
			// SD카드 용량 부족
			case ConstValues.WHAT_CAMERA_RECORD_ERROR_SDCARD_FULL:
				Toast.makeText(CameraActivity.this,
						R.string.record_error_sdcard_full, Toast.LENGTH_SHORT)
						.show();
				if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
					byte[] dataByte = RemoteConnectUtil.intToByteArray(3);
					byte[] sendData = CameraActUtil
							.createCommandByte(
									13,
									dataByte);
					mBluetoothService.write(sendData);
				}
				break;
			// 레코딩 시간 TICK
			case ConstValues.WHAT_RECORDING_TIMER:
				// TextView로 레코딩 시간을 표시
				tv_recording_timer.setVisibility(View.VISIBLE);
				// msg.arg1 is the elapsed time in seconds, formatted for display by
				// secondToTimeString.
				tv_recording_timer.setText(CameraActUtil
						.secondToTimeString(msg.arg1));
				break;
			// 레코딩 시간을 표시한 TextView 사라져야함
			case ConstValues.WHAT_RECORDING_FINISH:
				tv_recording_timer.setVisibility(View.GONE);
				tv_recording_timer.setText("");
				break;
			case ConstValues.WHAT_CAMERA_RECORDING:
				// arg1 is 1 when recording starts and 0 when it stops. The local buttons are
				// touched only when no peer is connected, since a connected session already keeps
				// them disabled; the shutter is left enabled while the stop icon is shown.
				switch (msg.arg1) {
				case 1:
					btn_shutter
							.setImageResource(R.drawable.a_icon_shutter_moviestop);
					// 버튼 전부 비활성화
					if (mBluetoothService.getState() != ConstValues.BluetoothChatService.STATE_CONNECTED) {
						allButtonDisableWithoutShutter();
					}
					break;
				case 0:
					btn_shutter
							.setImageResource(R.drawable.a_icon_shutter_movie);
					// 버튼 전부 활성화
					if (mBluetoothService.getState() != ConstValues.BluetoothChatService.STATE_CONNECTED) {
						allButtonEnable();
					}
					break;
				}
				break;
			// 연사타이머 처리
			case ConstValues.WHAT_BURSTSHOT_COUNT:
				// -1 hides the countdown; any other count n shows drawable_countdown entry n-1, so
				// a count of 3 shows index 2.
				if (msg.arg1 != -1) {
					iv_countdown.setVisibility(View.VISIBLE);
					TypedArray burstImages = getResources()
							.obtainTypedArray(R.array.drawable_countdown);
					iv_countdown.setImageDrawable(burstImages.getDrawable(msg.arg1 - 1));
					burstImages.recycle();
				} else {
					iv_countdown.setImageDrawable(null);
					iv_countdown.setVisibility(View.GONE);
				}
				break;
			// 포커스 흰색
			case ConstValues.WHAT_SHOW_AUTO_FOCUS_WHITE:
				iv_focus.setImageResource(R.drawable.a_box_focus_white);
				iv_focus.setVisibility(View.VISIBLE);
				break;
			// 포커스 녹색
			case ConstValues.WHAT_SHOW_AUTO_FOCUS_GREEN:
				iv_focus.setImageResource(R.drawable.a_box_focus_green);
				iv_focus.setVisibility(View.VISIBLE);
				break;
			// 포커스 적색
			case ConstValues.WHAT_SHOW_AUTO_FOCUS_RED:
				// Unlike white and green, red doesn't set visibility, so it shows only if the
				// focus box is already visible.
				iv_focus.setImageResource(R.drawable.a_box_focus_red);
				break;
			// 포커스 소거
			case ConstValues.WHAT_SHOW_AUTO_FOCUS_GONE:
				// The image is reset to white as the box is hidden, so the next show starts from
				// the white box.
				iv_focus.setImageResource(R.drawable.a_box_focus_white);
				iv_focus.setVisibility(View.GONE);
				break;
			case ConstValues.WHAT_PIC_SHOT_START:
				// Photo start and finish are reported to a connected peer as command codes 11 and
				// 12, each with value 0.
				if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
					byte[] dataByte = RemoteConnectUtil.intToByteArray(0);
					byte[] sendData = CameraActUtil
							.createCommandByte(
									11,
									dataByte);
					mBluetoothService.write(sendData);
				}
				break;
			case ConstValues.WHAT_PIC_SHOT_FINISH:
				if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
					byte[] dataByte = RemoteConnectUtil.intToByteArray(0);
					byte[] sendData = CameraActUtil
							.createCommandByte(
									12,
									dataByte);
					mBluetoothService.write(sendData);
				}
				break;
			// 버튼 전부 비활성화
			case ConstValues.WHAT_BUTTON_DISABLE:
				allButtonDisable();
				break;
			// 블루투스 미연결시 버튼 전부 활성화
			case ConstValues.WHAT_BUTTON_ENALBE:
				// Buttons come back only when no peer is connected, so this message can't undo the
				// lock set up for a remote session.
				if (mBluetoothService.getState() != ConstValues.BluetoothChatService.STATE_CONNECTED) {
					allButtonEnable();
				}
				break;
			}
		}
	};

	/**
	 * 액티비티가 처음 생성되었을때 불리어 짐
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, and initLayout must run
		// before initApp because initApp uses the views it looks up.
		super.onCreate(savedInstanceState);
		// 화면 On으로 셋팅하는 설정
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// title바 없는 화면 설정
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_camera);

		// 버튼들 초기화
		initLayout();
		initApp();
	}

	/**
	 * 화면에서 사용될 컴포넌트의 지정
	 */
	private void initLayout() {
		// Every view here must exist in remote_camera; a missing id leaves its field null and
		// fails later, when the field is first used.
		mCameraView = (CameraView) findViewById(R.id.cameraview_control);
		mParentView = (RelativeLayout) findViewById(R.id.rl_control_parent);
		btn_bluetooth = (ImageButton) findViewById(R.id.btn_control_bluetooth);
		btn_Timer = (ImageButton) findViewById(R.id.btn_control_timer);
		btn_Flash = (ImageButton) findViewById(R.id.btn_control_flash);
		btn_Burst = (ImageButton) findViewById(R.id.btn_control_burst);
		btn_direction = (ImageButton) findViewById(R.id.btn_control_change_camera);
		btn_setting = (ImageButton) findViewById(R.id.btn_control_setting);
		btn_shutter = (ImageButton) findViewById(R.id.btn_control_shutter);
		btn_picturemode = (ImageButton) findViewById(R.id.btn_control_picturemode);
		btn_movmode = (ImageButton) findViewById(R.id.btn_control_movmode);
		mFeatureSettingView = (RelativeLayout) findViewById(R.id.rl_control_feature_setting);
		mVerticalScrollBar = (VerticalScrollBar) findViewById(R.id.vsb_control_scrollbar);
		btn_gallery = (ImageButton) findViewById(R.id.btn_control_gallery);
		iv_countdown = (ImageView) findViewById(R.id.iv_control_countdown);
		iv_focus = (ImageView)findViewById(R.id.iv_control_focus);
		tv_recording_timer = (TextView) findViewById(R.id.tv_control_recording_timer);
		tv_mode = (TextView) findViewById(R.id.tv_control_mode_title);
		rl_control_mode = (RelativeLayout) findViewById(R.id.rl_control_mode);
        iv_guide = (ImageView) findViewById(R.id.iv_camera_guide);
	}

	/**
	 * 버튼 등에 클릭 리스너를 연결
	 */
	private void initApp() {
		btn_bluetooth.setOnClickListener(mBluetoothClick);
		btn_Timer.setOnClickListener(mFeatureClick);
		btn_Burst.setOnClickListener(mFeatureClick);
		btn_Flash.setOnClickListener(mFeatureClick);
		btn_direction.setOnClickListener(mDirectionClick);
		btn_movmode.setOnClickListener(mModeClick);
		btn_picturemode.setOnClickListener(mModeClick);
		btn_setting.setOnClickListener(mSettingClick);
		btn_shutter.setOnClickListener(mShutterClick);
		btn_gallery.setOnClickListener(mGalleryClick);

		// 카메라 사용 설정
		mCameraHolderCallBack = new CameraHolderCallback();
		mCameraHolderCallBack.setCameraView(mCameraView);
		mCameraView.getHolder().addCallback(mCameraHolderCallBack);
		mCameraHolderCallBack.setHolder(mCameraView.getHolder());
		mCameraHolderCallBack.setHandler(mActionHandler);

		// 확대 스크롤
		mVerticalScrollBar.setOnScrollListener(mVerticalScrollListener);

		// 사진 모드 선택처리 실행
		btn_picturemode.setSelected(true);

		// Touching the preview only closes the feature panel; see mCameraTouch.
		mCameraView.setOnTouchListener(mCameraTouch);

		// 이미지 저장 디랙토리 작성
		File image_dir = new File(FileUtil.IMAGE_DIRECTORY);
		if(!image_dir.exists()) {
			image_dir.mkdirs();
		}

        // -1 is the starting value before any orientation reading has been turned into a rotation.
        currentRotate = -1;

		// The guide overlay is shown while RemotePreference.getInitApp returns true for
		// "Init_Camera"; tapping it hides it and calls setInitApp for the same key.
		if (RemotePreference.getInitApp(this, "Init_Camera")) {
            iv_guide.setVisibility(View.VISIBLE);
            iv_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_guide.setVisibility(View.GONE);
                    RemotePreference.setInitApp(CameraActivity.this, "Init_Camera");
                }
            });
        }
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The service is fetched again on each resume with mBluetoothHandler, so its messages
		// reach this activity; mBluetoothService stays null until the first onResume.
		mBluetoothService = BluetoothChatService.getInstance(this, mBluetoothHandler);
		mBluetoothService.getState();
		mBluetoothService.setAppDestory(false);

		// Restores the controls from the live connection state, so coming back from another screen
		// while still connected keeps the local controls locked.
		if (mBluetoothService.getState() != ConstValues.BluetoothChatService.STATE_CONNECTED) {
			setButtonForCameraMode();
			allButtonEnable();
		} else {
			setButtonForBluetoothMode();
			allButtonDisable();
		}

		// The listener is built once per activity instance and reused; onResume enables it and
		// onPause disables it.
		if(mOrientationListener == null) {
			mOrientationListener = new OrientationEventListener(this) {
				@Override
				public void onOrientationChanged(int orientation) {
					// ORIENTATION_UNKNOWN is skipped (the device is lying close to flat). A
					// changed rotation goes to the camera callback and, while connected, to the
					// peer as command code 10.
					if ((orientation != ORIENTATION_UNKNOWN)
							&& CameraActUtil.isChangeRotate(orientation, currentRotate)) {
						currentRotate = CameraActUtil.getCurrentRotate(orientation);
						mCameraHolderCallBack.setCameraRotate(currentRotate);
						if(null != mBluetoothService) {
							if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
								byte[] dataByte =
									RemoteConnectUtil.intToByteArray(currentRotate);
								byte[] commandData = CameraActUtil.createCommandByte(
									10, dataByte);
								mBluetoothService.write(commandData);
							}
						}
					}
				}
			};
		}

		mOrientationListener.enable();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is disabled and the camera stopped here, so the sensor and camera are
		// released whenever the screen leaves the foreground.
		mBluetoothService.setAppDestory(true);
		if(mOrientationListener != null) {
			mOrientationListener.disable();
		}
		// 카메라 전부 정지
		mCameraHolderCallBack.allStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 블루투스 서버 STOP
		if (mBluetoothService != null) {
			// The shared service is stopped only when the activity is destroyed; onPause leaves
			// the connection up.
			mBluetoothService.stop();
			mBluetoothService.setAppDestory(true);
		}
	}

	/**
	 * BACK KEY 처리
	 */
	@Override
	public void onBackPressed() {
		if (mFeatureSettingView.getVisibility() == View.VISIBLE) {
			mFeatureSettingView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private OrientationEventListener mOrientationListener;
	private int currentRotate;

	/**
	 * Bluetooth 활성화 요청 화면에서 결과를 받았을때와 Bluetooth 검색 가능 설정 화면에서 결과를 받았을때
	 * 처리
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogWrite.d(TAG,
				"onActivityResult requestCode=" + requestCode + ",resultCode="
						+ resultCode + ",data=" + data);

		// 블루투스 설정 화면에서 리턴 되었을때
		if (requestCode == ConstValues.REQUEST_ENABLE_BT) {
			// Setup continues only if the user turned Bluetooth on; a refusal leaves the service
			// as it was.
			if (resultCode == Activity.RESULT_OK) {
				bluetoothServiceSetup();
			}
		}

		// 블루투스 검색 가능 설정 화면에서 리턴 되었을때
		if (requestCode == ConstValues.REQUEST_DISCOVERABLE) {
			// 취소일때에는 아무것도 하지 않음
			if (resultCode != Activity.RESULT_CANCELED) {
				dismissDialog(mAlertDialog);
				// 새롭게 대기중 다이알로그를 열기
				mAlertDialog = RemoteConnectUtil
						.createWaitingConnectionDialog(this);
				mAlertDialog.show();
				Toast.makeText(this,
						getString(R.string.discoverable, resultCode),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 버튼 모두 비활성화
	 */
	public void allButtonDisable() {
		// Disables every control and the layouts, and dims the buttons to alpha 178 of 255, about
		// 70% opaque; the Bluetooth button and the zoom bar are disabled but not dimmed.
		btn_Timer.setEnabled(false);
		mParentView.setEnabled(false);
		btn_Timer.setEnabled(false);
		btn_Flash.setEnabled(false);
		btn_Burst.setEnabled(false);
		btn_direction.setEnabled(false);
		btn_setting.setEnabled(false);
		btn_shutter.setEnabled(false);
		btn_movmode.setEnabled(false);
		btn_picturemode.setEnabled(false);
		btn_gallery.setEnabled(false);
		btn_bluetooth.setEnabled(false);
		rl_control_mode.setEnabled(false);
		mVerticalScrollBar.setEnabled(false);

		btn_Timer.setAlpha(178);
		btn_Timer.setAlpha(178);
		btn_Flash.setAlpha(178);
		btn_Burst.setAlpha(178);
		btn_direction.setAlpha(178);
		btn_setting.setAlpha(178);
		btn_shutter.setAlpha(178);
		btn_movmode.setAlpha(178);
		btn_picturemode.setAlpha(178);
		btn_gallery.setAlpha(178);

	}

	/**
	 * 버튼 모두 비활성화(셧터 버튼 제외)
	 */
	public void allButtonDisableWithoutShutter() {
		// Same as allButtonDisable but leaves the shutter enabled and undimmed, so a recording can
		// still be stopped from it.
		btn_Timer.setEnabled(false);
		mParentView.setEnabled(false);
		btn_Timer.setEnabled(false);
		btn_Flash.setEnabled(false);
		btn_Burst.setEnabled(false);
		btn_direction.setEnabled(false);
		btn_setting.setEnabled(false);
		btn_movmode.setEnabled(false);
		btn_picturemode.setEnabled(false);
		btn_bluetooth.setEnabled(false);
		btn_gallery.setEnabled(false);
		rl_control_mode.setEnabled(false);
		mVerticalScrollBar.setEnabled(false);

		btn_Timer.setAlpha(178);
		btn_Timer.setAlpha(178);
		btn_Flash.setAlpha(178);
		btn_Burst.setAlpha(178);
		btn_direction.setAlpha(178);
		btn_setting.setAlpha(178);
		btn_movmode.setAlpha(178);
		btn_picturemode.setAlpha(178);
		btn_gallery.setAlpha(178);

	}

	/**
	 * 블루투스 연결 모드에 대한 버튼 설정
	 */
	public void setButtonForBluetoothMode() {
		// Paired with setButtonForCameraMode: the mode label is visible only while connected, and
		// the Bluetooth button drops its background and shows the camera-mode image.
		btn_bluetooth.setBackgroundColor(Color.TRANSPARENT);
		btn_bluetooth.setImageResource(R.drawable.a_btn_mode_cameramode);
		tv_mode.setVisibility(View.VISIBLE);

	}

	/**
	 * 버튼 모두 활성화
	 */
	public void allButtonEnable() {

		// Undoes allButtonDisable, with every button back to alpha 255, fully opaque.
		btn_setting.setEnabled(false);

		btn_Timer.setEnabled(true);
		mParentView.setEnabled(true);
		btn_Timer.setEnabled(true);
		btn_Flash.setEnabled(true);
		btn_Burst.setEnabled(true);
		btn_direction.setEnabled(true);
		btn_setting.setEnabled(true);
		btn_shutter.setEnabled(true);
		btn_movmode.setEnabled(true);
		btn_picturemode.setEnabled(true);
		btn_bluetooth.setEnabled(true);
		btn_gallery.setEnabled(true);
		rl_control_mode.setEnabled(true);
		mVerticalScrollBar.setEnabled(true);

		btn_setting.setAlpha(255);
		btn_Timer.setAlpha(255);
		btn_Timer.setAlpha(255);
		btn_Flash.setAlpha(255);
		btn_Burst.setAlpha(255);
		btn_direction.setAlpha(255);
		btn_setting.setAlpha(255);
		btn_shutter.setAlpha(255);
		btn_movmode.setAlpha(255);
		btn_picturemode.setAlpha(255);
		btn_gallery.setAlpha(255);

	}

	/**
	 * 카메라 모드에 대한 버튼 설정
	 */
	public void setButtonForCameraMode() {
		// INVISIBLE, not GONE, keeps the label's space in the layout, so the other views don't
		// shift when the mode changes.
		btn_bluetooth.setBackgroundResource(R.drawable.btn_bluetooth);
		btn_bluetooth.setImageResource(R.drawable.a_icon_bluetooth);
		tv_mode.setVisibility(View.INVISIBLE);

	}

	/**
	 * 블루투스 서비스 시작약 모드 설정
	 */
	private void bluetoothServiceSetup() {

		// 블루투스 서버 시작
		if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_NONE) {
			// The service is started only from STATE_NONE, so a service that is already listening
			// or connecting isn't restarted.
			mBluetoothService.start();
		}

		// MODE_CAMERA makes this device discoverable and waits for a connection; MODE_PREVIEW
		// searches for a device to connect to.
		if (cameraMode == ConstValues.MODE_CAMERA) {
			// Camera mode asks the system to make this device discoverable, and the result comes
			// back in onActivityResult; preview mode searches for a peer itself.
			RemoteConnectUtil.bluetoothDiscovery(this, ConstValues.REQUEST_DISCOVERABLE);
		} else if (cameraMode == ConstValues.MODE_PREVIEW) {
			findBluetoothDevice();
		}
	}

	/**
	 * 모드가 선택되었을때 호출
	 */
	private void setViewMode(int mode) {
		// cameraMode is stored before bluetoothInit runs, because bluetoothServiceSetup and the
		// MESSAGE_DEVICE_NAME case branch on it. getDefaultAdapter returns null on hardware
		// without Bluetooth, and bluetoothInit then stops there.
		mBTAdapter = BluetoothAdapter.getDefaultAdapter();
		this.cameraMode = mode;
		switch (mode) {
		case ConstValues.MODE_CAMERA:
			bluetoothInit();
			break;
		case ConstValues.MODE_PREVIEW:
			bluetoothInit();
			break;
		}
	}

	/**
	 * BluetoothDiscovery를 사용하여 블루투스 디바이스 검색/접속을 시작한다.
	 */
	private void findBluetoothDevice() {
		// The dialog's list is filled by mDiscoveryReceiver through mDiscoverAdapter; the receiver
		// registered here is unregistered only in mDeviceItemClick.
		mAlertDialog = RemoteConnectUtil.createDiscoveredDeviceDialog(this, mDiscoveryReceiver);
		mAlertDialog.show();
		mDiscoverListView = (ListView) mAlertDialog.findViewById(R.id.lv_discover_dialog_devices);
		mDiscoverListView.setOnItemClickListener(mDeviceItemClick);
		mDiscoverAdapter = new DeviceListAdapter(this);
		mDiscoverListView.setAdapter(mDiscoverAdapter);

		// Register for broadcasts when a device is discovered
		registerReceiver(mDiscoveryReceiver, new IntentFilter(
				BluetoothDevice.ACTION_FOUND));

		// 검색중이 아니면 검색 시작
		if (!mBTAdapter.isDiscovering()) {
			// Discovery is started only if it isn't already running; results arrive as
			// ACTION_FOUND broadcasts.
			mBTAdapter.startDiscovery();
		}

	}

	/**
	 * 카메라 모드에서 컨트롤러 모드로 전환될때 블루투스 설정
	 */
	private void bluetoothInit() {

		// Null means no adapter was found, so no Bluetooth step runs and the mode dialog's choice
		// has no effect.
		if (mBTAdapter == null) {
			LogWrite.w(TAG, "bluetoothInit() mBTAdapter is null");
			return;
		}

		// 블루투스가 이용 가능하지 않은 경우에는 블루투스 설정을 하는 운영체제쪽에 설정을 요청한다. 결과는
		// onActivityResult에서 받는다.
		if (!mBTAdapter.isEnabled()) {
			// When Bluetooth is off, the system prompt is shown and setup resumes in
			// onActivityResult with REQUEST_ENABLE_BT.
			Intent enableBtIntents = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntents,
					ConstValues.REQUEST_ENABLE_BT);
		} else {
			// 블루투스 서버 시작
			bluetoothServiceSetup();
		}

	}

	/**
	 * 설정 Dialog 닫기
	 */
	private void dismissDialog(AlertDialog dialog) {
		// Accepts null and already-closed dialogs, so callers can pass mAlertDialog in any state.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	/**
	 * CameraMode부분 초기화
	 */
	private void setCameraMode(boolean flag) {
		// true selects picture mode and the camera shutter icon; false selects movie mode and the
		// movie shutter icon. The call only changes the buttons, not the camera itself.
		if (flag) {
			btn_picturemode.setSelected(true);
			btn_movmode.setSelected(false);
			btn_shutter.setImageResource(R.drawable.a_icon_shutter_camera);
		} else {
			btn_picturemode.setSelected(false);
			btn_movmode.setSelected(true);
			btn_shutter.setImageResource(R.drawable.a_icon_shutter_movie);
		}
	}

	/**
	 * 블루투스 연결용 Dialog
	 */
	private AlertDialog mAlertDialog;

	/**
	 * 블루투스 장치 표시하는 ListView
	 */
	private ListView mDiscoverListView;

	/* 아래에서는 cameraMode 관련 핸들러와, 버튼을 클릭시 발생되는 액션에 대한 리스너 */

	/** 디바이스 어댑터 */
	private DeviceListAdapter mDiscoverAdapter;

	/** 현재 카메라 모드 */
	private int cameraMode;

	/** 블루투스 버튼에 대한 리스너 */
	private View.OnClickListener mBluetoothClick = new View.OnClickListener() {
		// A click has an effect only while no peer is connected. Any running service is stopped
		// before the mode dialog opens, and bluetoothServiceSetup later starts it again if its
		// state reads STATE_NONE.
		public void onClick(View v) {
			// 블루투스 서버 STOP
			if (mBluetoothService == null
					|| mBluetoothService.getState() != ConstValues.BluetoothChatService.STATE_CONNECTED) {
				if (mBluetoothService != null) {
					mBluetoothService.stop();
				}
				// 모드 선택 다이알로그 생성
				mAlertDialog = RemoteConnectUtil
						.createSetModeDialog(CameraActivity.this, mActionHandler);
				mAlertDialog.show();
			}
		}
	};

	/** 셧터 버튼에 대한 리스너 */
	private View.OnClickListener mShutterClick = new View.OnClickListener() {
		public void onClick(View v) {
			LogWrite.i(
					TAG,
					"mShutterClick/onClick to mCameraHolderCallBack.shootCamera()");
			// The shutter only calls shootCamera; whether that takes a photo or toggles recording
			// is decided by the camera callback.
			mCameraHolderCallBack.shootCamera();
		}
	};

	/** DiscoveryReceiver 블루투스 디벼이스 찾기 */
	private BroadcastReceiver mDiscoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// When discovery finds a device
			// Get the BluetoothDevice object from the Intent
			BluetoothDevice searchedDevice = intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Each found device becomes one list entry holding its name and address, and the list
			// view is refreshed straight away.
			if (searchedDevice != null) {
				DeviceListEntity dle = new DeviceListEntity();
				dle.name = searchedDevice.getName();
				dle.address = searchedDevice.getAddress();
				mDiscoverAdapter.addItem(dle);
				mDiscoverAdapter.notifyDataSetChanged();
			}
		}
	};

	/** 선택 디바이스 */
	private AdapterView.OnItemClickListener mDeviceItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(
				AdapterView<?> parent, View view, int position, long id) {
			// The receiver is unregistered first, then the stored address is turned back into a
			// BluetoothDevice for connect; the list references are dropped and a connecting dialog
			// replaces the discovery one until MESSAGE_DEVICE_NAME closes it.
			unregisterReceiver(mDiscoveryReceiver);
			BluetoothDevice device = mBTAdapter.getRemoteDevice(mDiscoverAdapter.getItem(position).address);
			mBluetoothService.connect(device);
			dismissDialog(mAlertDialog);
			mDiscoverListView = null;
			mDiscoverAdapter.clear();
			mDiscoverAdapter = null;
			mAlertDialog = RemoteConnectUtil.createConnectingDialog(CameraActivity.this, mDiscoveryReceiver);
			mAlertDialog.show();
		}
	};

	private View.OnClickListener mFeatureClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Shared by the timer, burst and flash buttons; the clicked view tells
			// createFeatureView which panel to build in mFeatureSettingView.
			CameraActUtil.createFeatureView(v, mFeatureSettingView,
					mActionHandler, CameraActivity.this, mBluetoothService);
		}
	};

	/** 설정 버튼시 클릭 리스너 */
	private View.OnClickListener mSettingClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Settings open in their own activity; this screen's onPause then stops the camera
			// until the user comes back.
			startActivity(new Intent(CameraActivity.this,
					SettingActivity.class));
		}
	};

	/** 모드 선택시 사진과 동영상 모드 */
	private View.OnClickListener mModeClick = new View.OnClickListener() {
		public void onClick(View v) {
			Feature mFeature = new FeatureMode(mActionHandler,
					CameraActivity.this, mBluetoothService);
			// The movie button sends value 1 and any other button sends 0, so the picture button
			// gives setCameraMode(true) and value 0.
			int value = 0;
			switch (v.getId()) {
			case R.id.btn_control_movmode:
				setCameraMode(false);
				value = 1;
				break;
			default:
				setCameraMode(true);
				value = 0;
			}

			mFeature.selectCameraFeature(mCameraView, mCameraHolderCallBack,
					value);

		}
	};

	/** 방향 설정 */
	private View.OnClickListener mDirectionClick = new View.OnClickListener() {
		public void onClick(View v) {
			Feature mFeature = new FeatureDirection(mActionHandler,
					CameraActivity.this, mBluetoothService);
			// The direction feature always gets value 0, and the holder callback is added to the
			// surface holder again after it runs.
			mFeature.selectCameraFeature(mCameraView, mCameraHolderCallBack, 0);
			mCameraView.getHolder().addCallback(mCameraHolderCallBack);
		}
	};

	/** VerticalBar 변경 리스너 */
	private VerticalScrollBar.OnScrollListener mVerticalScrollListener = new VerticalScrollBar.OnScrollListener() {
		@Override
		public void onScrollFinished(int finishedPos) {
			// Zoom is applied only when a scroll finishes, with finishedPos as the value, not on
			// every move of the bar.
			Feature mFeature = new FeatureZoomScroll(mActionHandler,
					CameraActivity.this, mBluetoothService);
			mFeature.selectCameraFeature(mCameraView, mCameraHolderCallBack,
					finishedPos);
		}
	};

	/** 갤러리 클릭 */
	private View.OnClickListener mGalleryClick = new View.OnClickListener() {
		public void onClick(View v) {
			boolean isConnected = false;
			// The gallery is blocked while a peer is connected and a toast explains why.
			if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
				isConnected = true;
			}
			if (!isConnected) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				// Matches MediaStore images whose file path contains IMAGE_DIRECTORY; with no sort
				// order given, moveToLast takes the last row the provider returns, and its _ID is
				// appended to the content URI to view that image.
				Cursor c = getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Images.Media.DATA + " like '%"
								+ FileUtil.IMAGE_DIRECTORY + "%'", null, null);
				if (c.getCount() > 0) {
					c.moveToLast();
					int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
					i.setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + ""));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
						// A device with no app for ACTION_VIEW on an image URI gets a toast
						// instead of a crash.
						Toast.makeText(CameraActivity.this, R.string.cannot_support_function, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(CameraActivity.this, R.string.no_file, Toast.LENGTH_SHORT).show();
				}
				// The cursor is closed on both branches, whether or not a match was found.
				c.close();

			} else {
				Toast.makeText(CameraActivity.this, R.string.cannot_gallery_in_bluetooth,
				               Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** CameraView Click */
	private View.OnTouchListener mCameraTouch = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (mFeatureSettingView.getVisibility() != View.GONE) {
				mFeatureSettingView.setVisibility(View.GONE);
			}
			// Returning false leaves the touch unconsumed, so the CameraView's own touch handling
			// still runs after the panel is closed.
			return false;
		}
	};

}
