/*
 * Hosts the Flutter UI and bridges it to native recording and piano-recognition code over a single
 * method channel. Dart calls arrive in FlutterCallHandler. It starts or stops recording through
 * the bound RecordService, creates or clears either an InstantResponser (follow mode) or an
 * OnlineAligner (align mode), forwards played notes and reports analytics events. Recognition
 * results come back from the service through PianoRegCallbackHandler and PdtCallbackHandler, and
 * go to whichever engine is set; if neither is set they are reported as raw presses. The IR*
 * callback objects and CallFlutter turn engine events into channel calls posted to the main
 * thread, while the two engine fields are shared between channel calls and recognition callbacks,
 * each behind its own lock.
 */
package com.zaltavel.aiplay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.obnovo.app.FrequencyResult;
import com.obnovo.app.IRCompleteCallbackFunc;
import com.obnovo.app.IRErrorCallbackFunc;
import com.obnovo.app.IRKeyBoardCallbackFunc;
import com.obnovo.app.IRMissedCallbackFunc;
import com.obnovo.app.IRPressedCallbackFunc;
import com.obnovo.app.IRRemindInfoCallbackFunc;
import com.obnovo.app.IRResetNoteColorCallbackFunc;
import com.obnovo.app.IRWaitingCallbackFunc;
import com.obnovo.app.InstantResponser;
import com.obnovo.app.MatchPos;
import com.obnovo.app.NoteInfo;
import com.obnovo.app.OnlineAligner;
import com.obnovo.app.PDTCallbackFunc;
import com.obnovo.app.PianoFrame;
import com.obnovo.app.PianoNote;
import com.obnovo.app.RegCallbackFunc;
import com.obnovo.app.RemindInfo;
import com.obnovo.app.ResultSeg;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.zaltavel.aiplay.exception.AppException;
import com.zaltavel.aiplay.recorder.audio.RecordService;
import com.zaltavel.aiplay.recorder.audio.RecorderContract;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.umeng_common_sdk.UmengCommonSdkPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterHostActivity extends FlutterActivity {
    static final String TAG = "FlutterHostActivity";
    /**
     * Must match the name the Dart side opens; calls in both directions, Dart to native and native
     * to Dart, travel over this one channel.
     */
    private static final String CHANNEL = "com.zaltavel.aiplay/fluttertest";

    /**
     * Null until onServiceConnected runs; while it is null, startRecord answers with an empty
     * string and stopRecord with false.
     */
    private RecordService recordService;
    private MethodChannel methodChannel;
    private FlutterCallHandler flutterCallHandler;
    private PianoRegCallbackHandler pianoRegCallbackHandler;
    private PdtCallbackHandler pdtCallbackHandler;
    private RecordCallbackHandler recordCallbackHandler;
    /**
     * Built once in configureFlutterEngine and registered on each newly created responser or
     * aligner; every one of them only relays to CallFlutter and returns false.
     */
    private IRWaitingCallbackFunc waitingCallbackFunc;
    private IRErrorCallbackFunc errorCallbackFunc;
    private IRPressedCallbackFunc pressedCallbackFunc;
    private IRCompleteCallbackFunc completeCallbackFunc;
    private IRKeyBoardCallbackFunc keyBoardCallbackFunc;
    private IRRemindInfoCallbackFunc remindInfoCallbackFunc;
    private IRMissedCallbackFunc missedCallbackFunc;
    private IRResetNoteColorCallbackFunc resetNoteColorCallbackFunc;

    /**
     * Passed as the first argument of InstantResponser.Init each time startfollow builds a
     * responser.
     */
    private float thresh_conf = 0.15f;
    /**
     * Follow-mode engine: set by startfollow, cleared by stopfollow, startfollow and startAlign,
     * and read or written only while responserLock is held.
     */
    private InstantResponser instantResponser = null;
    boolean isStrict = true;
    /**
     * Align-mode engine: set by startAlign, cleared by stopAlign and startfollow, and read or
     * written only while alignerLock is held.
     */
    private OnlineAligner onlineAligner = null;
    /**
     * Time in milliseconds of the last pitch-detection result sent to Dart; 0 means no result has
     * been seen yet.
     */
    private long lastPdtCallTime = 0;
    /**
     * No shown path holds both locks at once: each one releases the lock it holds before taking
     * the other, so no order between the two has to be kept.
     */
    Lock responserLock = new ReentrantLock();
    Lock alignerLock = new ReentrantLock();

    private CallFlutter callFlutter;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Binding is asynchronous; onServiceConnected is delivered on the main thread after this
        // method returns, by which time the handler fields set below already exist for it to hand
        // to the service.
        Intent recordService = new Intent(this, RecordService.class);
        this.bindService(recordService, recordServiceConn, Context.BIND_AUTO_CREATE);

        // CallFlutter and FlutterCallHandler share this channel; the call handler is attached only
        // at the end of this method, after every callback object below has been built.
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        flutterCallHandler = new FlutterCallHandler();
        callFlutter = new CallFlutter(methodChannel);
        recordCallbackHandler = new RecordCallbackHandler();
        pianoRegCallbackHandler = new PianoRegCallbackHandler();
        pdtCallbackHandler = new PdtCallbackHandler();

        // Sends one followNoteWaitingOn per note the responser now waits for; an empty list sends
        // nothing.
        waitingCallbackFunc = new IRWaitingCallbackFunc() {
            @Override
            public boolean runWaitingCbFunc(ArrayList<NoteInfo> pianoNotes) {
                for (int i=0; i<pianoNotes.size(); i++) {
                    NoteInfo pianoNote = pianoNotes.get(i);
                    callFlutter.followNoteWaitingOn(pianoNote.getNoteId(), pianoNote.getPitch(), pianoNote.getRegionId(), pianoNote.getHand());
                    Log.d(TAG,"noteWaitingOn");
                }
                return false;
            }
        };

        // The note's extra value is forwarded unchanged and arrives in Dart under the key extra.
        errorCallbackFunc = new IRErrorCallbackFunc() {
            @Override
            public boolean runErrorCbFunc(ArrayList<NoteInfo> pianoNotes) {
                Log.d("SDK", "runErrorCbFunc");
                for (int i=0; i<pianoNotes.size(); i++) {
                    final NoteInfo pianoNote = pianoNotes.get(i);
                    callFlutter.followNoteError(pianoNote.getNoteId(), pianoNote.getPitch(), pianoNote.getRegionId(), pianoNote.getHand(), pianoNote.getExtra());
                }
                return false;
            }
        };

        // The reminder text is handed to Dart to be spoken; this same object is registered on both
        // the responser and the aligner.
        remindInfoCallbackFunc = new IRRemindInfoCallbackFunc() {
            @Override
            public boolean runRemindInfoCbFunc(RemindInfo info) {
                Log.d("SDK","remindCallbackFunc "+info.getInfoContent());
                callFlutter.sayTTS(info.getInfoContent());
                Log.d("SDK","remindCallbackFunc OK");
                return false;
            }
        };

        // The note id picks the message: 0 or more ends the waiting highlight for that note, -1
        // with hand -1 marks a wrong key going down, -2 marks a wrong key going up. An id of -1
        // with any other hand, or an id below -2, sends nothing. For example id -2 with pitch 60
        // sends followNoteErrPressOff carrying pitch 60.
        pressedCallbackFunc = new IRPressedCallbackFunc() {
            @Override
            public boolean runPressedCbFunc(NoteInfo note) {
                if(note.getNoteId() >= 0){
                    callFlutter.followNoteWaitingOff(note.getNoteId(), note.getPitch(), note.getRegionId(), note.getHand());
                }
                else if(note.getNoteId() == -1){
                    if(note.getHand() == -1){
                        callFlutter.followNoteErrPressOn(note.getPitch());
                    }
                }
                else if(note.getNoteId() == -2){
                    callFlutter.followNoteErrPressOff(note.getPitch());
                }
                return false;
            }
        };

        // Registered on both engines, so Dart gets followComplete whether follow or align mode
        // finished.
        completeCallbackFunc = new IRCompleteCallbackFunc() {
            @Override
            public boolean runCompleteCbFunc() {
                Log.d(TAG,"Completed");
                callFlutter.followComplete();
                return false;
            }
        };

        // Relays the engine's keyboard show or hide flag to Dart as-is.
        keyBoardCallbackFunc = new IRKeyBoardCallbackFunc() {
            @Override
            public boolean runKeyboardCbFunc(boolean b) {
                Log.d("TAG","Show keyboard "+b);
                callFlutter.keyBoardToggle(b);
                return false;
            }
        };

        // Passes the missed note's id, pitch, region and hand on to Dart.
        missedCallbackFunc = new IRMissedCallbackFunc() {
            @Override
            public boolean runMissedCbFunc(NoteInfo note) {
                callFlutter.followNoteMiss(note.getNoteId(), note.getPitch(), note.getRegionId(), note.getHand());
                return false;
            }
        };

        // Passes the note whose colour should be reset on to Dart with the same four fields as a
        // miss.
        resetNoteColorCallbackFunc = new IRResetNoteColorCallbackFunc() {
            @Override
            public boolean runResetNoteColorCbFunc(NoteInfo note) {
                callFlutter.followNoteReset(note.getNoteId(), note.getPitch(), note.getRegionId(), note.getHand());
                return false;
            }
        };
        methodChannel.setMethodCallHandler(flutterCallHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Channel info is read and analytics pre-initialised before super.onCreate, which is where
        // FlutterActivity sets up its engine; when no channel info is found, both the pre-init and
        // the plugin context step are skipped.
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(getApplicationContext());
        if (channelInfo != null) {
            String channel = channelInfo.getChannel();
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", channel);
            UMConfigure.setLogEnabled(true);//友盟调试日志
            UmengCommonSdkPlugin.setContext(this);
            Log.i("UMLog", "onCreate@MainActivity");
        }
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is matched by the onPause call below, so the event logger sees when the
        // screen is in front.
        AppLog.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the bindService made in configureFlutterEngine.
        if (recordServiceConn != null)
            this.unbindService(recordServiceConn);
    }

    /**
     * Receives recorder events from RecordService and relays them to Dart; progress updates arrive
     * here but are not forwarded.
     */
    class RecordCallbackHandler implements RecorderContract.RecorderCallback {
        @Override
        public void onStartRecord(String recordId) {
            Log.d(TAG, "onStartRecord");
            callFlutter.onRecordStart(recordId);
        }

        @Override
        public void onStopRecord(String recordId) {
            Log.d(TAG, "onStopRecord");
            callFlutter.onRecordStop(recordId);
        }

        @Override
        public void onFrameRecord(String recordId,
                                  String encodeData,//mp3格式
                                  int encodeSize,
                                  float duration,
                                  int indexInSeq,
                                  boolean isEnd) {
            // The encoded chunk is passed as a string together with its byte size, duration,
            // position in the sequence and end flag.
            Log.d(TAG, "onFrameRecord duration:" + duration + " isEnd: " + isEnd);
            callFlutter.onFrameRecord(recordId, encodeData, encodeSize, duration, indexInSeq, isEnd);
        }

        @Override
        public void onRecordingProgress(String recordId, long duration, int db) {
        }

        @Override
        public void onRecordingError(String recordId, AppException e) {
            Log.d(TAG, "hhonRecordingError");
            callFlutter.onRecordError();
        }
    }

    /**
     * Routes each recognised segment to one consumer in priority order: the follow responser if
     * set, else the aligner if set, else plain press analysis. The handled flag carries the
     * decision from one stage to the next, and the method always returns true.
     */
    class PianoRegCallbackHandler extends RegCallbackFunc {
        @Override
        public boolean runRegCallback(ResultSeg resultSeg) {
            // handled: a responser or aligner consumed the segment
            boolean handled = false;
            // Set by any sufficiently confident note, so Dart receives at most one newKeyPress per
            // segment rather than one per frame.
            boolean newKeyPress = false;
            responserLock.lock();
            if(instantResponser != null){
                // An empty segment still ticks the responser with empty lists and frame number -1,
                // so it is called once per segment even with no notes.
                if(resultSeg.getFrames().size() == 0){
                    ArrayList<Integer> pitches = new ArrayList<>();
                    ArrayList<Float> confidences = new ArrayList<>();
                    instantResponser.AddNotes(pitches,confidences,-1);
                }
                for(int i = 0; i < resultSeg.getFrames().size(); i++) {
                    PianoFrame frame = resultSeg.getFrames().get(i);
                    ArrayList<Integer> pitches = new ArrayList<>();
                    ArrayList<Float> confidences = new ArrayList<>();
                    for(int j = 0; j < frame.getNotes().size(); j++){
                        PianoNote note = frame.getNotes().get(j);
                        pitches.add((int) note.getPitch());
                        confidences.add(note.getConfidence());
                        // Only notes above 0.4 confidence count as a new key press, but every
                        // note, however weak, is still passed on with its confidence.
                        if(note.getConfidence() > 0.4){
                            newKeyPress = true;
                        }
                    }
                    instantResponser.AddNotes(pitches, confidences, frame.getFrameNum());
                }
                if(newKeyPress){
                    callFlutter.newKeyPress();
                }
                handled = true;
            }
            responserLock.unlock();
            // The aligner is consulted only when no responser took the segment; the responser lock
            // is already released here, so the two engines are never used inside one critical
            // section.
            alignerLock.lock();
            if(onlineAligner != null && !handled){
                // Local to this call, so repeated positions are collapsed only within one segment:
                // frames matching note ids 5, 5, 7 scroll twice, first to 5 and then to 7, and -1
                // (no match) is never sent.
                int lastNoteId = -1;
                for(int i = 0; i < resultSeg.getFrames().size(); i++){
                    PianoFrame frame = resultSeg.getFrames().get(i);
                    ArrayList<Integer> pitches = new ArrayList<>();
                    ArrayList<Float> confidences = new ArrayList<>();
                    for(int j = 0; j < frame.getNotes().size(); j++){
                        PianoNote note = frame.getNotes().get(j);
                        Log.d("pitch confidence", (int)note.getPitch()+": "+note.getConfidence());
                        pitches.add((int) note.getPitch());
                        confidences.add(note.getConfidence());
                        if (note.getConfidence() > 0.4){
                            newKeyPress = true;
                        }
                    }
                    Log.d(TAG,"have key press"+newKeyPress);
                    MatchPos matchPos = onlineAligner.AddNoteAndGetMatchResult(
                            pitches, confidences, frame.getFrameNum());
                    if(matchPos.getNoteId() != lastNoteId && matchPos.getNoteId() != -1){
                        lastNoteId = matchPos.getNoteId();
                        callFlutter.scrollMeasure(matchPos);
                        Log.d("match pos",""+matchPos.toString());
                    }
                }
                if(newKeyPress){
                    callFlutter.newKeyPress();
                }
                handled = true;
            }
            alignerLock.unlock();
            // Reached only when neither engine is set; newKeyPress is still false here, because
            // only the two engine branches could have set it.
            if(!handled){
                for(int i = 0; i < resultSeg.getFrames().size(); i++) {
                    PianoFrame frame = resultSeg.getFrames().get(i);
                    int time = frame.getFrameNum();
                    for(int j = 0; j < frame.getNotes().size(); j++){
                        PianoNote note = frame.getNotes().get(j);
                        byte pitch = note.getPitch();
                        // Here the cut-off is 0.3, not 0.4; each note above it is reported with
                        // its frame number, and its byte pitch is widened to int.
                        if(note.getConfidence() > 0.3){
                            callFlutter.analysisNotePressed(time,pitch);
                            newKeyPress = true;
                        }
                    }
                    // newKeyPress is not reset per frame, so a -1 (no press) report is sent for a
                    // frame only while no earlier frame in this segment had a confident note. For
                    // example frames A empty, B with pitch 60 at 0.8, C empty send A:-1 and B:60,
                    // and nothing for C.
                    if(!newKeyPress){
                        callFlutter.analysisNotePressed(time,-1);
                    }
                }
                if(newKeyPress){
                    callFlutter.newKeyPress();
                }
            }
            return true;
        }
    }

    /**
     * Throttles pitch-detection results to at most one every 500 ms. The first result only starts
     * the clock and is not forwarded: results arriving at 0, 300 and 600 ms after it send only the
     * 600 ms one, which restarts the window.
     */
    class PdtCallbackHandler extends PDTCallbackFunc {
        @Override
        public boolean runPDTCallback(FrequencyResult freqResult){
            Log.d(TAG, "pdt callback:"+freqResult.toString());
            if (lastPdtCallTime == 0)
                lastPdtCallTime = System.currentTimeMillis();
            final long currentTime = System.currentTimeMillis();
            if ((currentTime - lastPdtCallTime) > 500) {
                callFlutter.onPdtCallback(freqResult);
                lastPdtCallTime = currentTime;
            }

            return true;
        }
    }

    /**
     * Dispatches on the method name and answers unknown names with notImplemented; startRecord,
     * stopRecord and getSdkVersion are the only branches that answer with a value.
     */
    class FlutterCallHandler implements MethodChannel.MethodCallHandler {
        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            if (call.method.equals("startRecord")) {
                // recordMode is unboxed straight into an int, so the call must carry it;
                // playingAudio is only logged, and the service is always started with false as its
                // second argument.
                int recordMode = call.<Integer>argument("recordMode");
                Boolean playingAudio = call.<Boolean>argument("playingAudio");
                Log.d(TAG, "native receive startRecord order " + recordMode + ", " + playingAudio);
                if (recordService != null) {
                    String recordId = recordService.startRecord(recordMode, false);
                    Log.d(TAG, "startRecord result" + recordId);
                    result.success(recordId);
                } else {
                    result.success("");
                }
            } else if (call.method.equals("stopRecord")) {
                Log.d(TAG, "native receive stopRecord order");
                if (recordService != null){
                    result.success(recordService.stopRecord());
                }
                else
                    result.success(false);
            } else if (call.method.equals("sendMidiNotes")) {
                // Notes sent from Dart take the same three-way route as recognised segments, each
                // with a fixed 0.99 confidence, so every note counts as a new key press. An empty
                // list still ticks an active responser, and with no engine set it produces a
                // single -1 report for the frame.
                ArrayList<Integer> notes = call.<ArrayList<Integer>>argument("notes");
                int frameNo = call.<Integer>argument("frameNo");

                // handled: a responser or aligner consumed the notes
                boolean handled = false;
                boolean newKeyPress = false;
                responserLock.lock();
                if (instantResponser != null) {
                    ArrayList<Integer> pitches = new ArrayList<>();
                    ArrayList<Float> confidences = new ArrayList<>();
                    for (int i = 0; i < notes.size(); i++) {
                        pitches.add(notes.get(i));
                        confidences.add(0.99f);
                        newKeyPress = true;
                    }
                    instantResponser.AddNotes(pitches, confidences, frameNo);
                    if (newKeyPress) {
                        callFlutter.newKeyPress();
                    }
                    handled = true;
                }
                responserLock.unlock();
                alignerLock.lock();
                if (onlineAligner != null && !handled) {
                    handled = true;
                    ArrayList<Integer> pitches = new ArrayList<>();
                    ArrayList<Float> confidences = new ArrayList<>();
                    for (int i = 0; i < notes.size(); i++) {
                        Log.d("pitch confidence", notes.get(i) + ": 0.99f");
                        pitches.add(notes.get(i));
                        confidences.add(0.99f);
                        newKeyPress = true;
                    }
                    Log.d(TAG, "have key press" + newKeyPress);
                    MatchPos matchPos = onlineAligner.AddNoteAndGetMatchResult(
                            pitches, confidences, frameNo);
                    // Unlike the segment path there is no per-call dedup here: any matched id
                    // other than -1 is sent to scroll, even if it repeats the previous one.
                    if (matchPos.getNoteId() != -1) {
                        callFlutter.scrollMeasure(matchPos);
                        Log.d("match pos", "" + matchPos.toString());
                    }
                    if (newKeyPress) {
                        callFlutter.newKeyPress();
                    }
                }
                alignerLock.unlock();
                if (!handled) {
                    for (int i = 0; i < notes.size(); i++) {
                        int pitch = notes.get(i);
                        newKeyPress = true;
                        callFlutter.analysisNotePressed(frameNo, pitch);
                    }
                    if (!newKeyPress) {
                        callFlutter.analysisNotePressed(frameNo, -1);
                    }
                    if (newKeyPress) {
                        callFlutter.newKeyPress();
                    }
                }
            }else if (call.method.equals("startfollow")) {
                // The aligner is cleared before the responser lock is taken. The responser lock is
                // then held through creation, callback registration and Init, so a recognition
                // callback waiting on it never sees a responser that is only half set up. It is
                // released even when an argument is missing or creation fails.
                alignerLock.lock();
                onlineAligner = null;
                alignerLock.unlock();

                responserLock.lock();
                try {
                    instantResponser = null;

                    String json_path = call.<String>argument("json_path");
                    int hand = call.<Integer>argument("hand");
                    int regionStart = call.<Integer>argument("region_start");
                    int regionEnd = call.<Integer>argument("region_end");
                    Boolean strict = call.<Boolean>argument("strict");
                    // The key is skipDup here but skip_dup in startAlign.
                    Boolean skip_dup = call.<Boolean>argument("skipDup");

                    Log.d(TAG, "native receive startfollow order create start json_path" + json_path
                            + " hand: " + hand + " regionStart: " + regionStart
                            + " regionEnd: " + regionEnd + " skipDub: " + skip_dup);
                    // isStrict keeps the last strict flag; strict is unboxed on this line, and the
                    // same value also goes to CreateResponser.
                    isStrict = strict;
                    instantResponser = InstantResponser.CreateResponser(json_path, hand,
                            regionStart, regionEnd, strict, skip_dup);
                    instantResponser.RegisterWaitingCallbackFunc(waitingCallbackFunc);
                    Log.d("Flutter.Java","RegisterPressesCallbackFunc " + instantResponser.RegisterPressesCallbackFunc(pressedCallbackFunc));
                    Log.d("Flutter.Java","RegisterRemindInfoCallbackFunc "+ instantResponser.RegisterRemindInfoCallbackFunc(remindInfoCallbackFunc));
                    instantResponser.RegisterCompleteCallbackFunc(completeCallbackFunc);
                    instantResponser.RegisterKeyBoardCallbackFunc(keyBoardCallbackFunc);
                    instantResponser.RegisterErrorCallbackFunc(errorCallbackFunc);
                    instantResponser.RegisterMissedCallbackFunc(missedCallbackFunc);
                    instantResponser.RegisterResetNoteColorCallbackFunc(resetNoteColorCallbackFunc);
                    instantResponser.Init(thresh_conf, 0.5f, 0.5f, 0.05f, 0.03f);
                } finally {
                    responserLock.unlock();
                }
            }else if (call.method.equals("stopfollow")) {
                Log.d(TAG, "native receive stopfollow");
                responserLock.lock();
                instantResponser = null;
                responserLock.unlock();
            } else if(call.method.equals("skipNote")){
                Log.d(TAG, "native receive skipNote");
                responserLock.lock();
                if(instantResponser != null){
                    instantResponser.Skip();
                }
                responserLock.unlock();
            } else if(call.method.equals("startAlign")){
                // Arguments are read before any lock is taken, so a missing int argument fails
                // here and leaves both engines as they were.
                String json_path = call.<String>argument("json_path");
                int hand = call.<Integer>argument("hand");
                int regionStart = call.<Integer>argument("region_start");
                int regionEnd = call.<Integer>argument("region_end");
                int visibleStart = call.<Integer>argument("visible_start");
                int visibleEnd = call.<Integer>argument("visible_end");
                int mode = call.<Integer>argument("mode");
                Boolean skip_dup = call.<Boolean>argument("skip_dup");
                Log.d(TAG, "native receive  startAlign" + json_path);
                // Clearing the responser first means recognition callbacks fall through to the
                // aligner as soon as it is set.
                responserLock.lock();
                instantResponser = null;
                responserLock.unlock();
                alignerLock.lock();
                try {
                    // mode 1 passes 1.0 as the fifth CreateAligner argument, and every other mode
                    // passes 0.35; for example mode 0 gives 0.35.
                    onlineAligner = OnlineAligner.CreateAligner(json_path, hand, regionStart, regionEnd,
                            (mode==1)? 1.0f :0.35f, skip_dup);
                    onlineAligner.RegisterCompleteCallbackFunc(completeCallbackFunc);
                    onlineAligner.RegisterRemindInfoCallbackFunc(remindInfoCallbackFunc);
                    // A visibleEnd of -1 means no preferred range is applied to the new aligner.
                    if(visibleEnd != -1){
                        onlineAligner.SetPreferRange(visibleStart, visibleEnd);
                    }
                } finally {
                    alignerLock.unlock();
                }
            } else if(call.method.equals("stopAlign")) {
                Log.d(TAG, "native receive  stop align");
                alignerLock.lock();
                onlineAligner = null;
                alignerLock.unlock();
            } else if(call.method.equals("setPreferRange")){
                // The keys are camelCase here, unlike visible_start and visible_end in startAlign;
                // a right bound of -1 makes the call do nothing, and so does a missing aligner.
                int left = call.<Integer>argument("visibleStart");
                int right = call.<Integer>argument("visibleEnd");
                if(right != -1){
                    alignerLock.lock();
                    if(onlineAligner != null)
                        onlineAligner.SetPreferRange(left, right);
                    alignerLock.unlock();
                }
            }else if(call.method.equals("resetPdtPitch")) {
                // Dart doubles arrive as Double and are narrowed to float; all four values must be
                // present, since each one is unboxed.
                float lowShift = call.<Double>argument("lowShift").floatValue();
                float highShift = call.<Double>argument("highShift").floatValue();
                float threshold = call.<Double>argument("threshold").floatValue();
                int desiredPitch = call.<Integer>argument("pitch");
                Log.d(TAG, "native receive resetPdtPitch "+desiredPitch+" "+lowShift+" "+ highShift+" "+ threshold);
                // Resets the shared pitch detector held by the application to listen for the
                // desired pitch with the given shifts and threshold.
                ATZApplication.getPitchDetector().Reset(desiredPitch, lowShift, highShift, threshold);
            }else if(call.method.equals("eventUserRegist")) {
                Log.d(TAG, "native receive eventUserRegist");
                // Reports a registration with a fixed method label and a success flag of true.
                GameReportHelper.onEventRegister("phone_num", true);
            } else if(call.method.equals("eventUserPlayPractice")) {
                Log.d(TAG, "native receive user eventUserPlayPractice");
                // Sends one property named after the event with an empty string value; the same
                // pattern is used for the two evaluation events below.
                JSONObject props = new JSONObject();
                try {
                    props.put("user_play_practice", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLog.onEventV3("user_play_practice", props);
            }else if(call.method.equals("eventUserPlayEval")) {
                Log.d(TAG, "native receive eventUserPlayEval");
                JSONObject props = new JSONObject();
                try {
                    props.put("user_play_eval", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLog.onEventV3("user_play_eval", props);
            }else if(call.method.equals("eventUserPlayEvalGood")) {
                Log.d(TAG, "native receive eventUserPlayEvalGood");
                JSONObject props = new JSONObject();
                try {
                    props.put("user_play_eval_good", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLog.onEventV3("user_play_eval_good", props);
            }else if(call.method.equals("eventUserBuy")) {
                Log.d(TAG, "native receive eventUserBuy");
                String product_name = call.<String>argument("product_name");
                String product_id = call.<String>argument("product_id");
                int total_fee = call.<Integer>argument("total_fee");
                // Only the product name, product id and total fee come from Dart; the type,
                // quantity 1, payment channel, currency and success flag are fixed. total_fee must
                // be present, because it is unboxed to int.
                GameReportHelper.onEventPurchase("vip-card",product_name, product_id, 1,
                        "wechat", "¥",true, total_fee);
            }else if(call.method.equals("getSdkVersion")) {
                // The version string comes from the shared recogniser in the application and is
                // returned to Dart as the call result.
                String sdkVersion = ATZApplication.getPianoReger().GetSDKVersion();
                Log.d(TAG, "native receive getSdkVersion"+sdkVersion);
                result.success(sdkVersion);
            }else if(call.method.equals("correctFreq")) {
                float freqShiftSemitone = call.<Double>argument("freqShiftSemitone").floatValue();
                // The shift is negated before the reset: a measured shift of 0.3 semitones resets
                // the recogniser with -0.3.
                ATZApplication.getPianoReger().ResetShiftSemitone(-freqShiftSemitone);
            }else {
                result.notImplemented();
            }
        }
    }

    /**
     * Each sender builds its argument map on the calling thread, then posts invokeMethod to the
     * main looper, because platform channel calls must run on the main thread; a new Handler is
     * made for each call. None of them waits for a reply from Dart.
     */
    class CallFlutter {

        private final MethodChannel methodChannel;

        CallFlutter(MethodChannel methodChannel) {
            this.methodChannel = methodChannel;
        }

        //call flutter

        void onRecordStart(String recordId){
            Log.d(TAG, "call flutter on record start");
            // Invokes the channel directly on the calling thread, with the record id as a bare
            // string rather than a map.
            methodChannel.invokeMethod("onRecordStart",recordId, null);
        }

        void onRecordStop(String recordId) {
            // Wraps the id in a map under recordId, unlike onRecordStart.
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("recordId", recordId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("onRecordStop", resMap);
                }
            });
        }
        void onRecordError() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("onRecordError", "", null);
                }
            });
        }
        void onFrameRecord(String recordId,
                           String encodeData,
                           int encodeSize,
                           float duration,
                           int indexInSeq,
                           boolean isEnd) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("recordId", recordId);
            // Dart reads the encoded chunk under mp3b64 and the end flag under isLast.
            resMap.put("mp3b64", encodeData);
            resMap.put("encodeSize", encodeSize);
            resMap.put("duration", duration);
            resMap.put("indexInSeq", indexInSeq);
            resMap.put("isLast", isEnd);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("onFrameRecord", resMap, null);
                }
            });
        }
        void onRecordingProgress() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("onRecordingProgress", "", null);
                }
            });
        }
        void newKeyPress() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "call flutter newKeyPress");
                    methodChannel.invokeMethod("newKeyPress", "", null);
                }
            });
        }

        void onPianoFrame(PianoFrame pianoFrame) {
            // Flattens each note into a map of confidence, pitch, velocity and startTime, and puts
            // the list under mNotes.
            final HashMap<String, Object> frameMap = new HashMap<>();
            List<HashMap<String, Object>> mNotes = new ArrayList<>();
            final ArrayList<PianoNote> notesList = pianoFrame.getNotes();
            for (int i = 0; i < notesList.size(); i++) {
                HashMap<String, Object> noteMap = new HashMap<>();
                noteMap.put("confidence", notesList.get(i).getConfidence());
                noteMap.put("pitch", notesList.get(i).getPitch());
                noteMap.put("velocity", notesList.get(i).getVelocity());
                noteMap.put("startTime", notesList.get(i).getStartTime());
                mNotes.add(noteMap);
            }
            frameMap.put("mNotes", mNotes);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("onPianoFrame", frameMap, null);
                }
            });
        }
        void analysisNotePressed(int frame, int pitch) {
            // A pitch of -1 stands for a frame with no press, as sent by runRegCallback and the
            // sendMidiNotes branch.
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("frameNo", frame);
            resMap.put("pitch", pitch);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("analysisNotePressed", resMap);
                }
            });
        }
        void followNoteWaitingOn(final int noteId, final int pitch, final int regionId, final int hand) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("noteId", noteId);
            resMap.put("pitch", pitch);
            resMap.put("hand", hand);
            resMap.put("regionId", regionId);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteWaitingOn", resMap);
                }
            });
        }
        void followNoteError(final int noteId, final int pitch, final int regionId, final int hand, int status) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("noteId", noteId);
            resMap.put("pitch", pitch);
            resMap.put("hand", hand);
            resMap.put("regionId", regionId);
            // The status argument arrives in Dart under the key extra.
            resMap.put("extra", status);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteError", resMap);
                }
            });
        }
        void sayTTS(String msg) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("msg", msg);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("sayTTS", resMap);
                }
            });
        }
        void followNoteMiss(int noteId, int pitch, int regionId, int hand) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("noteId", noteId);
            resMap.put("pitch", pitch);
            resMap.put("hand", hand);
            resMap.put("regionId", regionId);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteMiss", resMap);
                }
            });
        }
        void followNoteReset(int noteId, int pitch, int regionId, int hand) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("noteId", noteId);
            resMap.put("pitch", pitch);
            resMap.put("hand", hand);
            resMap.put("regionId", regionId);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteReset", resMap);
                }
            });
        }
        void followNoteWaitingOff(final int noteId, final int pitch, final int regionId, final int hand) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("noteId", noteId);
            resMap.put("pitch", pitch);
            resMap.put("regionId", regionId);
            resMap.put("hand", hand);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteWaitingOff", resMap);
                }
            });
        }
        void followNoteErrPressOn(final int pitch) {
            // Carries only the pitch, because a wrong press has no score note attached.
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("pitch", pitch);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteErrPressOn", resMap);
                }
            });
        }
        void followNoteErrPressOff(final int pitch) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("pitch", pitch);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("followNoteErrPressOff", resMap);
                }
            });
        }
        void followComplete() {

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Sends no arguments; Dart only needs to know that the piece is done.
                    methodChannel.invokeMethod("followComplete", null);
                }
            });
        }
        void keyBoardToggle(final boolean flag) {
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("flag", flag);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("keyBoardToggle", resMap);
                }
            });
        }
        void scrollMeasure(MatchPos pos) {
            // Sends only the note and region ids of the match position.
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("noteId", pos.getNoteId());
            resMap.put("regionId", pos.getRegionId());

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("scrollMeasure", resMap);
                }
            });
        }

        void onPdtCallback(FrequencyResult freqResult){
            // The keys keep an m prefix, and all six values are copied from the result before the
            // post.
            final HashMap<String, Object> resMap = new HashMap<>();
            resMap.put("mDetectedFrequence", freqResult.getDetectedFrequency());
            resMap.put("mFreqShiftSemitone", freqResult.getFreqShiftSemitone());
            resMap.put("mValidSamples", freqResult.getValidSamples());
            resMap.put("mDesiredPitch", freqResult.getDesiredPitch());
            resMap.put("mStandardFrequency", freqResult.getStandardFrequency());
            resMap.put("mValidSamplesThreshold", freqResult.getValidSamplesThreshold());
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    methodChannel.invokeMethod("onPdtCallback", resMap);
                }
            });
        }
    }

    /**
     * On connect the service gets the activity's recorder, piano and pitch-detection handlers; a
     * disconnect does nothing, so recordService keeps pointing at the last instance.
     */
    private ServiceConnection recordServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            //绑定成功
            Log.d(TAG, "serviceConnected");
            recordService = ((RecordService.MsgBinder) iBinder).getService();
            recordService.setRecorderCallback(recordCallbackHandler);
            recordService.setPianoCallback(pianoRegCallbackHandler);
            recordService.setPdtCallback(pdtCallbackHandler);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

}
