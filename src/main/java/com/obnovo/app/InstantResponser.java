/*
 * Real-time scoring pipeline for played notes, exposed to Java as an abstract class with a native
 * factory. CreateResponser takes the reference score as a string plus audio framing settings and
 * two flags. Init passes timing and volume thresholds, AddNotes feeds recorded pitches with their
 * timestamps, and Skip and ClearWaiting act on the pipeline's state. Scoring events do not come
 * back as return values; the app registers one callback object per event kind, eight kinds in all,
 * and each is handed to native code. CppProxy forwards every call, with its native handle, to a
 * private native method.
 */
package com.obnovo.app;

import androidx.annotation.NonNull;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实时交互评分接口
 */
public abstract class InstantResponser {
    /**
     * 初始化评分管线，设置等待时长、延误时长、判断阈值等
     *
     * @param waitSeconds 最大等待时长
     * @param delaySeconds 最大延误时长
     * @param rightThreshold 音符正确窗口宽度
     * @param volumeThreshold 音量阈值上限
     * @param pianoVolumeThreshold 钢琴音量阈值下限
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean Init(float waitSeconds, float delaySeconds, float rightThreshold, float volumeThreshold, float pianoVolumeThreshold);

    /**
     * 添加音符给评分管线评分
     *
     * @param pitches 录制音符高度
     * @param timpestamps 录制音符时间点
     * @param len 录制音符个数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean AddNotes(@NonNull ArrayList<Integer> pitches, @NonNull ArrayList<Float> timpestamps, int len);

    /**
     * 跳过
     */
    public abstract void Skip();

    /**
     * 清理等待队列
     */
    public abstract void ClearWaiting();

    /**
     * 注册错误提醒回调函数
     *
     * @param func 错误提醒回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterErrorCallbackFunc(@NonNull IRErrorCallbackFunc func);

    /**
     * 注册等待提醒回调函数
     *
     * @param func 等待提醒回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterWaitingCallbackFunc(@NonNull IRWaitingCallbackFunc func);

    /**
     * 注册按下回调函数
     *
     * @param func 按下回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterPressesCallbackFunc(@NonNull IRPressedCallbackFunc func);

    /**
     * 注册遗漏音符回调函数
     *
     * @param func 遗漏音符回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterMissedCallbackFunc(@NonNull IRMissedCallbackFunc func);

    /**
     * 注册评分完成回调函数
     *
     * @param func 评分完成回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterCompleteCallbackFunc(@NonNull IRCompleteCallbackFunc func);

    /**
     * 注册键盘信息回调函数
     *
     * @param func 键盘信息回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterKeyBoardCallbackFunc(@NonNull IRKeyBoardCallbackFunc func);

    /**
     * 注册重置音符颜色回调函数
     *
     * @param func 重置音符颜色回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterResetNoteColorCallbackFunc(@NonNull IRResetNoteColorCallbackFunc func);

    /**
     * 注册提醒信息回调函数
     *
     * @param func 提醒信息回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterRemindInfoCallbackFunc(@NonNull IRRemindInfoCallbackFunc func);

    /**
     * 创建评分管线实例
     *
     * @param slider 标准乐谱数据
     * @param sampleRate 采样率
     * @param hopSize 步长
     * @param windowSize 窗口长度
     * @param isChordKeyBoard 是否是和弦键盘
     * @param isAdaptive 是否自适应
     */
    public static native InstantResponser CreateResponser(@NonNull String slider, int sampleRate, int hopSize, int windowSize, boolean isChordKeyBoard, boolean isAdaptive);

