/*
 * Declares a test driver whose work runs in native code. CreatePerfTester builds one from a source
 * file, a model path and tuning values. The nested CppProxy forwards each abstract method to a
 * native function together with its stored handle. Java imposes no order on RegisterCallbackFunc,
 * StartTesting and StopTesting, because each call goes straight through.
 */
package com.obnovo.app;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PerfTester {

    public abstract boolean RegisterCallbackFunc(PTCallbackFunc callback);

    public abstract int StartTesting();

    public abstract boolean StopTesting();

    public static native PerfTester CreatePerfTester(String srcFile, String modelPath, String logPrefix, float audioDuration, float curTimeThred, String signature, int maxMemory, int hopSize, int numWinFrame, boolean save_log);

    public static final class CppProxy extends PerfTester
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused with a RuntimeException, so every forwarded call carries a
            // non-zero handle; the constructor is private and nothing in the class calls it, so
            // proxies come from native code.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);

        public int StartTesting()
        {
            return native_StartTesting(this.nativeRef);
        }
        private native int native_StartTesting(long _nativeRef);

        public boolean StopTesting()
        {
            return native_StopTesting(this.nativeRef);
        }
        private native boolean native_StopTesting(long _nativeRef);

        public boolean RegisterCallbackFunc(PTCallbackFunc callback)
        {
            return native_RegisterCallbackFunc(this.nativeRef, callback);
        }
        private native boolean native_RegisterCallbackFunc(long _nativeRef, PTCallbackFunc callback);
    }
}
