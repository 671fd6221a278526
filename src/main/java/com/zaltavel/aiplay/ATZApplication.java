/*
 * Application subclass that loads the native libraries when the class initializes. Its onCreate
 * then copies the bundled model file into the documents directory and builds the recognizer,
 * denoiser and pitch detector from it and from fixed parameters. The engines and the Application
 * instance sit in static fields read through static getters, so those getters return null until
 * onCreate has run. It also holds shared references, the recorder callback, recognition callback,
 * camera presenter and user info, that other code exchanges through set/get pairs.
 */
package com.zaltavel.aiplay;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.obnovo.app.Denoiser;
import com.obnovo.app.NSLevel;
import com.obnovo.app.PianoReger;
import com.obnovo.app.PitchDetector;
import com.obnovo.app.RegCallbackFunc;
import com.obnovo.app.VarificationCallbackFunc;
import com.obnovo.app.VarificationResult;
import com.zaltavel.aiplay.recorder.audio.RecorderContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ATZApplication extends Application{
    final String TAG = ATZApplication.class.getSimpleName();

    private static PianoReger pianoReger;
    private static Denoiser denoiser;
    private static PitchDetector pitchDetector;
    /**
     * Volatile so that the Handler assigned in onCreate is visible to other threads; it posts to
     * the main looper.
     */
    public static volatile Handler applicationHandler;
    private static ATZApplication instance;
    private RecorderContract.RecorderCallback recorderCallback;
    private RegCallbackFunc callbackFunc;
    private CameraPresenter cameraPresenter;
    private UserInfo userInfo;

    // 加载动态库的静态区
    static {
        // Runs once when the class initializes, before onCreate, so the native methods in
        // com.obnovo.app can resolve; loadLibrary throws UnsatisfiedLinkError if a library is
        // absent.
        System.loadLibrary("lame-lib");
        System.loadLibrary("atzmobilesdk");
        Log.d("ATZApplicaiton", "Load JNI libraries");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        applicationHandler = new Handler(getApplicationContext().getMainLooper());
        instance = this;

        Log.d("ATZApplication", getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString());
        // The copy has to come first, because CreateReger below is given the path of the copied
        // model.bin; the copy runs on every launch and overwrites any existing file.
        copyFile(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString(), "model.bin", R.raw.model);

        pianoReger = PianoReger.CreateReger("",
                getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).toString() + "/model.bin",
                "series",
                0.0f,
                0.01f,
                0.01f,
                null);
        Log.d("ATZApplication", "Create reger succ");

        // The denoiser uses the 16000 Hz RECORDING_SAMPLERATE, while the pitch detector below is
        // created with 8000.
        denoiser = Denoiser.CreateDenoiser(AppConstants.RECORDING_SAMPLERATE, NSLevel.KHIGH);

        // Arguments are framesize 2048, hopDuration 512, sampleRate 8000 and freqBins 20; Reset
        // then sets minDb 60, hitSth1 and hitSth2 to 2.0, and playSth 0.5.
        pitchDetector = PitchDetector.CreatePitchDetector(2048, 512, 8000, 20);
        pitchDetector.Reset(60,2.0f,2.0f,0.5f);
    }


    private void copyFile(String dirFile, String filename, int sourceFileId) {
        String destPath = dirFile + "/" +filename;
        try {
            File dirFolder = new File(dirFile);
            if(!dirFolder.exists())
                dirFolder.mkdirs();
            File destFile = new File(destPath);
            Log.d(TAG,"模型文件不存在，正在拷贝");
            // Both streams are closed whether or not the copy finishes.
            try (InputStream is = getResources().openRawResource(sourceFileId);
                 FileOutputStream fos = new FileOutputStream(destFile)) {

                int length = is.available();

                byte[] buf = new byte[1024];
                int size;
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream; any
                // exception is caught and printed, and onCreate still goes on to CreateReger.
                while ((size = is.read(buf)) > 0) {
                    fos.write(buf, 0, size);
                }
                Log.d(TAG, "模型拷贝完成, " + length + "byte");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PianoReger getPianoReger() {
        return pianoReger;
    }

    public static Denoiser getDenoiser() {
        return denoiser;
    }

    public static PitchDetector getPitchDetector() {
        return pitchDetector;
    }

    public static ATZApplication getATZApplication() {
        return instance;
    }

    public void setRecorderCallback(RecorderContract.RecorderCallback recorderCallback) {
        this.recorderCallback = recorderCallback;
    }

    public RecorderContract.RecorderCallback getRecorderCallback () {
        return recorderCallback;
    }

    public void setCallbackFunc(RegCallbackFunc callbackFunc) {
        this.callbackFunc = callbackFunc;
    }

    public RegCallbackFunc getCallbackFunc() {
        return callbackFunc;
    }

    public void setCameraPresenter(CameraPresenter presenter) {
        this.cameraPresenter = presenter;
    }

    public CameraPresenter getCameraPresenter() {
        return cameraPresenter;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * Logs each verification result and returns false.
     */
    VarificationCallbackFunc varificationCallbackFunc = new VarificationCallbackFunc() {
        @Override
        public boolean runVarificationCallback(VarificationResult arg) {
            Log.d("VarificationCallback", arg.toString());
            return false;
        }
    };
}
