/*
 * Records microphone audio with AudioRecord on its own thread and hands each chunk to worker
 * threads. In chat mode raw PCM bytes go to SubmitMp3Thread. Other modes downsample to normalized
 * floats for PianoAnalysisThread, and the evaluation, practice, alignment and MIDI modes also
 * encode to MP3 through LameUtil for the submit thread. startRecording builds the device,
 * registers recognizer callbacks, then starts the 40 ms progress timer and the threads, so
 * callbacks must be set before it. stopRecording clears the volatile isRecording flag, which ends
 * the read loop; that thread then flushes, sends an end marker and joins the workers.
 */
package com.zaltavel.aiplay.recorder.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.obnovo.app.PDTCallbackFunc;
import com.obnovo.app.ProcessType;
import com.obnovo.app.RegCallbackFunc;
import com.zaltavel.aiplay.ATZApplication;
import com.zaltavel.aiplay.AppConstants;
import com.zaltavel.aiplay.exception.RecorderException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Mp3Recorder implements RecorderContract.Recorder {

    /**
     * Mode codes passed to startRecording; they decide which recognizer callback is registered,
     * whether audio is MP3 encoded, which read loop runs and whether onStopRecord fires.
     */
    static public int RECORDMODE_FOLLOWSHEETMUSIC = 0;
    static public int RECORDMODE_PRACTICE = 1;
    static public int RECORDMODE_EVALUATION = 2;
    static public int RECORDMODE_EVALUATION_ALIGN = 3;
    static public int RECORDMODE_PDT = 4;
    static public int RECORDMODE_MIDI = 5;
    static public int RECORDMODE_CHAT = 6;
    private int recordMode;

    private String TAG = Mp3Recorder.class.getSimpleName();

    /**
     * Second-resolution timestamp set by startRecording and passed with every callback.
     */
    private String recordId = "";
    private String dir;
    private AudioRecord recorder = null;
    /**
     * Byte size of one read, rounded by initRecorder to a whole number of frameCount-sample
     * frames.
     */
    private int bufferSize = 0;
    private int sampleRate = AppConstants.RECORDING_SAMPLERATE;     // 采样频率
    private int channel = AudioFormat.CHANNEL_IN_MONO;            //录音通道（单声道）
    private int frameCount = 160;
    private int bitrate = 256;                                        //256kbps
    private int maxVolume = 2000;
    /**
     * processPianoAudioData signals the submit thread once the summed MP3 chunk duration passes
     * this many seconds.
     */
    private int submitFrameDuration = 10;                         //提交数据时每帧持续时长，单位：s
    private float sizePerSecond = 43715.848F;
    private int encodingFmt = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once at construction from encodingFmt's initial value, so 2 bytes per sample for
     * 16-bit PCM.
     */
    private int bytesPerFrame = (encodingFmt == AudioFormat.ENCODING_PCM_16BIT) ? 2 : 1;
    private Thread recordingThread;
    private DataEncodeThread encodeThread;
    private SubmitMp3Thread submitMp3Thread;
    private PianoAnalysisThread pianoAnalysisThread;
    /**
     * Volatile so the recording thread sees the false written by stopRecording on another thread
     * and leaves its loop.
     */
    private volatile boolean isRecording = false;
    private Timer timerProgress;
    private int idx = 0;
    /**
     * Wall-clock time of the last handed-off chunk; each chunk's duration is now minus this, after
     * which it moves forward to now.
     */
    private Date dateStart;

    /**
     * Milliseconds reported by the progress timer, advanced 40 per tick and reset on stop.
     */
    private long progress = 0;
    private int lastVal = 0;

    private List<Mp3Buffer> frameMp3BufferList = null;

    private RecorderContract.RecorderCallback recorderCallback;
    private RegCallbackFunc pianoCallback;
    private PDTCallbackFunc pdtCallbackFunc;

    public Mp3Recorder() {
        frameMp3BufferList = Collections.synchronizedList(new LinkedList<Mp3Buffer>());
    }

    @Override
    public void setRecorderCallback(RecorderContract.RecorderCallback recorderCallback) {
        this.recorderCallback = recorderCallback;
    }

    @Override
    public void setPianoCallback(RegCallbackFunc pianoCallback) {
        this.pianoCallback = pianoCallback;
    }

    @Override
    public void setPdtCallbackFunc(PDTCallbackFunc pdtCallbackFunc) {
        this.pdtCallbackFunc = pdtCallbackFunc;
    }

    @Override
    public void prepare(String dir) {
        this.dir = dir;
    }

    /**
     * Builds the AudioRecord and reports onRecordingError when it cannot be created or
     * initialized. For example, a minimum of 2000 bytes is 1000 samples; 1000 % 160 = 40, so 120
     * samples are added, giving 1120 samples and a 2240-byte read size. The device's own buffer is
     * three times that.
     */
    private void initRecorder(boolean echoCancel) {
        try {
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, encodingFmt);
            // Rounding works in samples, so the byte count is converted first and converted back
            // afterwards.
            bufferSize /= bytesPerFrame;
            if (bufferSize % frameCount != 0) {
                bufferSize += (frameCount - bufferSize % frameCount);
            }
            bufferSize *= bytesPerFrame;
            // The VOICE_COMMUNICATION source is tuned for calls, where the platform may apply echo
            // cancellation; MIC gives the unprocessed microphone.
            if (echoCancel) {
                this.recorder = new AudioRecord(
                        MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                        sampleRate,
                        channel,
                        encodingFmt,
                        bufferSize * 3);
            } else {
                this.recorder = new AudioRecord(
                        MediaRecorder.AudioSource.MIC,
                        sampleRate,
                        channel,
                        encodingFmt,
                        bufferSize * 3);
            }
        } catch (IllegalArgumentException e) {
            // 创建AudioRecord失败
            Log.d(TAG, Log.getStackTraceString(new Exception()));
            if (recorder != null) {
                recorder.release();
            }
        }

        // Covers both a thrown constructor and a device the platform could not initialize;
        // startRecording then fails its own state check and returns "".
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            if (recorderCallback != null) {
                Log.d(TAG, "recorder onRecordingError 4");
                recorderCallback.onRecordingError(recordId, new RecorderException());
            }
        }
    }

    /**
     * Returns the new record id, or "" when already recording or when any step fails; failures
     * after the device is built are also reported through onRecordingError.
     */
    @Override
    public String startRecording(int mode, boolean echoCancel) {
        if (isRecording) return "";
        recordMode = mode;
        // Frees the previous device before a new one is built for this session.
        if (recorder != null) {
            recorder.release();
        }
        initRecorder(echoCancel);

        // Follow-sheet-music and alignment modes feed the piano recognizer, so its callback is
        // registered and its state reset before any audio thread starts.
        if (recordMode == RECORDMODE_FOLLOWSHEETMUSIC || recordMode == RECORDMODE_EVALUATION_ALIGN) {
            if (ATZApplication.getPianoReger() != null) {
                ATZApplication.getPianoReger().RegisterCallbackFunc(pianoCallback);
                ATZApplication.getPianoReger().Reset(ProcessType.FOLLOWSHEETMUSIC);
                ATZApplication.getPianoReger().SetOverlapParams(2, 2);
            }
        }
        // Pitch-detection mode only registers pdtCallbackFunc with the pitch detector.
        if (recordMode == RECORDMODE_PDT) {
            if (ATZApplication.getPitchDetector() != null) {
                ATZApplication.getPitchDetector().RegisterCallbackFunc(pdtCallbackFunc);
            }
        }

        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            try {
                dateStart = new Date(System.currentTimeMillis());
                // Because the id has one-second resolution, two starts within the same second
                // share it.
                recordId = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(dateStart);
                recorder.startRecording();
                // startRecording can return without the device actually recording, so the state is
                // checked before any thread starts.
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    Log.d(TAG, "recorder.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING");
                    if (recorderCallback != null) {
                        Log.d(TAG, "recorder onRecordingError start");
                        recorderCallback.onRecordingError(recordId, new RecorderException());
                        Log.d(TAG, "recorder onRecordingError end");
                    }
                    return "";
                } else {
                    // The flag is set before recordingThread starts, or its loop condition would
                    // be false at once. The workers start first because the recording loop calls
                    // into them on its first read.
                    startRecordingTimer();
                    isRecording = true;
                    idx++;
                    Log.d(TAG, "2");
                    pianoAnalysisThread = new PianoAnalysisThread(recordMode);
                    pianoAnalysisThread.start();
                    submitMp3Thread = new SubmitMp3Thread(mode, recorderCallback, recordId);
                    submitMp3Thread.start();
                    Log.d(TAG, "3");
                    recordingThread = new Thread(new Runnable() {
                        public void run() {
                            // Chat mode keeps raw PCM; every other mode goes through the analysis
                            // and encoding loop.
                            if (mode == RECORDMODE_CHAT) {
                                processChatData();
                            } else {
                                processPianoAudioData();
                            }
                        }
                    }, "AudioRecorder Thread");
                    recordingThread.start();
                    Log.d(TAG, "4");
                    if (recorderCallback != null) {
                        recorderCallback.onStartRecord(recordId);
                    }
                    Log.d(TAG, "StartRecording");
                    return recordId;
                }
            } catch (Exception e) {
                Log.d(TAG, "5");
                if (recorderCallback != null) {
                    Log.d(TAG, "recorder onRecordingError 1");
                    recorderCallback.onRecordingError(recordId, new RecorderException());
                }
            }
        }
        return "";
    }

    /**
     * Does not wait for the recording thread: clearing isRecording lets that thread drain, flush
     * and join the workers on its own. Returns true only when the device stopped; false when it
     * was never built, never initialized, or stop threw. Among the defined modes only
     * follow-sheet-music and PDT get onStopRecord here.
     */
    @Override
    public boolean stopRecording() {
        if (recorder != null) {
            Log.d(TAG, "stopRecording");
            isRecording = false;
            Log.d(TAG, "native record stop0");
            stopRecordingTimer();
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                Log.d(TAG, "native record stop1");
                try {
                    recorder.stop();
                    if (recordMode == RECORDMODE_EVALUATION || recordMode == RECORDMODE_PRACTICE
                            || recordMode == RECORDMODE_EVALUATION_ALIGN || recordMode == RECORDMODE_MIDI || recordMode == RECORDMODE_CHAT) {

                    } else {
                        recorderCallback.onStopRecord(recordId);
                        Log.d(TAG, "native record stop2");
                    }
                    Log.d(TAG, "native record stop succ");
                    return true;
                } catch (IllegalStateException e) {
                    Log.d(TAG, "native record stop3");
                    if (recorderCallback != null) {
                        Log.d(TAG, "recorder onRecordingError 2");
                        recorderCallback.onRecordingError(recordId, new RecorderException());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isRecording() {
        return isRecording;
    }

    @Override
    public void clearBuffer() {

    }

    /**
     * Chat loop: each non-empty read goes to the submit thread as PCM, with the wall-clock time
     * since the previous chunk as its duration in seconds. After the loop one more read picks up
     * what the stopped device still returns, and it is sent with end set before submitPCMData is
     * called.
     */
    private void processChatData() {

        int read = 0;
        byte[] bytes = new byte[this.bufferSize];
        try {

            while (isRecording) {

                read = recorder.read(bytes, 0, this.bufferSize);

                if (read > 0) {
                    Date dateEnd = new Date(System.currentTimeMillis());
                    long durationMS = dateEnd.getTime() - dateStart.getTime();
                    dateStart = dateEnd;
                    float duration = durationMS / 1000.0f;
                    this.submitMp3Thread.appendPCMBuffer(bytes, read, duration, false);
                }
            }
            read = recorder.read(bytes, 0, this.bufferSize);
            // Zero counts here, so the end marker is sent even with no bytes left; a negative
            // error code from read skips it.
            if (read >= 0) {
                Date dateEnd = new Date(System.currentTimeMillis());
                long durationMS = dateEnd.getTime() - dateStart.getTime();
                dateStart = dateEnd;
                float duration = durationMS / 1000.0f;
                this.submitMp3Thread.appendPCMBuffer(bytes, read, duration, true);
            }
            if (submitMp3Thread.isAlive()) {
                submitMp3Thread.submitPCMData();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (recorderCallback != null) {
                Log.d(TAG, "recorder onRecordingError 3");
                recorderCallback.onRecordingError(recordId, new RecorderException());
            }
        }
    }

    /**
     * Analysis and encoding loop; one short[] read feeds both the piano analysis thread and, in
     * the four encoding modes, the MP3 encoder, whose output reaches the submit thread in batches
     * of about submitFrameDuration seconds. The MP3 buffer is 7200 bytes plus 2.5 bytes per
     * sample: 1920 samples give 7200 + 4800 = 12000 bytes.
     */
    private void processPianoAudioData() {
        short[] data = new short[this.bufferSize];
        byte[] mp3buffer = new byte[(int) (7200 + (data.length * 2 * 1.25))];

        try {
            if (recordMode == Mp3Recorder.RECORDMODE_EVALUATION || recordMode == RECORDMODE_PRACTICE || recordMode == RECORDMODE_EVALUATION_ALIGN || recordMode == RECORDMODE_MIDI) {
                // Mono encoder at the recording rate with 256 kbps and the quality-9 overload; it
                // must be initialized before the first encode.
                LameUtil.init(sampleRate, 1, sampleRate, bitrate);
            }

            double dCumulativeDuration = 0;
            while (isRecording) {

                int read = recorder.read(data, 0, this.bufferSize);
                if (read > 0) {

                    // 降采样到16kHz并归一化后交给识别线程
                    ArrayList<Float> currentfdata = new ArrayList<Float>();
                    // Keeps every step-th sample to reach 16 kHz: 48000 Hz gives step 3, 16000 Hz
                    // gives step 1. Dividing by 32767 maps 16-bit samples to about -1..1.
                    int step = sampleRate / 16000;
                    for (int i = 0; i < read; i += step) {
                        currentfdata.add(data[i] / 32767.0f);
                    }
                    this.pianoAnalysisThread.appendArrayList(currentfdata, 0, false);
                    if (pianoAnalysisThread.isAlive()) {
                        pianoAnalysisThread.sendProcessMsg();
                    }

                    if (recordMode == Mp3Recorder.RECORDMODE_EVALUATION || recordMode == RECORDMODE_PRACTICE
                            || recordMode == RECORDMODE_EVALUATION_ALIGN || recordMode == RECORDMODE_MIDI) {
                        // The same mono array is passed as both left and right input.
                        int encodedSize = LameUtil.encode(data, data, read, mp3buffer);
                        // The encoder can return 0 while it buffers; dateStart then stays put, so
                        // the next encoded chunk's duration also covers those reads.
                        if (encodedSize > 0) {
                            Date dateEnd = new Date(System.currentTimeMillis());
                            long durationMS = dateEnd.getTime() - dateStart.getTime();
                            dateStart = dateEnd;
                            float duration = durationMS / 1000.0f;
                            // Copies only the encoded bytes, because mp3buffer is reused by the
                            // next encode.
                            byte[] bufferTmp = new byte[encodedSize];
                            System.arraycopy(mp3buffer, 0, bufferTmp, 0, encodedSize);
                            this.submitMp3Thread.appendMp3Buffer(bufferTmp, encodedSize, duration, false);
                            dCumulativeDuration += duration;
                        }
                    }

                    // The counter resets to 0, not to the overshoot: 10.05 s triggers one signal
                    // and the 0.05 s is dropped from the next batch.
                    if (dCumulativeDuration > submitFrameDuration) {
                        if (submitMp3Thread.isAlive()) {
                            submitMp3Thread.sendProcessMsg();
                        }
                        dCumulativeDuration = 0;
                    }
                }
            }

            if (recordMode == Mp3Recorder.RECORDMODE_EVALUATION || recordMode == RECORDMODE_PRACTICE
                    || recordMode == RECORDMODE_EVALUATION_ALIGN || recordMode == RECORDMODE_MIDI) {

                // Writes the encoder's remaining frames into mp3buffer; flushedSize can be 0, and
                // the end flag is still sent.
                int flushedSize = LameUtil.flush(mp3buffer);

                // The encoder's last frames, with end set, tell the submit thread that the stream is
                // over.
                this.submitMp3Thread.appendMp3Buffer(mp3buffer, flushedSize, 0, true);
                if (submitMp3Thread.isAlive()) {
                    submitMp3Thread.sendProcessMsg();
                }
            } else if (recordMode == RECORDMODE_CHAT) {
                // An empty chunk with end set, so the submit thread still learns the stream is
                // over.
                this.submitMp3Thread.appendMp3Buffer(new byte[0], 0, 0, true);
                if (submitMp3Thread.isAlive()) {
                    submitMp3Thread.sendProcessMsg();
                }
            }

            // Blocks until both workers have exited, so the encoder is closed only afterwards and
            // this thread ends last.
            try {
                submitMp3Thread.join();
                pianoAnalysisThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (recordMode == Mp3Recorder.RECORDMODE_EVALUATION || recordMode == RECORDMODE_PRACTICE
                    || recordMode == RECORDMODE_EVALUATION_ALIGN || recordMode == RECORDMODE_MIDI) {
                LameUtil.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (recorderCallback != null) {
                Log.d(TAG, "recorder onRecordingError 3");
                recorderCallback.onRecordingError(recordId, new RecorderException());
            }
        }
    }

    /**
     * Root mean square of signed byte values: for {3, -4}, (9 + 16) / 2 = 12.5, and the square
     * root truncates to 3. With readSize 0 the previous lastVal is returned unchanged.
     */
    private int calculateRealVolume(byte[] buffer, int readSize) {
        double sum = 0;
        for (int i = 0; i < readSize; i++)
            sum += buffer[i] * buffer[i];
        if (readSize > 0) {
            lastVal = (int) Math.sqrt(sum / readSize);
        }

        return lastVal;
    }

    /**
     * A Timer thread ticks every 40 ms starting immediately; it reports before adding, so the
     * progress values sent are 0, 40, 80 and so on, with lastVal as the level.
     */
    private void startRecordingTimer() {
        timerProgress = new Timer();
        timerProgress.schedule(new TimerTask() {
            @Override
            public void run() {
                if (recorderCallback != null && recorder != null) {
                    recorderCallback.onRecordingProgress(recordId, progress, lastVal);
                    progress += 40;
                }
            }
        }, 0, 40);
    }

    /**
     * cancel stops further ticks and purge drops the cancelled task; progress is reset so the next
     * session reports from 0.
     */
    private void stopRecordingTimer() {
        if (timerProgress != null) {
            timerProgress.cancel();
            timerProgress.purge();
        }
        progress = 0;
    }

}