    /**
     * Each public method here is a one-line forward: it adds nativeRef as the first argument and
     * returns the native result unchanged. A false from Init or any Register call therefore comes
     * straight from native code.
     */
    public static final class CppProxy extends InstantResponser
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle throws RuntimeException before the field is set or the proxy is
            // registered, so a proxy never exists with a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Registration with NativeObjectManager links this proxy to the native object it
            // wraps; nativeDestroy takes the raw handle rather than the proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * It is static and keyed only by the handle, so releasing the native object needs no live
         * proxy instance.
         */
        public static native void nativeDestroy(long nativeRef);
        public boolean Init(float waitSeconds, float delaySeconds, float rightThreshold, float volumeThreshold, float pianoVolumeThreshold)
        {
            // All five thresholds pass through as floats with no range checks here; for example,
            // waitSeconds 2.0 and delaySeconds 0.5 reach native code exactly as given.
            return native_Init(this.nativeRef, waitSeconds, delaySeconds, rightThreshold, volumeThreshold, pianoVolumeThreshold);
        }
        private native boolean native_Init(long _nativeRef, float waitSeconds, float delaySeconds, float rightThreshold, float volumeThreshold, float pianoVolumeThreshold);

        public boolean AddNotes(@NonNull ArrayList<Integer> pitches, @NonNull ArrayList<Float> timpestamps, int len)
        {
            // The two lists and len go across unchanged; the Java side neither copies them nor
            // checks that both lists hold len entries.
            return native_AddNotes(this.nativeRef, pitches, timpestamps, len);
        }
        private native boolean native_AddNotes(long _nativeRef, @NonNull ArrayList<Integer> pitches, @NonNull ArrayList<Float> timpestamps, int len);

        public void Skip()
        {
            // Skip and ClearWaiting return nothing, so the caller gets no sign here of whether
            // they took effect.
            native_Skip(this.nativeRef);
        }
        private native void native_Skip(long _nativeRef);

        public void ClearWaiting()
        {
            native_ClearWaiting(this.nativeRef);
        }
        private native void native_ClearWaiting(long _nativeRef);

        /**
         * The callback is passed by reference, so the app's own subclass instance is what reaches
         * native code; no copy is kept on the Java side.
         */
        public boolean RegisterErrorCallbackFunc(@NonNull IRErrorCallbackFunc func)
        {
            return native_RegisterErrorCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterErrorCallbackFunc(long _nativeRef, @NonNull IRErrorCallbackFunc func);

        /**
         * Waiting and error callbacks receive lists of NoteInfo, while pressed, missed and
         * reset-color callbacks each receive a single NoteInfo.
         */
        public boolean RegisterWaitingCallbackFunc(@NonNull IRWaitingCallbackFunc func)
        {
            return native_RegisterWaitingCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterWaitingCallbackFunc(long _nativeRef, @NonNull IRWaitingCallbackFunc func);

        public boolean RegisterPressesCallbackFunc(@NonNull IRPressedCallbackFunc func)
        {
            return native_RegisterPressesCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterPressesCallbackFunc(long _nativeRef, @NonNull IRPressedCallbackFunc func);

        public boolean RegisterMissedCallbackFunc(@NonNull IRMissedCallbackFunc func)
        {
            return native_RegisterMissedCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterMissedCallbackFunc(long _nativeRef, @NonNull IRMissedCallbackFunc func);

        /**
         * The complete callback takes no arguments, so it only signals an event; the keyboard
         * callback below receives a single boolean.
         */
        public boolean RegisterCompleteCallbackFunc(@NonNull IRCompleteCallbackFunc func)
        {
            return native_RegisterCompleteCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterCompleteCallbackFunc(long _nativeRef, @NonNull IRCompleteCallbackFunc func);

        public boolean RegisterKeyBoardCallbackFunc(@NonNull IRKeyBoardCallbackFunc func)
        {
            return native_RegisterKeyBoardCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterKeyBoardCallbackFunc(long _nativeRef, @NonNull IRKeyBoardCallbackFunc func);

        public boolean RegisterResetNoteColorCallbackFunc(@NonNull IRResetNoteColorCallbackFunc func)
        {
            return native_RegisterResetNoteColorCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterResetNoteColorCallbackFunc(long _nativeRef, @NonNull IRResetNoteColorCallbackFunc func);

        /**
         * This takes the same IRRemindInfoCallbackFunc type that OnlineAligner registers, so one
         * app object can serve both engines.
         */
        public boolean RegisterRemindInfoCallbackFunc(@NonNull IRRemindInfoCallbackFunc func)
        {
            return native_RegisterRemindInfoCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterRemindInfoCallbackFunc(long _nativeRef, @NonNull IRRemindInfoCallbackFunc func);
    }
}
