/*
 * Runs the controlling side of a Bluetooth remote camera. It shows preview frames that arrive
 * through a shared BluetoothChatService and turns taps on the shutter, zoom bar, direction, mode
 * and feature buttons into Feature commands sent through that service. Two handlers drive the
 * screen: mBluetoothHandler takes service events such as reads and disconnect notices, and
 * mActionHandler takes local events from the feature popup, the movie timer thread and the
 * shutter's delayed unlock. Both handlers and the click listeners share isCameraMode, isRecording,
 * wasEnabled and mMovieTimerThread, which decide when controls are locked, dimmed or restored.
 */
package com.evladex.remoteshot.remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.SettingActivity;
import com.evladex.remoteshot.bluetooth.BluetoothChatService;
import com.evladex.remoteshot.camera.CameraActUtil;
import com.evladex.remoteshot.preference.RemotePreference;
import com.evladex.remoteshot.remotecontrol.VerticalScrollBar.OnScrollListener;
import com.evladex.remoteshot.remotecontrol.feature.Feature;
import com.evladex.remoteshot.remotecontrol.feature.FeatureCapture;
import com.evladex.remoteshot.remotecontrol.feature.FeatureDirection;
import com.evladex.remoteshot.remotecontrol.feature.FeatureMode;
import com.evladex.remoteshot.remotecontrol.feature.FeatureZoomScroll;
import com.evladex.remoteshot.remotecontrol.feature.MovieTimerThread;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.util.RemoteConnectUtil;
import com.evladex.remoteshot.value.ConstValues;

public class RemoteControllActivity extends Activity {
    private static final String TAG = "RemoteControllActivity";

    private RemotePreView mSurfaceView = null;
    private ThemeView mThemeView;
    /**
     * Popup that holds the options for timer, burst or flash; it is filled on demand by
     * CameraActUtil and hidden by any touch release, by the back key or by a confirmed choice.
     */
    private RelativeLayout mFeatureSettingView;
    private RelativeLayout mParentView;
    private VerticalScrollBar mVerticalScrollBar;
    private ImageView iv_guide;

    private ImageButton btn_setting;
    private ImageButton btn_Timer;
    private ImageButton btn_Flash;
    private ImageButton btn_Burst;

    private ImageButton btn_shutter;

    private ImageButton btn_direction;

    private ImageButton btn_movmode;
    private ImageButton btn_picturemode;

    private ImageButton btn_disconnect;
    private RelativeLayout rl_control_mode;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothChatService mBluetoothService = null;
    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult; the start of that
     * prompt is not in this class.
     */
    private static final int REQUEST_ENABLE_BT = 2;

    /**
     * True in picture mode, false in movie mode; it decides whether the shutter takes one shot or
     * toggles recording.
     */
    private boolean isCameraMode;
    /**
     * Only set to true after mMovieTimerThread has been created, so the thread is non-null
     * whenever this flag is true.
     */
    private boolean isRecording;

    private TextView tv_recording_timer;
    private TextView tv_alert_preview_mov;

    private SoundPool sound_pool;
    /**
     * Sound id returned by SoundPool.load; it is passed to playSound when the remote reports that
     * a capture has started.
     */
    private int sound_picture;

    protected MovieTimerThread mMovieTimerThread;

