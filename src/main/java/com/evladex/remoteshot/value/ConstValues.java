package com.evladex.remoteshot.value;

import com.evladex.remoteshot.R;

/**
 * Shared constants for Handler message codes, bundle keys, request codes, preference names and
 * drawable tables. Values only need to be unique within the group they are compared against.
 */
public class ConstValues {

	/*
	 * 【Handle No 정의】(WHAT)
	 *  - 1000 - Base Activity 
	 *  - 1100 - First Activity(RemoteActivity)
	 *  - 1200 - Timer Class
	 *  - 1300 - Feature Service Class
	 *  - 1400 - Camera Service Class
	 *  - 1500 - Recording Handler
	 *  - 1600 - Burst Handler
	 *  - 1700 - Auto Focus Handler
	 *  - 1800 - Picture Handler
	 *  - 1900 - Remote Enable Button Handler
	 *  - 2000 - Button Disable Handler
	 */
	// 블루투스 Connect (BaseActivity)
	final static public int WHAT_CONNECT_SUCCESS = 1000;

	// 카메라버튼 설정 (BaseActivity)
	final static public int WHAT_SET_CAMERA = 1001;

	// Remote버튼 설정 (BaseActivity)
	final static public int WHAT_SET_REMOCON = 1002;

	// FeatureButton 숨기기 (RemoteActivity)
	final static public int WHAT_HIDE_FEATUREVIEW = 1100;

	// Timer Tick 시작 알림 (RemoteActivity), 타이머 기능 수행 (CameraActivity)
	final static public int WHAT_TIMER_TICK = 1200;

	// 타이머 화면 설정 (FeatureServiceClass)
	final static public int WHAT_SET_TIMER_VIEW = 1301;

	// 저속 화면 설정 (FeatureServiceClass)
	final static public int WHAT_SET_BURST_VIEW = 1302;

	// 플래쉬 화면 설정 (FeatureServiceClass)
	final static public int WHAT_SET_FLASH_VIEW = 1303;

	// 카메라 동영상 촬영 (FeatureServiceClass)
	final static public int WHAT_CAMERA_RECORDING = 1400;

	// 녹화 타이머(RecordingClass)
	final static public int WHAT_RECORDING_TIMER = 1500;

	// 녹화 종료(CameraActivity)
	final static public int WHAT_RECORDING_FINISH = 1501;

	// 저속황영상 촬영 (CameraActivity)
	final static public int WHAT_BURSTSHOT_COUNT = 1600;

	// AutoFocus대기 중 (CameraActivity) 화이트
	final static public int WHAT_SHOW_AUTO_FOCUS_WHITE = 1700;

	// AutoFocus성공 (CameraActivity) 그린
	final static public int WHAT_SHOW_AUTO_FOCUS_GREEN = 1701;

	// AutoFocus실패 (CameraActivity) 레드
	final static public int WHAT_SHOW_AUTO_FOCUS_RED = 1702;

	// AutoFocus Gone (CameraActivity)
	final static public int WHAT_SHOW_AUTO_FOCUS_GONE = 1703;

	// 사진 촬영 시작 (CameraActivity)
	final static public int WHAT_PIC_SHOT_START = 1801;

	// 사직 촬영 종료 (CameraActivity)
	final static public int WHAT_PIC_SHOT_FINISH = 1802;

	// 촬영 종료 시 리모컨 버튼 Enable설정 (RemoteActivity)
	final static public int WHAT_REMOTE_ENABLE_BTN = 1901;

	// 카메라 실행 시 버튼 Disable설정 (CameraActivity)
	final static public int WHAT_BUTTON_DISABLE = 2000;

	// 카메라 종료 시 버튼 Enable설정 (CameraActivity)
	final static public int WHAT_BUTTON_ENALBE = 2001;

	// 동영상 촬영시 예외 처리 START --------------------------------------------------
	// WHAT_CAMERA_RECORDING 동영상 Tick 변경 시 (CameraActivity)
	final static public int WHAT_CHANGE_CAMERA_MODE = 1401;

	// 카메라 Prepare 실패 (CameraActivity)
	final static public int WHAT_CAMERA_PREPARE_ERROR = 1409;

	// 카메라 녹화 실패 : 동영상 제한 시간 오류 (CameraActivity)
	final static public int WHAT_CAMERA_RECORD_ERROR_DURATION_FULL = 1410;

	// 카메라 녹화 실패 : sdcard full (CameraActivity)
	final static public int WHAT_CAMERA_RECORD_ERROR_SDCARD_FULL = 1411;

	// 카메라 녹화 실패 : 알수 없음 (CameraActivity)
	final static public int WHAT_CAMERA_RECORD_ERROR_UNKNOWN = 1412;

	// 동영상 촬영시 예외 처리 END --------------------------------------------------

	// Intent 처리 BundleKey 상수 값 지정
	final static public int ARG_IMAGE = 10100;
	/**
	 * ARG_* codes run consecutively from 10100, and ARG_SHOOT is 10101. Each one's offset from
	 * 10100 matches the index of its header in DATA_HEADER, so both lists must keep the same
	 * order.
	 */
	final static public int ARG_SHOOT = 10101;
	final static public int ARG_TIMER = 10102;
	final static public int ARG_BURST = 10103;
	final static public int ARG_FLASH = 10104;
	final static public int ARG_DIREC = 10105;
	final static public int ARG_CMODE = 10106;
	final static public int ARG_MMODE = 10107;
	final static public int ARG_SELECT_MODE = 10108;
	final static public int ARG_SCROLL = 10109;
	final static public int ARG_ROTATE = 10110;
	final static public int ARG_PICST = 10111;
	final static public int ARG_PICFN = 10112;
	final static public int ARG_ERROR_REC = 10113;

