/*
 * Noise suppression over 16-bit samples, backed by native code. CreateDenoiser builds an instance
 * from a sample rate sr and an NSLevel. SuppressNoise returns the sample list the native side
 * produces, and Reset is forwarded as well. CppProxy holds the native handle and forwards every
 * call with it.
 */
package com.obnovo.app;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Denoiser {
    public abstract ArrayList<Short> SuppressNoise(ArrayList<Short> raw_data);

    public abstract boolean Reset();

    public static native Denoiser CreateDenoiser(int sr, NSLevel level);

    public static final class CppProxy extends Denoiser
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero handles are rejected before registration with NativeObjectManager, so each live
            // proxy has a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
        public ArrayList<Short> SuppressNoise(ArrayList<Short> raw_data)
        {
            return native_SuppressNoise(this.nativeRef, raw_data);
        }
        private native ArrayList<Short> native_SuppressNoise(long _nativeRef, ArrayList<Short> raw_data);

        public boolean Reset()
        {
            return native_Reset(this.nativeRef);
        }
        private native boolean native_Reset(long _nativeRef);
    }
}