    /**
     * Set to false when a photo shutter locks the controls and to true when the remote reports the
     * capture finished; the delayed 30 second unlock only acts while it is still false.
     */
    protected boolean wasEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on so the live preview is not cut off by the screen timeout.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The title bar must be removed before setContentView, because the framework rejects
        // window feature requests after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remote_controll);
        // Views must be looked up before initApp registers listeners on them.
        initLayout();
        initApp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any finger release anywhere on the screen closes the feature popup; the event is still
        // passed on so the touched view handles it normally.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mFeatureSettingView.setVisibility(View.GONE);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open feature popup; only a later press asks to leave.
        if (mFeatureSettingView.getVisibility() == View.VISIBLE) {
            mFeatureSettingView.setVisibility(View.GONE);
        } else {
            // 3 : 연결된 상태
            if (mBluetoothService.getState() == ConstValues.BluetoothChatService.STATE_CONNECTED) {
                // While the link is up, leaving needs confirmation; once it has dropped, back
                // falls through to the default finish.
                AlertDialog exitDialog = createExitDialog();
                exitDialog.show();
            } else {
                super.onBackPressed();
            }
        }
    }

    // 초기화 메소드
    private void initLayout() {
        // surfaceView
        mSurfaceView = (RemotePreView) findViewById(R.id.preview_control);
        // 테마 선택
        mThemeView = (ThemeView) findViewById(R.id.btn_control_theme);
        // 전체 View
        mParentView = (RelativeLayout) findViewById(R.id.rl_control_parent);
        // 타이머
        btn_Timer = (ImageButton) findViewById(R.id.btn_control_timer);
        // 플래쉬
        btn_Flash = (ImageButton) findViewById(R.id.btn_control_flash);
        // 연사
        btn_Burst = (ImageButton) findViewById(R.id.btn_control_burst);
        // 카메라 방향 전환
        btn_direction = (ImageButton) findViewById(R.id.btn_control_change_camera);
        // 설정
        btn_setting = (ImageButton) findViewById(R.id.btn_control_setting);
        // 셔터버튼
        btn_shutter = (ImageButton) findViewById(R.id.btn_control_shutter);
        // 동영상 모드
        btn_movmode = (ImageButton) findViewById(R.id.btn_control_movmode);
        // 카메라 모드
        btn_picturemode = (ImageButton) findViewById(R.id.btn_control_picturemode);
        // 블루투스 접속 끊기
        btn_disconnect = (ImageButton) findViewById(R.id.btn_control_bluetooth);
        // 설정화면
        mFeatureSettingView = (RelativeLayout) findViewById(R.id.rl_control_feature_setting);
        // 줌 조절바
        mVerticalScrollBar = (VerticalScrollBar) findViewById(R.id.vsb_control_scrollbar);
        // 가이드
        iv_guide = (ImageView) findViewById(R.id.iv_remote_guide);
        // 녹화 타이머
        tv_recording_timer = (TextView) findViewById(R.id.tv_control_recording_timer);
        // 화면 녹화중 touch하여 촬영중지할 수 없습니다.
        tv_alert_preview_mov = (TextView) findViewById(R.id.tv_control_recording_alert);
        // 모드변경 버튼
        rl_control_mode = (RelativeLayout) findViewById(R.id.rl_control_mode);
    }

    // 초기화 메소드
    private void initApp() {
    	findViewById(R.id.btn_control_shutter).setOnClickListener(mCameraClickListener);
        // Binds the shared service to this screen's mBluetoothHandler before any command can be
        // sent.
        bluetoothSetup();
        mThemeView.setOnClickListener(mThemeClick);
        btn_Timer.setOnClickListener(mFeatureClick);
        btn_Burst.setOnClickListener(mFeatureClick);
        btn_Flash.setOnClickListener(mFeatureClick);
        btn_shutter.setOnClickListener(mShutterClick);
        btn_direction.setOnClickListener(mDirectClick);
        btn_setting.setOnClickListener(mSettingClick);
        btn_movmode.setOnClickListener(mModeClick);
        btn_picturemode.setOnClickListener(mModeClick);
        btn_disconnect.setOnClickListener(mDisconnectionClick);
        // Picture mode is the starting state, matching isCameraMode set below.
        btn_picturemode.setSelected(true);
        mVerticalScrollBar.setOnScrollListener(mVerticalScrollListener);

        isCameraMode = true;
        isRecording = false;

        // Up to five sounds can play at once on the music stream. Loading is asynchronous, so a
        // capture that starts before loading ends may play no sound.
        sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound_picture = sound_pool.load(this, R.raw.camera1, 1);

        // The guide overlay appears only while the preference reports true for "Init_Remote";
        // tapping it hides the overlay and stores the key through setInitApp.
        if (RemotePreference.getInitApp(this, "Init_Remote")) {
            iv_guide.setVisibility(View.VISIBLE);
            iv_guide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_guide.setVisibility(View.GONE);
                    RemotePreference.setInitApp(RemoteControllActivity.this, "Init_Remote");
                }
            });
        }

    }

    @Override
    protected void onResume() {
        if (mBluetoothService != null) {
            // The service is told the screen is in front again; onPause sets the same flag to
            // true.
            mBluetoothService.setAppDestory(false);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBluetoothService != null) {
            mBluetoothService.setAppDestory(true);
        }
    }

    // 종료
    @Override
    protected void onDestroy() {
        // Tears down in order: the Bluetooth link, then the recording timer thread, then the sound
        // pool, which must not be played after release.
        if (mBluetoothService != null) {
            mBluetoothService.stop();
        }
        // 녹화 타이머와 효과음도 화면과 함께 끝낸다.
        if (mMovieTimerThread != null) {
            mMovieTimerThread.setThreadRun(false);
        }
        sound_pool.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogWrite.d(TAG, "onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                // When the user agreed to turn Bluetooth on, a device discovery is started unless
                // one is already running.
                if (!mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.startDiscovery();
                } else {
                    LogWrite.d(TAG, "bluetoothSetup isDiscovering is false");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogWrite.d(TAG, "bluetoothSetup RESULT_CANCELED");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 블루투스 기본 설정
    private void bluetoothSetup() {
        // getInstance receives this activity and its handler, so every state change, toast and
        // read from the service lands in mBluetoothHandler.
        mBluetoothService = BluetoothChatService.getInstance(this, mBluetoothHandler);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    // 테마 클릭시
    private OnClickListener mThemeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Advances the theme selector one step and repaints the whole parent layout with the
            // newly selected theme.
            mThemeView.setNextItemSelect();
            CameraActUtil.setTheme(mThemeView.getCurrentSelectedItem(), mParentView);
        }
    };

    private OnClickListener mCameraClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Sends the literal text command as raw bytes over the Bluetooth link.
			byte [] send = "BUTTON_CAMERA".getBytes();
			mBluetoothService.write(send);
		}
	};
	
    // 연사, 타이머, 플래쉬
    private OnClickListener mFeatureClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Builds the option list for whichever of the three buttons was tapped inside
            // mFeatureSettingView, passing mActionHandler, whose WHAT_HIDE_FEATUREVIEW case hides
            // the popup and applies the choice.
            CameraActUtil.createFeatureView(v, mFeatureSettingView, mActionHandler, RemoteControllActivity.this, mBluetoothService);
        }
    };

    private Handler mActionHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstValues.WHAT_HIDE_FEATUREVIEW: // 기능 선택 변경
                    // arg1 carries the feature kind and arg2 the chosen item; obj must be the
                    // Feature that sends that item, or the cast below fails.
                    int featuresType = msg.arg1;
                    int itemid = msg.arg2;
                    mFeatureSettingView.setVisibility(View.GONE);
                    // The local button icons are updated first, then the same item id is sent to
                    // the remote device.
                    CameraActUtil.setFeature(featuresType, itemid, btn_Timer, btn_Burst, btn_Flash);
                    Feature mFeature = (Feature) msg.obj;
                    mFeature.selectRemoteFeature(itemid);
                    break;
                case ConstValues.WHAT_REMOTE_ENABLE_BTN: // 버튼 활성화
                    // Fires 30 seconds after a photo shutter. If the remote already sent
                    // ARG_PICFN, wasEnabled is true and the controls stay as they are; otherwise
                    // this unlocks them so a lost reply cannot leave the screen locked.
                    if (wasEnabled == false) {
                        enableButton();
                    }
                    break;
                case ConstValues.WHAT_RECORDING_TIMER: // 녹화 타이머 표시
                    tv_recording_timer.setVisibility(View.VISIBLE);
                    // arg1 is the elapsed recording time in seconds, formatted by CameraActUtil
                    // for display.
                    tv_recording_timer.setText(CameraActUtil.secondToTimeString(msg.arg1));
                    break;
                case ConstValues.WHAT_RECORDING_FINISH: // 녹화 타이머 종료
                    // The text is also cleared so a later recording does not briefly show the old
                    // time.
                    tv_recording_timer.setVisibility(View.GONE);
                    tv_recording_timer.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    // 셔터 클릭시
    private OnClickListener mShutterClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // In picture mode every control, shutter included, is locked until ARG_PICFN arrives
            // or the 30 000 ms fallback fires.
            if (isCameraMode) {
                disableButton();
                wasEnabled = false;
                mActionHandler.sendEmptyMessageDelayed(ConstValues.WHAT_REMOTE_ENABLE_BTN, 30 * 1000);
            } else {
                // In movie mode the shutter toggles: a tap while recording stops the local timer
                // and restores the controls, and a tap while idle starts a new timer thread, shows
                // the stop icon and warning text, and locks everything except the shutter so
                // recording can still be stopped.
                if (isRecording) {
                    if (mMovieTimerThread != null) {
                        mMovieTimerThread.setThreadRun(false);
                    }

                    tv_alert_preview_mov.setVisibility(View.GONE);
                    btn_shutter.setImageResource(R.drawable.a_icon_shutter_movie);
                    enableButton();
                } else {
                    mMovieTimerThread = new MovieTimerThread(mActionHandler);
                    mMovieTimerThread.start();
                    btn_shutter.setImageResource(R.drawable.a_icon_shutter_moviestop);
                    tv_alert_preview_mov.setVisibility(View.VISIBLE);
                    disableButtonWithoutShutter();
                }
                // The flag flips after the branch, so the branch above sees the state from before
                // the tap.
                isRecording = !isRecording;
            }
            // Every shutter tap, in either mode and for start or stop alike, sends the same
            // capture command with item 0; the remote side tells the cases apart.
            Feature mFeature = new FeatureCapture(mActionHandler, RemoteControllActivity.this, mBluetoothService);
            mFeature.selectRemoteFeature(0);
        }
    };

    // 수직 스크롤
    private OnScrollListener mVerticalScrollListener = new OnScrollListener() {
        @Override
        public void onScrollFinished(int currentItem) {
            // Sends the zoom step only once scrolling has finished, so dragging does not flood the
            // link with commands.
            Feature mFeature = new FeatureZoomScroll(mActionHandler, RemoteControllActivity.this, mBluetoothService);
            mFeature.selectRemoteFeature(currentItem);
        }
    };

    // 방향 변경
    private OnClickListener mDirectClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Feature mFeature = new FeatureDirection(mActionHandler, RemoteControllActivity.this, mBluetoothService);
            // Always sends item 1; the preview's facing changes only when an ARG_DIREC message is
            // later read.
            mFeature.selectRemoteFeature(1);
        }
    };

    // 셋팅
    private OnClickListener mSettingClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(RemoteControllActivity.this, SettingActivity.class));
        }
    };

    // 모드변경
    private OnClickListener mModeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Feature mFeature = new FeatureMode(mActionHandler, RemoteControllActivity.this, mBluetoothService);
            // 0 : 카메라 모드, 1 : 동영상 모드
            int type = 0;
            // Only the movie button gives type 1; the picture button, and any other view bound
            // here, falls to the default and gives type 0.
            switch (v.getId()) {
                case R.id.btn_control_movmode:
                    type = 1;
                    btn_picturemode.setSelected(false);
                    btn_movmode.setSelected(true);
                    btn_shutter.setImageResource(R.drawable.a_icon_shutter_movie);
                    isCameraMode = false;
                    break;
                default:
                    btn_picturemode.setSelected(true);
                    btn_movmode.setSelected(false);
                    btn_shutter.setImageResource(R.drawable.a_icon_shutter_camera);
                    isCameraMode = true;
                    break;
            }
            // The mode change goes to the remote before any local recording state is cleared.
            mFeature.selectRemoteFeature(type);
            // Leaving a mode while recording stops the timer thread and clears the flag; the
            // thread is present because isRecording is only set after it is created.
            if (isRecording) {
                mMovieTimerThread.setThreadRun(false);
                isRecording = false;
            }
        }
    };

    private OnClickListener mDisconnectionClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the same confirmation as the back key; confirming finishes the activity, and
            // onDestroy then stops the service.
            AlertDialog exitDialog = createExitDialog();
            exitDialog.show();
        }
    };

    private final Handler mBluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection state changes are only logged; this screen keeps no state of its own
                // for them.
                case ConstValues.BluetoothChatService.MESSAGE_STATE_CHANGE:
                    LogWrite.i(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE: " + msg.arg1);
                    switch (msg.arg1) {
                        case ConstValues.BluetoothChatService.STATE_CONNECTED:
                            // 연결시
                            LogWrite.i(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_CONNECTED ");
                            break;
                        case ConstValues.BluetoothChatService.STATE_CONNECTING:
                            LogWrite.i(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_CONNECTING ");
                            break;
                        case ConstValues.BluetoothChatService.STATE_LISTEN:
                            LogWrite.i(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_LISTEN ");
                            break;
                        case ConstValues.BluetoothChatService.STATE_NONE:
                            LogWrite.i(TAG, "BluetoothHandler:MESSAGE_STATE_CHANGE/STATE_NONE ");
                            break;
                    }
                    break;
                case ConstValues.BluetoothChatService.MESSAGE_DEVICE_NAME:
                    LogWrite.i(TAG, "BluetoothHandler:MESSAGE_DEVICE_NAME Name=" + msg.getData().getString("device_name"));
                    break;
                case ConstValues.BluetoothChatService.MESSAGE_TOAST:
                    LogWrite.i(TAG, "BluetoothHandler:MESSAGE_TOAST: " + msg.getData().getString("toast"));
                    // handler를 통한 disconnectDialog 생성
                    RemoteConnectUtil.createDisconnectedDialog(RemoteControllActivity.this).show();
                    break;
                case ConstValues.BluetoothChatService.MESSAGE_WRITE:
                    LogWrite.i(TAG, "BluetoothHandler:MESSAGE_WRITE: " + msg.obj);
                    break;
                case ConstValues.BluetoothChatService.MESSAGE_READ:
                    LogWrite.i(TAG, "BluetoothHandler:MESSAGE_READ ");
                    try {
                        // For reads, arg1 names the kind of payload and arg2 carries a value;
                        // unknown kinds are ignored, and any exception is logged so a bad payload
                        // cannot crash the UI thread.
                        switch (msg.arg1) {
                            case ConstValues.ARG_IMAGE: // 이미지
                                LogWrite.i(TAG, "BluetoothHandler:ARG_IMAGE ");
                                // obj holds the preview frame and is handed to the view without
                                // checking.
                                mSurfaceView.setBitmap(msg.obj);
                                break;
                            case ConstValues.ARG_DIREC: // 방향
                                LogWrite.i(TAG, "BluetoothHandler:ARG_DIREC ");
                                // 카메라 방향 세팅
                                mSurfaceView.setFront(msg.arg2);
                                break;
                            case ConstValues.ARG_PICST: // 시작
                                LogWrite.i(TAG, "BluetoothHandler:ARG_PICST ");
                                // The remote reports a capture in progress: controls lock and the
                                // shutter sound plays, even if this side did not tap the shutter.
                                disableButton();
                                playSound(sound_picture);
                                break;
                            case ConstValues.ARG_PICFN: // 종료
                                LogWrite.i(TAG, "BluetoothHandler:ARG_PICFN ");
                                // wasEnabled is set before unlocking so that the pending 30 second
                                // fallback message finds it true and does nothing.
                                wasEnabled = true;
                                enableButton();
                                break;
                            case ConstValues.ARG_ROTATE: // 회전
                                LogWrite.i(TAG, "BluetoothHandler:ARG_ROTATE Value : " + msg.arg2);
                                // arg2 is the rotation value passed on to the preview.
                                mSurfaceView.setCameraRotate(msg.arg2);
                                break;
                            case ConstValues.ARG_ERROR_REC: // 녹화 오류
                                LogWrite.i(TAG, "BluetoothHandler:ARG_ERROR_REC ");
                                // arg2 picks the message: 3, 2 and 1 map to the sdcard, duration
                                // and unknown error strings, and any other value shows the generic
                                // recording error.
                                switch (msg.arg2) {
                                    case 3:
                                        Toast.makeText(RemoteControllActivity.this, R.string.record_error_sdcard_full, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        Toast.makeText(RemoteControllActivity.this, R.string.record_error_duration_full, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 1:
                                        Toast.makeText(RemoteControllActivity.this, R.string.record_error_unkown, Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(RemoteControllActivity.this, R.string.recording_error, Toast.LENGTH_SHORT).show();
                                        break;
                                }

                                // After any recording error the local timer, the recording UI and
                                // the flag are reset, just as when the user stops the recording.
                                if (mMovieTimerThread != null) {
                                    mMovieTimerThread.setThreadRun(false);
                                }
                                tv_alert_preview_mov.setVisibility(View.GONE);
                                btn_shutter.setImageResource(R.drawable.a_icon_shutter_movie);
                                enableButton();
                                isRecording = false;
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        LogWrite.e(TAG, "MESSAGE_READ Exception - " + e.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Locks every control, shutter included, during a photo capture or while the remote reports
     * one. The mode row and zoom bar are disabled but not dimmed; the buttons drop to alpha 178 of
     * 255, about 70 percent opacity.
     */
    private void disableButton() {
        btn_Timer.setEnabled(false);
        btn_Flash.setEnabled(false);
        btn_Burst.setEnabled(false);
        btn_direction.setEnabled(false);
        btn_setting.setEnabled(false);
        btn_shutter.setEnabled(false);
        btn_movmode.setEnabled(false);
        btn_picturemode.setEnabled(false);
        rl_control_mode.setEnabled(false);
        btn_disconnect.setEnabled(false);
        mVerticalScrollBar.setEnabled(false);
        btn_Timer.setAlpha(178);
        btn_Flash.setAlpha(178);
        btn_Burst.setAlpha(178);
        btn_direction.setAlpha(178);
        btn_setting.setAlpha(178);
        btn_shutter.setAlpha(178);
        btn_movmode.setAlpha(178);
        btn_picturemode.setAlpha(178);
        btn_disconnect.setAlpha(178);
    }

    /**
     * Same lock as disableButton but leaves the shutter enabled and at full opacity, so a running
     * recording can still be stopped.
     */
    private void disableButtonWithoutShutter() {
        btn_Timer.setEnabled(false);
        btn_Flash.setEnabled(false);
        btn_Burst.setEnabled(false);
        btn_direction.setEnabled(false);
        btn_setting.setEnabled(false);
        btn_movmode.setEnabled(false);
        btn_picturemode.setEnabled(false);
        rl_control_mode.setEnabled(false);
        btn_disconnect.setEnabled(false);
        mVerticalScrollBar.setEnabled(false);
        btn_Timer.setAlpha(178);
        btn_Flash.setAlpha(178);
        btn_Burst.setAlpha(178);
        btn_direction.setAlpha(178);
        btn_setting.setAlpha(178);
        btn_movmode.setAlpha(178);
        btn_picturemode.setAlpha(178);
        btn_disconnect.setAlpha(178);
    }

    /**
     * Undoes both lock methods: every control is enabled and every button returns to full opacity
     * 255.
     */
    private void enableButton() {
        btn_Timer.setEnabled(true);
        btn_Flash.setEnabled(true);
        btn_Burst.setEnabled(true);
        btn_direction.setEnabled(true);
        btn_setting.setEnabled(true);
        btn_shutter.setEnabled(true);
        btn_movmode.setEnabled(true);
        btn_picturemode.setEnabled(true);
        rl_control_mode.setEnabled(true);
        btn_disconnect.setEnabled(true);
        mVerticalScrollBar.setEnabled(true);
        btn_Timer.setAlpha(255);
        btn_Flash.setAlpha(255);
        btn_Burst.setAlpha(255);
        btn_direction.setAlpha(255);
        btn_setting.setAlpha(255);
        btn_shutter.setAlpha(255);
        btn_movmode.setAlpha(255);
        btn_picturemode.setAlpha(255);
        btn_disconnect.setAlpha(255);
    }

    private void playSound(int soundID) {
        // Plays once (loop 0) at full left and right volume, lowest priority and normal rate 1.
        sound_pool.play(soundID, 1, 1, 0, 0, 1);
    }

    private AlertDialog createExitDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(R.string.notice);
        alertBuilder.setMessage(R.string.ask_exit_remote);

        alertBuilder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button finishes the activity; the negative button has
                        // no listener, so it just closes the dialog.
                        finish();
                    }
                });
        alertBuilder.setNegativeButton(R.string.cancel, null);
        return alertBuilder.create();
    }

}
