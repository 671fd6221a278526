/*
 * Real-time scoring that consumes frames rather than note lists. CreateEvaluator builds an
 * instance from the score string and audio framing values. AddFrames hands a list of PianoFrame to
 * native code and returns a boolean. Results reach the app through the waiting and pressed
 * callbacks, the only two kinds it registers. CppProxy forwards each call with its native handle.
 */
package com.obnovo.app;

import androidx.annotation.NonNull;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实时评分框架
 */
public abstract class OnlineEvaluator {
    /**
     * 添加帧列表并实时评分
     *
     * @param frames 录制帧列表
     * @return 是否评分成功
     */
    public abstract boolean AddFrames(@NonNull ArrayList<PianoFrame> frames);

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
     * 创建实时评分实例
     *
     * @param slider 标准乐谱数据
     * @param sampleRate 采样率
     * @param hopSize 步长
     * @param windowSize 窗口长度
     */
    public static native OnlineEvaluator CreateEvaluator(@NonNull String slider, int sampleRate, int hopSize, int windowSize);

    public static final class CppProxy extends OnlineEvaluator
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero handles are rejected before registration, so every proxy carries a nonzero
            // handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
        public boolean AddFrames(@NonNull ArrayList<PianoFrame> frames)
        {
            // The frame list is passed unchanged; the Java side reads none of the PianoFrame
            // fields.
            return native_AddFrames(this.nativeRef, frames);
        }
        private native boolean native_AddFrames(long _nativeRef, @NonNull ArrayList<PianoFrame> frames);

        public boolean RegisterPressesCallbackFunc(@NonNull IRPressedCallbackFunc func)
        {
            // It takes the same callback types as InstantResponser, so one IRPressedCallbackFunc
            // or IRWaitingCallbackFunc subclass can serve either engine.
            return native_RegisterPressesCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterPressesCallbackFunc(long _nativeRef, @NonNull IRPressedCallbackFunc func);

        public boolean RegisterWaitingCallbackFunc(@NonNull IRWaitingCallbackFunc func)
        {
            return native_RegisterWaitingCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterWaitingCallbackFunc(long _nativeRef, @NonNull IRWaitingCallbackFunc func);
    }
}
