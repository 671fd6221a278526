/*
 * Declares the AI score-generation API and binds it to native code. CreateAIer is a native factory
 * that takes the MusicInfo list. CppProxy implements each abstract method by passing its
 * arguments, plus the stored native handle, to a matching private native method. All behaviour
 * therefore lives on the native side, including any use of the registered AICallbackFunc.
 */
package com.obnovo.app;

import androidx.annotation.NonNull;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AI乐谱生成处理
 */
public abstract class AIer {
    /**
     * 添加待生成乐谱的关键音符
     *
     * @param noteHighlightIds 音符列表
     * @param tempoScales 速度列表
     * @param len 列表长度
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean AddNotes(@NonNull ArrayList<Integer> noteHighlightIds, @NonNull ArrayList<Float> tempoScales, int len);

    /**
     * 暂停AI乐谱生成
     *
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean Pause();

    /**
     * 关闭AI乐谱生成
     *
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean Close();

    /**
     * 注册乐谱生成回调函数，由C++层回调
     *
     * @param func 乐谱生成回调函数
     * @return 成功与否 true：成功 false：失败
     */
    public abstract boolean RegisterCallbackFunc(@NonNull AICallbackFunc func);

    /**
     * 创建AIer实例
     *
     * @param musicInfos 乐曲信息列表
     */
    public static native AIer CreateAIer(@NonNull ArrayList<MusicInfo> musicInfos);

    /**
     * Java face of one native object: the handle in nativeRef is fixed at construction and is the
     * first argument of every native call.
     */
    public static final class CppProxy extends AIer
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused before the field is set or the proxy is registered, so no
            // proxy ever forwards calls with a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Hands this proxy and its handle to NativeObjectManager, which ties cleanup of the
            // native object to the proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
        public boolean AddNotes(@NonNull ArrayList<Integer> noteHighlightIds, @NonNull ArrayList<Float> tempoScales, int len)
        {
            // noteHighlightIds, tempoScales and len reach native code as given; nothing on the
            // Java side checks that len matches the list sizes.
            return native_AddNotes(this.nativeRef, noteHighlightIds, tempoScales, len);
        }
        private native boolean native_AddNotes(long _nativeRef, @NonNull ArrayList<Integer> noteHighlightIds, @NonNull ArrayList<Float> tempoScales, int len);

        public boolean Pause()
        {
            return native_Pause(this.nativeRef);
        }
        private native boolean native_Pause(long _nativeRef);

        public boolean Close()
        {
            return native_Close(this.nativeRef);
        }
        private native boolean native_Close(long _nativeRef);

        public boolean RegisterCallbackFunc(@NonNull AICallbackFunc func)
        {
            return native_RegisterCallbackFunc(this.nativeRef, func);
        }
        private native boolean native_RegisterCallbackFunc(long _nativeRef, @NonNull AICallbackFunc func);
    }
}
