package com.snapchat.djinni;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Replacement for djinni's NativeObjectManager (djinni's support library is not served): once a
 * registered proxy is collected, the static nativeDestroy(long) of its class frees its native
 * object. See README.md, "Stubs".
 */
public class NativeObjectManager {
    private static final ReferenceQueue<Object> queue = new ReferenceQueue<>();
    private static final Set<Cleaner> live = Collections.synchronizedSet(new HashSet<>());

    static {
        Thread thread = new Thread(NativeObjectManager::clean, "djinni cleaner");
        thread.setDaemon(true);
        thread.start();
    }

    public static void register(Object proxy, long nativeRef) {
        live.add(new Cleaner(proxy, nativeRef));
    }

    private static void clean() {
        while (true) {
            try {
                Cleaner cleaner = (Cleaner) queue.remove();
                live.remove(cleaner);
                cleaner.destroy.getMethod("nativeDestroy", long.class).invoke(null, cleaner.nativeRef);
            } catch (ReflectiveOperationException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static class Cleaner extends PhantomReference<Object> {
        final Class<?> destroy;
        final long nativeRef;

        Cleaner(Object proxy, long nativeRef) {
            super(proxy, queue);
            this.destroy = proxy.getClass();
            this.nativeRef = nativeRef;
        }
    }
}