	// 블루투스
	final static public int REQUEST_ENABLE_BT = 101;
	/**
	 * Request codes come back in onActivityResult and must differ from any other request code the
	 * same activity uses.
	 */
	final static public int REQUEST_DISCOVERABLE = 102;

	// 카메라 비디오 부분 리모콘 이미지 설정 상수 값
	// MODE = ALL
	final static public int MODE_CAMERA = 20000;
	/**
	 * MODE_CAMERA and MODE_PREVIEW only need to differ from each other. The 20000 range keeps them
	 * apart from the WHAT_* and ARG_* numbers.
	 */
	final static public int MODE_PREVIEW = 20001;

	public class RemotePreference {
		// xml 파일 네이밍
		final static public String NAME_REMOTE_SETTING = "RemoteSetting";

		// 블로투스 디바이스 선택 알림 기억 설정
		final static public String KEY_INIT_REMOTE = "Init_Remote";

		// 카메라 설정시 화살표 버튼 강조 (왼쪽)
		final static public String KEY_INIT_CAMERA = "Init_Camera";
	}

	/**
	 * The list WHAT codes 100 to 105 overlap the range of the outer WHAT_* codes. They must only
	 * be handled by a Handler that never also receives the outer codes.
	 */
	public class PushList {
		// Handler What
		final static public int WHAT_LIST_SUCCESS = 100;
		final static public int WHAT_LIST_ERROR = 101;
		final static public int WHAT_LIST_DEL_SUCCESS = 102;
		final static public int WHAT_LIST_DEL_FAIL = 103;
		final static public int WHAT_LIST_DEL_NOITEM = 104;
		final static public int WHAT_LIST_READ_ITEM = 105;

		final static public int TYPE_RICH = 5000;
		final static public int TYPE_NORMAL = 5001;

		/**
		 * Read state is stored as a one-letter string, so a comparison has to use equals and not
		 * ==.
		 */
		final static public String TYPE_READ = "c";
		final static public String TYPE_UNREAD = "n";
	}

	/**
	 * The key and sender values must be replaced with real ones before the SDK can be used.
	 */
	public class SmartPush {
		// SmartPush SDK Information
		final static public String API_KEY = "YOUR_API_KEY"; // 발급받은
		// API
		// KEY를
		// 입력하세요.
		final static public String SENDER = "YOUR_SENDER_ID"; // 발신번호를 입력하세요.

		// Preference
		final static public String PREF_NAME = "setting";
		final static public String PREF_KEY_FIRSTEXCUTE = "firstexcute";
		final static public String PREF_KEY_AUTHKEY = "authKey";
		final static public String PREF_KEY_PUSHTYPE = "pushType";
	}

	/**
	 * The state values 0 to 3 rise in order of connection progress, so code that compares states
	 * numerically depends on this order.
	 */
	public class BluetoothChatService {
		// 블루투스 상태
		public static final int STATE_NONE = 0; // we're doing nothing
		public static final int STATE_LISTEN = 1; // now listening for incoming
		// connections
		public static final int STATE_CONNECTING = 2; // now initiating an
		// outgoing connection
		public static final int STATE_CONNECTED = 3; // now connected to a
		// remote device

		// Message types handler protocol
		public static final int MESSAGE_STATE_CHANGE = 1;
		public static final int MESSAGE_READ = 2;
		public static final int MESSAGE_WRITE = 3;
		public static final int MESSAGE_DEVICE_NAME = 4;
		public static final int MESSAGE_TOAST = 5;

		// Key names received from the BluetoothChatService Handler
		public static final String DEVICE_NAME = "device_name";
		public static final String TOAST = "toast";
	}

	/**
	 * Every header is exactly five characters, so a fixed-width prefix can be split off incoming
	 * data. A new header must keep that width and go in the position matching its ARG_* offset.
	 */
	final static public String[] DATA_HEADER = {
			"IMAGE", "SHOOT",
			"TIMER", "BURST",
			"FLASH", "DIREC",
			"CMODE", "MMODE",
			"SELEC", "SCROL",
			"ROTAT", "PICST",
			"PICFN", "ERREC" };

	/**
	 * These are positions in a three-item background set. FEATURE_DRAWABLE_FLASH also has three
	 * entries.
	 */
	final static public int BG_FIRST_ITEM = 0;
	final static public int BG_SECOND_ITEM = 1;
	final static public int BG_THIRD_ITEM = 2;

	// 타이머 3, 7, 10, 15초 설정
	final static public int[] FEATURE_DRAWABLE_TIMER = {
			R.drawable.btn_timer_off, R.drawable.btn_timer_03,
			R.drawable.btn_timer_07, R.drawable.btn_timer_10,
			R.drawable.btn_timer_15 };

	/**
	 * Index 0 is the off state and indexes 1 to 4 are the steps, the same layout as the timer
	 * array, so one index can address either array.
	 */
	final static public int[] FEATURE_DRAWABLE_BURST = {
			R.drawable.btn_burst_off, R.drawable.btn_burst_03,
			R.drawable.btn_burst_07, R.drawable.btn_burst_10,
			R.drawable.btn_burst_15 };

	// 플래쉬 설정 , auto / 강제 작동 / off (강제 작동 <-> off 차이점)
	final static public int[] FEATURE_DRAWABLE_FLASH = {
			R.drawable.btn_flash_auto, R.drawable.btn_flash_force,
			R.drawable.btn_flash_off };
}
