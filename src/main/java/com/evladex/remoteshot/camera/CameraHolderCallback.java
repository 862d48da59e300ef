/*
 * Drives the device camera behind a preview surface. It opens and sizes the camera when the
 * surface appears, streams every other preview frame to CameraView for sending, and takes photos,
 * bursts or recordings on request. A single shot runs a countdown, then autofocus, then
 * takePicture, and the JPEG callback saves the file and restarts the preview stream. A burst
 * instead sets a flag that the preview callback reads, starting one BurstShotThread per capture,
 * with captures more than 100 ms apart. setCameraView must be called before the surface is
 * created, since sound setup and preview sizing read the view. setHolder must be called before
 * changeCamera or the end of a recording, because both re-attach the camera to that holder.
 */
package com.evladex.remoteshot.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.evladex.remoteshot.R;
import com.evladex.remoteshot.remotecontrol.feature.BurstShotThread;
import com.evladex.remoteshot.util.FileUtil;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.value.ConstValues;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class CameraHolderCallback implements SurfaceHolder.Callback {
    private static final String TAG = "CameraHolderCallback";
    /**
     * Minimum gap in milliseconds between two burst captures, and the delay before the shot button
     * is re-enabled after a burst.
     */
    private static final long BURST_INTERVAL = 100;
    private Camera          mCamera;
    private CameraView      mCameraView;
    /**
     * Reused buffer holding the latest copied preview frame; the same array goes to CameraView
     * each time, while bursts hand a clone to their thread.
     */
    protected byte[]        mFrame;
    /**
     * Preview size chosen in changeCameraParams; it is passed along with each sent frame and each
     * burst capture.
     */
    private int             mFrameWidth;
    private int             mFrameHeight;

    private Handler         mActionHandler;

    /**
     * Counts preview frames so that only even-numbered ones are copied and sent.
     */
    private int             frameCount       = 0;
    private SurfaceHolder   mHolder;
    private CountDownTimer  timer;
    /**
     * Countdown length in seconds before a shot, set by setTimer; 0 leads straight to the timer's
     * onFinish.
     */
    private int             shotTime         = 0;

    /**
     * Captures still to take in the current burst; 1 means a single autofocus shot.
     * originBurstFrame keeps the requested count so it can be restored after a burst ends or is
     * stopped.
     */
    private int             burstFrame       = 1;
    private int             originBurstFrame = 1;
    /**
     * Time of the last burst capture; it spaces captures more than BURST_INTERVAL apart and is
     * handed to BurstShotThread.
     */
    private long            lastBusrtDataCopyTime;
    /**
     * Set when a burst countdown finishes; the preview callback then does the captures and clears
     * it after the last one.
     */
    private boolean         isStartBurstShot = false;

    private int             cameraMode       = 0;  // 0 : Camera, 1 : Camcorder

    // 현재 카메라 방향
    private int             currentCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * Raw value from setCameraRotate, passed unchanged to each BurstShotThread.
     */
    private int             currentRotate;
    /**
     * Created in surfaceCreated and released in surfaceDestroyed, so the sounds exist only while
     * the surface does.
     */
    private SoundPool       sound_pool;
    private int             sound_picture;
    private int             sound_focus;

    // 연속 사진 촬영시 변경 전 볼륨 값
    protected int      curVol;

    /**
     * Runs after autoFocus in a single shot: it shows a green or red focus mark and takes the
     * picture whether or not focus succeeded.
     */
    private AutoFocusCallback mAutoFocusCallback = new AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            LogWrite.d(TAG, "AutoFocusCallback success =" + success);
            if (success && mActionHandler != null) {
                mActionHandler.sendEmptyMessage(ConstValues.WHAT_SHOW_AUTO_FOCUS_GREEN);
            } else if (mActionHandler != null) {
                mActionHandler.sendEmptyMessage(ConstValues.WHAT_SHOW_AUTO_FOCUS_RED);
            }
            mCamera.takePicture(mShutterCallback, mRawCallback, mJpegCallback);
        }
    };
    /**
     * Thread saving the latest burst capture; a new capture waits until this one no longer reports
     * it is processing.
     */
    BurstShotThread mBurstShotThread = null;

    // 블루투스로 전송할 프레임 획득 콜백함수
    private PreviewCallback mCameraPreviewCallback = new PreviewCallback() {
        // Runs for every preview frame while this callback is set. Holding the CameraView monitor
        // is required for notify(), which wakes any thread waiting on that view; the burst part
        // below also runs under this lock.
        public void onPreviewFrame(byte[] data, Camera camera) {
            synchronized (mCameraView) {
                LogWrite.i(TAG, "mCameraPreviewCallback Start");
                // 프레임 데이터 저장 (프리뷰 크기가 바뀌면 새 크기로)
                if (mFrame == null || mFrame.length != data.length) {
                    mFrame = new byte[data.length];
                }

                // 영상프레임 데이터 복사(2프레임마다 복사됨)
                if (frameCount % 2 == 0) {
                    System.arraycopy(data, 0, mFrame, 0, data.length);
                    // 프레임 데이터 전송
                    mCameraView.setFrameWidth(mFrameWidth);
                    mCameraView.setFrameHeight(mFrameHeight);
                    mCameraView.setFrame(mFrame);
                    mCameraView.notify();
                }
                frameCount++;    // 프레임 카운트
                // Wraps the counter back to 0 before it could overflow past Integer.MAX_VALUE.
                if (frameCount == Integer.MAX_VALUE) { // 프레임 카운트 초기화
                    frameCount = 0;
                }
                long currentTime = System.currentTimeMillis();
                // A burst capture needs the flag set, more than BURST_INTERVAL since the last
                // capture, and no earlier BurstShotThread still processing; frames failing any of
                // these are not captured.
                if (isStartBurstShot && (currentTime - lastBusrtDataCopyTime) > BURST_INTERVAL) {
                    if (mBurstShotThread == null || !mBurstShotThread.isShotProcess()) {
                        lastBusrtDataCopyTime = currentTime;
                        playSound(sound_picture);
                        mActionHandler.sendEmptyMessage(ConstValues.WHAT_BUTTON_DISABLE);
                        mActionHandler.sendEmptyMessage(ConstValues.WHAT_PIC_SHOT_START);
                        // The frame is cloned because later preview frames overwrite mFrame while
                        // the thread works.
                        mBurstShotThread = new BurstShotThread(mFrame.clone(), lastBusrtDataCopyTime, mFrameWidth, mFrameHeight, currentRotate);
                        mBurstShotThread.setContext(mCameraView.getContext());
                        mBurstShotThread.start();
                        // Example with originBurstFrame 3: captures leave burstFrame at 2, 1 and
                        // 0, sending counts 1 and 2; on the third capture the burst ends,
                        // burstFrame returns to 3 and count -1 is sent.
                        burstFrame--;
                        if (burstFrame <= 0) {
                            isStartBurstShot = false;
                            burstFrame = originBurstFrame;
                            mActionHandler.sendEmptyMessage(ConstValues.WHAT_PIC_SHOT_FINISH);

                            // 기존 볼륨 복원
                            AudioManager mAudioManager = (AudioManager) mCameraView.getContext().getSystemService(Context.AUDIO_SERVICE);
                            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, AudioManager.FLAG_PLAY_SOUND);

                            Camera.Parameters param = mCamera.getParameters();
                            String flashmode = param.getFlashMode();

                            // Undoes the ON-to-TORCH switch made when the burst started.
                            if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashmode)) {
                                param.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                                mCamera.setParameters(param);
                            }

                            Message msg = mActionHandler.obtainMessage();
                            msg.what = ConstValues.WHAT_BURSTSHOT_COUNT;
                            msg.arg1 = -1;
                            mActionHandler.sendMessage(msg);
                            // The button is re-enabled BURST_INTERVAL after the burst finishes.
                            mActionHandler.sendEmptyMessageDelayed(ConstValues.WHAT_BUTTON_ENALBE, BURST_INTERVAL);
                        } else {
                            Message msg = mActionHandler.obtainMessage();
                            msg.what = ConstValues.WHAT_BURSTSHOT_COUNT;
                            msg.arg1 = originBurstFrame - burstFrame;
                            mActionHandler.sendMessage(msg);
                        }
                    }
                }
            }
        }
    };

    // Image Capture 시작 콜백
    private ShutterCallback mShutterCallback = new ShutterCallback() {
        public void onShutter() {
            LogWrite.i(TAG, "mShutterCallback/onShutter() ");
        }
    };

    /**
     * Raw image data is only logged and never saved.
     */
    private PictureCallback mRawCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            LogWrite.i(TAG, "mRawCallback/onPictureTaken data=" + data + ",camera=" + camera);
        }
    };

    // Image Capture 후에 Image 데이터를 파일시스템에 저장하고 있음
    private String saveFile;
    /**
     * Saves the JPEG as IMAGE_DIRECTORY/<current millis>.jpg and asks the media scanner to index
     * it. Button enable and shot finish are sent whether saving succeeded or failed; when data is
     * null, no file is written and no finish message is sent.
     */
    private PictureCallback mJpegCallback = new PictureCallback() {
        public void onPictureTaken(byte[] data, Camera camera) {
            LogWrite.i(TAG, "mJpegCallback/onPictureTaken data=" + data);
            if (mActionHandler != null) {
                mActionHandler.sendEmptyMessage(ConstValues.WHAT_SHOW_AUTO_FOCUS_GONE);
                mActionHandler.sendEmptyMessage(ConstValues.WHAT_PIC_SHOT_START);
            }

            boolean isException = false;
            if (data != null) {
                try {
                    saveFile = String.format(FileUtil.IMAGE_DIRECTORY + "/%d.jpg", System.currentTimeMillis());
                    FileOutputStream outStream = new FileOutputStream(saveFile);
                    outStream.write(data);
                    outStream.close();
                    CameraActUtil.mediaScanningExternalStorage(mCameraView.getContext(), saveFile);
                } catch (FileNotFoundException e) {
                    LogWrite.e(TAG, "onPictureTaken FileNotFoundException " + e.getMessage());
                    isException = true;
                } catch (IOException e) {
                    LogWrite.e(TAG, "onPictureTaken IOException " + e.getMessage());
                    isException = true;
                } finally {
                    if (isException) {
                        mActionHandler.sendEmptyMessage(ConstValues.WHAT_BUTTON_ENALBE);
                        mActionHandler.sendEmptyMessage(ConstValues.WHAT_PIC_SHOT_FINISH);
                    } else {
                        mActionHandler.sendEmptyMessage(ConstValues.WHAT_BUTTON_ENALBE);
                        mActionHandler.sendEmptyMessage(ConstValues.WHAT_PIC_SHOT_FINISH);
                    }
                }
            }
            // 다시 카메라 썸네일을 전송하기 위해서 프리뷰 콜백을 설정함.
            mCamera.setPreviewCallback(mCameraPreviewCallback);
            // The preview stops once takePicture runs, so it must be restarted here or no more
            // frames would arrive.
            mCamera.startPreview();
        }
    };

    private CamcorderController mCamController = null;

    /**
     * Called when recording stops: the camera is reopened facing the same way, attached to the
     * holder given to setHolder, and sized again.
     */
    private ICamcorderCallback mCamcorderCallback = new ICamcorderCallback() {
        @Override
        public void onRecorderStop() {
            cameraRelease();
            mCamera =  openCamera(currentCameraDirection);
            cameraInit(mHolder);
            changeCameraParams();
        }
    };

    public void setCameraView(CameraView cameraView) {
        this.mCameraView = cameraView;
    }

    public void setHandler(Handler handler) {
        this.mActionHandler = handler;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera facing currentCameraDirection, which starts as back; the result can be
        // null if no camera matches, and cameraInit then does nothing.
        mCamera =  openCamera(currentCameraDirection);

        initSound();
        cameraInit(holder);
    }

    /**
     * Attaches the preview to the surface and starts frame streaming; it does nothing without an
     * open camera, and a failed attach is only logged.
     */
    private void cameraInit(SurfaceHolder holder) {
        try {
            if (mCamera != null) {
                mCamera.setPreviewDisplay(holder);
                mCamera.setPreviewCallback(mCameraPreviewCallback);
            }
        } catch (IOException ex) {
            LogWrite.e(TAG, "cameraInit IOException holder=" + holder + ", ex="
                    + ex.getMessage());
        }
    }

    /**
     * Stops any recording first, then stops, detaches and releases the camera in that order, frees
     * the sound pool and ends the frame send thread.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamController != null && mCamController.isRecording()) {
            mCamController.cmdCamcorder();
        }
        if (mCamera != null) {
            // 비디오 플레이 중지
            mCamera.stopPreview();
            // 데이터 전송 끝
            mCamera.setPreviewCallback(null);
            // 비디오 종료
            mCamera.release();
            mCamera = null;
        }
        // surfaceCreated에서 다시 만든다.
        sound_pool.release();

        // 버퍼 전송 쓰레드 종료
        mCameraView.sendFinish();
    }

    /**
     * Chooses the preview size again each time the surface changes.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogWrite.i(TAG, "surfaceChanged format=" + format + ",width=" + width + ",height=" + height);
        changeCameraParams();
    }

    /**
     * Picks the supported preview size whose aspect ratio is within 0.1 of the view's width/height
     * and whose height is closest to the view height; if no size is that close in ratio, the
     * height match alone decides. Example: for a 1280x720 view, 1920x1080 and 1280x720 both pass
     * the ratio test, and 1280x720 wins with a height difference of 0. When two differences are
     * equal, the size listed first is kept. The preview is then fixed at 90 degrees and started.
     */
    public void changeCameraParams() {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // 지원되는 프리뷰 크기로 초기화
            int targetHeight = mCameraView.getHeight();
            double targetRatio = (double) mCameraView.getWidth() / targetHeight;
            List<Size> sizes = parameters.getSupportedPreviewSizes();
            Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > 0.1) continue;
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;
                for (Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            mFrameWidth = optimalSize.width;
            mFrameHeight = optimalSize.height;
            // 영상크기 설정
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);
            // 카메라 매개변수 설정
            mCamera.setParameters(parameters);
            // 프리뷰를 90도 회전
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        }
    }

    /**
     * 카메라 사진을 촬영함
     */
    public void shootCamera() {
        // 열린 카메라가 없으면(화면이 사라졌거나 열기에 실패) 촬영하지 않는다.
        if (mCamera == null) return;
        // Photo mode runs a countdown of shotTime seconds that ticks every 100 ms, then either
        // takes a single autofocus shot or starts a burst; camcorder mode drives the recorder
        // instead.
        if (cameraMode == 0) {
            timer = new CountDownTimer(shotTime * 1000, 100) {
                public void onTick(long millisUntilFinished) {
                    if (mActionHandler != null) {
                        Message msg = mActionHandler.obtainMessage();
                        msg.what = ConstValues.WHAT_TIMER_TICK;
                        // Ticks report remaining and total milliseconds, for example a value just
                        // under 3000 with arg2 3000 early in a 3-second countdown.
                        msg.arg1 = (int) millisUntilFinished;
                        msg.arg2 = shotTime * 1000;
                        mActionHandler.sendMessage(msg);
                    }
                }

                public void onFinish() {
                    // A burst count of 1 means one shot: preview frames stop during focus and
                    // capture, and the JPEG callback turns them back on.
                    if (burstFrame == 1) {
                        LogWrite.i(TAG, "shootCamera 단독 촬영");
                        if (mActionHandler != null) {
                            mActionHandler.sendEmptyMessage(ConstValues.WHAT_SHOW_AUTO_FOCUS_WHITE);
                        }
                        playSound(sound_focus);
                        mCamera.setPreviewCallback(null);
                        mCamera.autoFocus(mAutoFocusCallback);
                    } else {
                        LogWrite.i(TAG, "shootCamera 연속 촬영 플래그 설정");
                        // From here the preview callback does the burst captures. Music volume is
                        // raised to its maximum because the capture sound plays on that stream,
                        // and the earlier volume is kept in curVol so it can be restored after the
                        // last capture.
                        isStartBurstShot = true;
                        AudioManager mAudioManager = (AudioManager) mCameraView.getContext().getSystemService(Context.AUDIO_SERVICE);
                        int maxVol = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // 현재 볼륨 저장
                        curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, AudioManager.FLAG_PLAY_SOUND);
                        Camera.Parameters params = mCamera.getParameters();
                        String flashmode = params.getFlashMode();
                        // 연속 촬영 중에는 플래시를 토치 모드로 유지
                        if (Camera.Parameters.FLASH_MODE_ON.equals(flashmode)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            mCamera.setParameters(params);
                        }
                    }
                    if (mActionHandler != null) {
                        //타이머 종료시, 카운트다운 제거
                        Message msg = mActionHandler.obtainMessage();
                        msg.what = ConstValues.WHAT_TIMER_TICK;
                        // arg1 0 tells the handler the countdown is over.
                        msg.arg1 = 0;
                        msg.arg2 = shotTime * 1000;
                        mActionHandler.sendMessage(msg);

                    }
                }
            };
            timer.start();
            // The button stays disabled until the JPEG callback or the end of the burst enables it
            // again.
            mActionHandler.sendEmptyMessage(ConstValues.WHAT_BUTTON_DISABLE);
        } else {
            // The controller is created once; later calls hand it the current camera, since the
            // camera object is replaced whenever it is reopened.
            if (mCamController == null) {
                mCamController = new CamcorderController(mCamera, mCameraView, mActionHandler);
                mCamController.setOnCamcorderCallback(mCamcorderCallback);
            } else {
                mCamController.setCamera(mCamera);
            }
            mCamController.cmdCamcorder();
        }
    }

    /**
     * Opens the default camera if none is open; unlike openCamera, it does not update
     * currentCameraDirection.
     */
    public void cameraOpen() {
        if (mCamera == null) {
            // 카메라 열기
            mCamera = Camera.open();
            mCamera.startPreview();
            LogWrite.i(TAG, "Camera.open()");
        }
    }

    /**
     * Does nothing when no camera is open; otherwise it stops, detaches and releases the camera
     * and clears mCamera so later calls see it as closed.
     */
    public void cameraRelease() {
        if (mCamera != null) {
            // 비디오 플레이 중지
            mCamera.stopPreview();
            // 데이터 전송 끝
            mCamera.setPreviewCallback(null);
            // 비디오 종료
            mCamera.release();
            mCamera = null;
            LogWrite.i(TAG, "cameraRelease()");
        }
    }

    public void setHolder(SurfaceHolder holder) {
        this.mHolder = holder;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void setTimer(int count) {
        this.shotTime = count;
    }

    /**
     * Toggles between the front and back cameras and returns the new value of
     * currentCameraDirection, the facing constant of the opened camera.
     */
    public int changeCamera() {
        // With a single camera, openCamera always picks index 0 and reports back facing, so
        // toggling from back returns back again. If no camera has the requested facing, mCamera
        // stays null and the old direction is returned.
        if (mCamera != null) {
            cameraRelease();
        }
        if (currentCameraDirection == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mCamera = openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        } else {
            mCamera = openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        cameraInit(mHolder);
        changeCameraParams();
        return currentCameraDirection;
    }

    public int getCurrentCameraDirection() {
        return currentCameraDirection;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera openCamera(int facing) {
        Camera cam=null;
        // Before Gingerbread only the default camera can be opened, and the facing argument is
        // ignored.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            cam = Camera.open();
        } else {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int cameraCount = Camera.getNumberOfCameras();
            // A single camera is opened and recorded as back facing, whatever its real facing.
            if(cameraCount ==1){
                Camera.getCameraInfo(0, cameraInfo);
                currentCameraDirection = Camera.CameraInfo.CAMERA_FACING_BACK;
                cam = Camera.open(0);
            } else {
                // Takes the first camera with the requested facing that opens; a RuntimeException
                // from open moves on to the next match.
                for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == facing) {
                        try {
                            // The camera is opened by its index and its facing stored as the
                            // direction. If no camera matches or opening fails, null is returned
                            // and the direction stays as it was.
                            cam = Camera.open(camIdx);
                            currentCameraDirection = cameraInfo.facing;
                            break;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } 
        return cam;
    }

    /**
     * Sets both the remaining and the original burst count; a value of 1 selects single shots in
     * shootCamera.
     */
    public void setBusrtFrame(int burstFrame) {
        this.burstFrame = burstFrame;
        this.originBurstFrame = burstFrame;
    }

    public void setCameraMode(int cameraMode) {
        // Only a change from camcorder mode to photo mode stops any recording and posts a
        // mode-change message; other changes just store the value.
        if(this.cameraMode == 1 && cameraMode == 0) {
            if(mCamController != null && mCamController.isRecording()) {
                mCamController.cmdCamcorder();
            }

            if(mActionHandler == null) {
                return;
            }
            Message msg = mActionHandler.obtainMessage();
            msg.what = ConstValues.WHAT_CHANGE_CAMERA_MODE;
            mActionHandler.sendMessage(msg);
        }
        this.cameraMode = cameraMode;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    /**
     * Both sounds are loaded on STREAM_MUSIC, the stream a burst raises to full volume; their load
     * IDs are kept for playSound.
     */
    private void initSound() {
        sound_pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        sound_picture = sound_pool.load(mCameraView.getContext(), R.raw.camera1, 1);
        sound_focus = sound_pool.load(mCameraView.getContext(), R.raw.camerabeepsuccess, 1);
    }

    /**
     * Plays once at full left and right volume at normal rate.
     */
    private void playSound(int soundAsset) {
        sound_pool.play(soundAsset, 1, 1, 0, 0, 1);
    }

    /**
     * The raw value is stored first, then converted with (90 * rotate + 90) % 360: 0 gives 90, 1
     * gives 180, 3 gives 0. The conversion is skipped while recording, and any exception,
     * including one from a null camera, is only logged.
     */
    public void setCameraRotate(int rotate) {
        currentRotate = rotate;
        if(mCamController == null || !mCamController.isRecording()) {
            try{
                Camera.Parameters mParameter = mCamera.getParameters();
                rotate = (90 * rotate + 90) % 360;
                mParameter.setRotation(rotate);
                mCamera.setParameters(mParameter);
            } catch (Exception e) {
                LogWrite.e(TAG, "setCameraRotate Exception " + e.getMessage());
            }
        }
    }

    // 촬영 및 녹화 중지
    public void allStop() {
        // Stops recording, cancels any pending countdown, ends a burst and resets its count, then
        // tells the handler to clear the burst counter and hide the focus mark.
        if(mCamController !=null && mCamController.isRecording()) {
            mCamController.cmdCamcorder();
        }
        if (timer != null) {
            timer.cancel();
        }
        isStartBurstShot = false;
        burstFrame = originBurstFrame;
        Message msg = mActionHandler.obtainMessage();
        msg.what = ConstValues.WHAT_BURSTSHOT_COUNT;
        msg.arg1 = -1;
        mActionHandler.sendMessage(msg);
        mActionHandler.sendEmptyMessage(ConstValues.WHAT_SHOW_AUTO_FOCUS_GONE);
    }
}
