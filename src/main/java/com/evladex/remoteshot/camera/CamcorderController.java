/*
 * Toggles video recording on a shared camera through MediaRecorder: each call to cmdCamcorder
 * either builds, prepares and starts a new recorder, or stops it and tears it down. It then flips
 * isRecording and posts WHAT_CAMERA_RECORDING to the UI handler. Preparation stops the preview,
 * unlocks the camera, picks a CamcorderProfile, names the output file by the current time, and
 * starts a MovieTimerThread on the UI handler. Teardown releases the recorder and relocks the
 * camera. It then has the media scanner index the file or deletes it and reports an error, stops
 * the timer thread and notifies the callback.
 */
package com.evladex.remoteshot.camera;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.evladex.remoteshot.remotecontrol.feature.MovieTimerThread;
import com.evladex.remoteshot.util.FileUtil;
import com.evladex.remoteshot.util.LogWrite;
import com.evladex.remoteshot.value.ConstValues;

import java.io.File;
import java.io.IOException;

public class CamcorderController {
    private static final String TAG = "CamcorderController";

    private MediaRecorder mVideoRecorder = null;
    private Camera mCamera = null;
    private String saveFile = null;
    private CameraView mCameraView = null;
    private Handler mUIHandler;

    // 콜백 클래스
    private ICamcorderCallback mCamcorderCallback = null;

    /**
     * Flips only after a successful start or after a stop; a failed start returns early and leaves
     * it false.
     */
    private boolean isRecording = false;

    /**
     * A new thread is made for each recording in prepareMediaRecorder and told to end in
     * releaseCamcorder.
     */
    private MovieTimerThread mMovieTimerThread;

    /**
     * 생성자 클래스 초기화 함수
     */
    public CamcorderController(Camera camera, CameraView mCameraView, Handler UIHandler) {
        this.mCamera = camera;
        this.mCameraView = mCameraView;
        this.mUIHandler = UIHandler;
    }

    /**
     * 카메라 객체 설정
     * @param camera
     */
    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    /**
     * 콜백 함수 설정
     * @param callback
     */
    public void setOnCamcorderCallback(ICamcorderCallback callback) {
        this.mCamcorderCallback = callback;
    }


