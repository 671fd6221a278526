package com.zaltavel.aiplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;


import com.zaltavel.aiplay.recorder.audio.RecordService;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The device's and Dart's part around FlutterHostActivity: RecordService's binder handed to its
 * bindService, as Android would, and the Dart side of its channel, which keeps each call made
 * toward Dart.
 */
class Host implements MethodChannel.MethodCallHandler {
    static final String CHANNEL = "com.zaltavel.aiplay/fluttertest";

    final ServiceController<RecordService> service;
    final ActivityController<FlutterHostActivity> activity;
    final List<MethodCall> toDart = Collections.synchronizedList(new ArrayList<>());

    Host(boolean bound) {
        service = Robolectric.buildService(RecordService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, RecordService.class);
        if (bound) {
            Intent intent = new Intent(app, RecordService.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.get().onBind(intent));
        } else {
            shadowOf(app).declareComponentUnbindable(component);
        }
        activity = Robolectric.buildActivity(FlutterHostActivity.class).setup();
        dart().setDartHandler(CHANNEL, this);
        shadowOf(Looper.getMainLooper()).idle();
    }

    DartExecutor dart() {
        return activity.get().getFlutterEngine().getDartExecutor();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        toDart.add(call);
    }

    /** Calls the Java side as Dart would, and gives its answer (NOT_IMPLEMENTED for notImplemented). */
    Object call(String method, Object... namesAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return call(method, arguments);
    }

    Object call(String method, Map<String, ?> arguments) {
        Object[] answer = {null};
        dart().callFromDart(CHANNEL, method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = errorCode;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    static final Object NOT_IMPLEMENTED = "notImplemented";

    /** The calls made toward Dart so far, by method name. */
    List<MethodCall> calls(String method) {
        shadowOf(Looper.getMainLooper()).idle();
        List<MethodCall> calls = new ArrayList<>();
        synchronized (toDart) {
            for (MethodCall call : toDart) {
                if (call.method.equals(method)) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    /** Runs the main looper until a call toward Dart meets the condition, for at most 20 s. */
    MethodCall await(String method, Predicate<MethodCall> condition) throws InterruptedException {
        MethodCall[] found = {null};
        until(() -> {
            for (MethodCall call : calls(method)) {
                if (condition.test(call)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 s, its clock going with the
     * time waited, so that the loopers' delayed work runs as on a device.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("waited 20 s in vain");
    }
}
