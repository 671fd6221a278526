/*
 * Hosts the recorder in a bound Android service so recording can run as a foreground service with
 * a notification. Clients bind, call MsgBinder.getService to reach this instance, set callbacks,
 * and then start and stop recording, all of which delegate to the Mp3Recorder created in onCreate.
 * setPianoCallback also prepares the recorder with the app's music directory, so it has to come
 * before startRecord. startRecord enters the foreground before starting capture, and stopRecord
 * leaves it and removes the notification.
 */
package com.zaltavel.aiplay.recorder.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obnovo.app.PDTCallbackFunc;
import com.obnovo.app.RegCallbackFunc;
import com.zaltavel.aiplay.FlutterHostActivity;
import com.zaltavel.aiplay.R;

public class RecordService extends Service {
    private String TAG = RecordService.class.getSimpleName();

    private RecorderContract.Recorder recorder = null;
    private RegCallbackFunc callbackFunc;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new binder that exposes this service instance directly, so callers
        // call its methods in-process.
        return new MsgBinder();
    }

    public void setRecorderCallback(RecorderContract.RecorderCallback callback) {
        recorder.setRecorderCallback(callback);
    }

    public void setPianoCallback(RegCallbackFunc func){
        recorder.setPianoCallback(func);
        // Prepares the recorder to write into the app-specific external Music directory each time
        // a piano callback is set.
        recorder.prepare(getExternalFilesDir(Environment.DIRECTORY_MUSIC).toString());
    }

    public void setPdtCallback(PDTCallbackFunc func){
        recorder.setPdtCallbackFunc(func);
    }

    @Override
    public void onCreate() {
        // Created before super.onCreate, so the recorder exists before any bound client can call
        // the delegating methods.
        recorder = new Mp3Recorder();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on the caller's thread, including the half-second pause; an interrupt during the pause
     * is only printed and recording still starts. Returns whatever string the recorder's
     * startRecording produces.
     */
    public String startRecord(int recordType, boolean lastOne) {
        startForegroundService();
        try {
            // wait 0.5 second before starting the recording
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return recorder.startRecording(recordType, lastOne);
    }

    //    这里要启用前台服务
    private void startForegroundService() {
        String NOTIFICATION_CHANNEL_ID = "com.example.ndk.N1";
        String channelName = "ATZ_Recording";

        // Notification channels exist only from API 26, so older versions skip creating one and
        // the builder's channel id has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            service.createNotificationChannel(channel);
        }

        Intent intent = new Intent(this, FlutterHostActivity.class);
        // SINGLE_TOP makes a tap on the notification reuse the host activity if it is already on
        // top instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0 ,intent, 0);
        
        Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.isrecording))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingIntent)
                .build();

        int recordingId = 123;
        // Shows the notification and keeps the service in the foreground until stopForeground is
        // called in stopRecord or onDestroy.
        startForeground(recordingId , notification);
    }

    public boolean stopRecord() {
        // Leaves the foreground state and removes the notification before the recorder is stopped.
        stopForeground(STOP_FOREGROUND_REMOVE);
        return recorder.stopRecording();
    }

    public void clearBuffer() {
        recorder.clearBuffer();
    }

    @Override
    public void onDestroy() {
        // Stops recording when the service is destroyed, so unbinding does not leave capture
        // running.
        recorder.stopRecording();
        stopForeground(true);
        super.onDestroy();
    }

    public class MsgBinder extends Binder {
        /**
         * 获取当前Service的实例
         */
        public RecordService getService() {
            return RecordService.this;
        }
    }

    public enum Control {
        PLAY,
        STOP,
    }
}