    /**
     * @return CamcorderProfile
     */
    private CamcorderProfile getDeviceFromCamcorderProfile() {
        CamcorderProfile profile = null;
        // From Honeycomb on, 480p is preferred over 720p; if neither exists, profile stays null
        // and falls through to the checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }
        }
        // On this model any earlier choice is replaced by a QCIF profile rewritten to 640x480 at
        // 30 fps, 12,000,000 bps MPEG-4 SP video and 16,000 bps audio.
        if (android.os.Build.MODEL.equals("SHW-M380S")) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QCIF);

            profile.videoFrameHeight = 480;
            profile.videoFrameWidth = 640;
            profile.videoFrameRate = 30;
            profile.videoBitRate = 12000000;
            profile.videoCodec = MediaRecorder.VideoEncoder.MPEG_4_SP;

            profile.audioBitRate = 16000;


        }
        // Reached below Honeycomb, or when neither 480p nor 720p is available.
        if (profile == null) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }
        return profile;
    }

    /**
     * MediaRecorder 준비
     * @return boolean - 성공 여부
     */
    private boolean prepareMediaRecorder() {
        // A new recorder is built on every start; releaseMediaRecorder nulls it again, so at most
        // one exists while recording. The last recording's path is dropped until this one has its own.
        mVideoRecorder = new MediaRecorder();
        saveFile = null;
        // MediaRecorder can only use the camera after it is unlocked, so this must come before
        // setCamera; releaseCamcorder locks it again.
        mCamera.stopPreview();  // 미리보기 중지


        mCamera.unlock();   // 카메라 인스턴스 잠금 해체

        mVideoRecorder.setCamera(mCamera);
        // 영상 소스 설정 - 카메라
        mVideoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // 음성 소스 설정 - 마이크
        mVideoRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

        // 출력 포맷 설정
        CamcorderProfile profile = null;
        // On false, cmdCamcorder calls releaseCamcorder; saveFile is still null here, so the
        // SD-card-full message is sent as well as the prepare error.
        try {
            profile = getDeviceFromCamcorderProfile();
        }catch (RuntimeException rex){
            LogWrite.e(TAG, "prepareMediaRecorder RuntimeException " + rex.getMessage());
            return false;
        }


        if (profile != null) {
            LogWrite.d(TAG, "profile.audioBitRate = " + profile.audioBitRate);
            LogWrite.d(TAG, "profile.audioChannels = " + profile.audioChannels);
            LogWrite.d(TAG, "profile.audioCodec = " + profile.audioCodec);
            LogWrite.d(TAG, "profile.audioSampleRate = " + profile.audioSampleRate);
            LogWrite.d(TAG, "profile.duration = " + profile.duration);
            LogWrite.d(TAG, "profile.fileFormat = " + profile.fileFormat);
            LogWrite.d(TAG, "profile.quality = " + profile.quality);
            LogWrite.d(TAG, "profile.videoBitRate = " + profile.videoBitRate);
            LogWrite.d(TAG, "profile.videoCodec = " + profile.videoCodec);
            LogWrite.d(TAG, "profile.videoFrameHeight = " + profile.videoFrameHeight);
            LogWrite.d(TAG, "profile.videoFrameRate = " + profile.videoFrameRate);
            LogWrite.d(TAG, "profile.videoFrameWidth = " + profile.videoFrameWidth);


            // set CamcorderProfile in mVideoRecorder
            mVideoRecorder.setProfile(profile);

            // 저장 경로 설정
            saveFile = FileUtil.IMAGE_DIRECTORY + "/" + System.currentTimeMillis() + "." + getMovExtend(profile.fileFormat);
            // For an MPEG_4 profile at time 123456 ms this is IMAGE_DIRECTORY/123456.mp4; the path
            // is kept so teardown can check, scan or delete it.
            mVideoRecorder.setOutputFile(saveFile);

            // 비디오 미리보기 화면 설정
            mVideoRecorder.setPreviewDisplay(mCameraView.getHolder().getSurface());
            // Any failure returns false with saveFile already set, so releaseCamcorder deletes the
            // file if it is empty.
            try {
                mVideoRecorder.prepare();
            } catch (IllegalArgumentException ex) {
                LogWrite.e(TAG, "prepareMediaRecorder/IllegalArgumentException " + ex.getMessage());
                return false;
            } catch (IOException ex) {
                LogWrite.e(TAG, "prepareMediaRecorder/IOException " + ex.getMessage());
                return false;
            } catch (Exception ex) {
                LogWrite.e(TAG, "prepareMediaRecorder/Exception " + ex.getMessage());
                return false;
            }
            // Started before start() is called on the recorder, so if start throws,
            // releaseCamcorder still stops this thread.
            mMovieTimerThread = new MovieTimerThread(mUIHandler);
            mMovieTimerThread.start();
        } else {
            LogWrite.w(TAG, "prepareMediaRecorder profile is null failed ");
            return false;
        }
        return true;
    }

    /**
     * 녹화 중인지 여부
     * @return boolean
     */
    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 카메라 동영상 촬영
     */
    public void cmdCamcorder() {

        if (isRecording == false) {
            // MediaRecorder 준비 시작
            if (prepareMediaRecorder()) {
                // 녹화 시작
                try {
                    mVideoRecorder.start();
                } catch (Exception e) {
                    LogWrite.e(TAG, "MediaRecorder start() Exception " + e.getMessage());
                    releaseCamcorder();
                    mUIHandler.sendEmptyMessage(ConstValues.WHAT_CAMERA_PREPARE_ERROR);
                    return;
                }
            } else {
                // 녹화 실패
                LogWrite.w(TAG, "prepareMediaRecorder fail");
                releaseCamcorder();
                mUIHandler.sendEmptyMessage(ConstValues.WHAT_CAMERA_PREPARE_ERROR);
                return;
            }
        } else {
            // 녹화 중지
            try {
                // If stop throws, the file is deleted; isCorrectRecording then sees length 0, so
                // teardown sends the SD-card-full message.
                mVideoRecorder.stop();
            } catch (RuntimeException e) {
                // 받은 데이터가 없으면(시작 직후 중지) stop이 실패하고 출력 파일은 쓸 수 없다.
                LogWrite.e(TAG, "MediaRecorder stop() Exception " + e.getMessage());
                new File(saveFile).delete();
            }
            LogWrite.i(TAG, "MediaRecorder.stop()");
            // MediaRecorder 해제
            releaseCamcorder();
        }

        // 녹화 상태 토글
        isRecording = !isRecording;

        // arg1 carries the new state: 1 right after starting, 0 right after stopping.
        if (mUIHandler != null) {
            Message msg = mUIHandler.obtainMessage();
            msg.what = ConstValues.WHAT_CAMERA_RECORDING;
            msg.arg1 = isRecording ? 1 : 0;
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Any format other than MPEG_4 yields "3gp".
     */
    private String getMovExtend(int fileFormat) {
        String extend = "3gp";

        switch (fileFormat) {
            case MediaRecorder.OutputFormat.MPEG_4:
                extend = "mp4";
                break;
            case MediaRecorder.OutputFormat.THREE_GPP:
                extend = "3gp";
                break;
        }
        return extend;
    }

    /**
     * MediaRecorder 해제
     */
    private void releaseCamcorder() {
        // MediaRecorder 해제
        releaseMediaRecorder();

        // 카메라 인스턴스 잠금
        if (mCamera != null) {
            mCamera.lock();
        }

        // 정상적으로 녹화콜백
        if (saveFile != null && isCorrectRecording(saveFile)
        ) {

            // 갤러리 스캔
            CameraActUtil.mediaScanningExternalStorage(mCameraView.getContext(), saveFile);

        }else{
        	// This branch covers both a null path and an empty or missing file: after a failed
        	// prepare, a failed start or a stop with no data.
        	if (saveFile != null) {
        		File file = new File(saveFile);
        		file.delete();
        	}
            mUIHandler.sendEmptyMessage(ConstValues.WHAT_CAMERA_RECORD_ERROR_SDCARD_FULL);
        }

        // Ends the timer started in prepareMediaRecorder; null before the first prepare that got
        // this far.
        if(mMovieTimerThread != null){
            mMovieTimerThread.setThreadRun(false);
        }


        // Called on every teardown, including after failed starts, not only after a normal stop.
        if (mCamcorderCallback != null) {
            mCamcorderCallback.onRecorderStop();
        }


        LogWrite.i(TAG, "releaseCamcorder()");
    }

    /**
     * 정상적으로 녹화가 동영상이 녹화가 되었는지 체크
     *
     * @param saveFilePath - String
     * @return boolean
     */
    private boolean isCorrectRecording(String saveFilePath) {
        File aFile = new File(saveFilePath);
        // File.length() returns 0 for a file that does not exist, so a missing file counts as
        // failed too.
        if (aFile.length() > 0) {
            return true;
        }

        return false;
    }

    /**
     * MediaRecorder release
     */
    private void releaseMediaRecorder() {
        // The null check makes a second release do nothing; nulling the field lets the next
        // prepare build a new recorder.
        if (mVideoRecorder != null) {
            // clear recorder configuration
            mVideoRecorder.reset();

            // release the recorder object
            mVideoRecorder.release();

            mVideoRecorder = null;
        }
        LogWrite.i(TAG, "releaseMediaRecorder()");
    }


}
