/*
 * Drives one full start in a single test. It brings the replacement server up, points both server
 * properties at it and registers the record service's binder. Then it starts the splash screen,
 * agrees to its dialog and builds the Flutter host from the intent the splash started. A Dart-side
 * handler prints each call toward Dart, and a getSdkVersion call from Dart shows that the host's
 * own channel handler answers. The properties and the binder are in place before any screen
 * starts, so the screens find them when they look.
 */
package com.zaltavel.aiplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zaltavel.aiplay.recorder.audio.RecordService;

import backend.BackendServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/**
 * The start: the app on Robolectric as a device would run it, from its manifest. Robolectric
 * creates no bound service, so RecordService's binder is handed to FlutterHostActivity's
 * bindService here, as Android would; the app's servers are the replacement (stubs/java/backend).
 * Prints each screen reached and each call toward Dart.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String CHANNEL = "com.zaltavel.aiplay/fluttertest";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // both of the app's servers: the replacement, on a free port of 127.0.0.1
        BackendServer backend = new BackendServer(0, app.getCacheDir());
        backend.start();
        System.setProperty("aiplay.server_a", backend.url());
        System.setProperty("aiplay.server_b", backend.url());
        System.out.println("app's server (replacement): " + backend.url());
        Intent bind = new Intent(app, RecordService.class);
        // The service is only created, not bound, so onBind can be called directly to get the
        // binder that bindService will hand back for this intent.
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, RecordService.class), service.onBind(bind));

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        System.out.println("screen: " + splash.getLocalClassName());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("privacy dialog shown: " + dialog.isShowing() + ", agreeing");
        // The splash screen's next started activity is read only after this click, and the host is
        // built from that very intent, extras included.
        dialog.findViewById(R.id.but_ok).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        FlutterHostActivity host = Robolectric.buildActivity(FlutterHostActivity.class, next).setup().get();
        DartExecutor dart = host.getFlutterEngine().getDartExecutor();
        // The handler is set before the looper idles, so calls the host makes toward Dart while it
        // starts are printed too.
        dart.setDartHandler(CHANNEL, (call, result) -> System.out.println("toward Dart: " + call.method + " " + call.arguments));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + host.getLocalClassName() + " (Flutter host reached)");

        // This call goes from Dart's side into the host's channel handler. Success prints the
        // answer; the other two outcomes name the failure.
        dart.callFromDart(CHANNEL, "getSdkVersion", Collections.emptyMap(), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                System.out.println("channel handler set: getSdkVersion answered " + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                System.out.println("getSdkVersion failed: " + errorCode);
            }

            @Override
            public void notImplemented() {
                System.out.println("getSdkVersion not implemented");
            }
        });
        // Idling again runs any answer posted to the main looper before the server is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        backend.stop();
    }
}
