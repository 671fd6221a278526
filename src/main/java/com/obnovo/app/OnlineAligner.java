/*
 * Real-time alignment of recorded notes against a reference score, exposed through a native
 * factory and a forwarding proxy. CreateAligner takes the score string, audio framing values, a
 * coverScale and a chord-keyboard flag. Unlike InstantResponser, AddNoteAndGetMatchResult returns
 * its result directly as a MatchPos. Completion and remind events still go to registered
 * callbacks. SetPreferRange passes a pitch range in, and GetMinMaxPitches reads one back as a
 * MinMaxPitch.
 */
package com.obnovo.app;

import androidx.annotation.NonNull;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实时对齐评分框架
 */
public abstract class OnlineAligner {
    /**
     * 设置推荐弹奏音域范围
     *
     * @param minPitch 音域最小值
     * @param maxPitch 音域最大值
     */
    public abstract void SetPreferRange(int minPitch, int maxPitch);

    /**
     * 获取音域范围
     */
    public abstract MinMaxPitch GetMinMaxPitches();

    /**
     * 添加音符并返回对齐情况
     *
     * @param pitches 录制音符高度
     * @param timpestamps 录制音符时间点
     * @param len 录制音符个数
     * @return 对齐所在的位置
     */
    public abstract MatchPos AddNoteAndGetMatchResult(@NonNull ArrayList<Integer> pitches, @NonNull ArrayList<Float> timpestamps, int len);

    /**
     * 注册完成回调函数
     *
     * @param func 完成回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterCompleteCallbackFunc(@NonNull IRCompleteCallbackFunc func);

    /**
     * 注册提醒信息回调函数
     *
     * @param func 提醒信息回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterRemindInfoCallbackFunc(@NonNull IRRemindInfoCallbackFunc func);

    /**
     * 创建实时对齐实例
     *
     * @param slider 标准乐谱数据
     * @param sampleRate 采样率
     * @param hopSize 步长
     * @param windowSize 窗口长度
     * @param isChordKeyBoard 是否是和弦键盘
     */
    public static native OnlineAligner CreateAligner(@NonNull String slider, int sampleRate, int hopSize, int windowSize, float coverScale, boolean isChordKeyBoard);

    /**
     * Forwards every call to a private native method with nativeRef first. The Java side holds no
     * state beyond the handle and keeps no reference to registered callbacks.
     */
    public static final class CppProxy extends OnlineAligner
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero handles throw before NativeObjectManager registration, so every registered
            // proxy has a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
        public MatchPos AddNoteAndGetMatchResult(@NonNull ArrayList<Integer> pitches, @NonNull ArrayList<Float> timpestamps, int len)
        {
            // The returned MatchPos comes straight from native code; the lists and len are passed
            // unchanged, with no size check here.
            return native_AddNoteAndGetMatchResult(this.nativeRef, pitches, timpestamps, len);
        }
        private native MatchPos native_AddNoteAndGetMatchResult(long _nativeRef, @NonNull ArrayList<Integer> pitches, @NonNull ArrayList<Float> timpestamps, int len);

        public MinMaxPitch GetMinMaxPitches()
        {
            // Nothing is cached on the Java side, so each call crosses into native code and
            // returns whatever MinMaxPitch it builds.
            return native_GetMinMaxPitches(this.nativeRef);
        }
        private native MinMaxPitch native_GetMinMaxPitches(long _nativeRef);

        public void SetPreferRange(int minPitch, int maxPitch)
        {
            // The code does not check that minPitch is at most maxPitch, so a reversed pair such
            // as (72, 48) reaches native code as given.
            native_SetPreferRange(this.nativeRef, minPitch, maxPitch);
        }
        private native void native_SetPreferRange(long _nativeRef, int minPitch, int maxPitch);

        public boolean RegisterCompleteCallbackFunc(@NonNull IRCompleteCallbackFunc func)
        {
            return native_RegisterCompleteCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterCompleteCallbackFunc(long _nativeRef, @NonNull IRCompleteCallbackFunc func);

        public boolean RegisterRemindInfoCallbackFunc(@NonNull IRRemindInfoCallbackFunc func)
        {
            return native_RegisterRemindInfoCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterRemindInfoCallbackFunc(long _nativeRef, @NonNull IRRemindInfoCallbackFunc func);
    }
}
