/*
 * Covers the two ways SplashActivity starts, told apart by the FIRST_START flag in the
 * NB_FIRST_START preferences. On a first start a privacy dialog shows. Agreeing clears the flag,
 * opens FlutterHostActivity and finishes; returning finishes without opening anything and keeps
 * the flag. The dialog's two links open PrivacyActivity and ProtocolActivity. On a later start no
 * dialog shows, the back key is consumed, and FlutterHostActivity opens exactly 500 ms after
 * onCreate.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SharedPreferences firstStart() {
        // Mode 0 is Context.MODE_PRIVATE; the tests read FIRST_START with a default of true, so an
        // absent flag counts as a first start.
        return RuntimeEnvironment.getApplication().getSharedPreferences("NB_FIRST_START", 0);
    }

    private AlertDialog privacyDialog() {
        // The latest dialog Robolectric saw, which must still be showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void firstStartAgreeOpensTheFlutterHostAndRemembersIt() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        privacyDialog().findViewById(R.id.but_ok).performClick();

        // Agreeing writes FIRST_START as false, so later starts skip the dialog.
        assertFalse(firstStart().getBoolean("FIRST_START", true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FlutterHostActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartReturnClosesAndKeepsTheFlag() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        privacyDialog().findViewById(R.id.but_return).performClick();

        assertTrue(splash.isFinishing());
        // Returning opens no other activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(firstStart().getBoolean("FIRST_START", true));
    }

    @Test
    public void firstStartLinksOpenThePolicyAndTheAgreement() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        TextView text = privacyDialog().findViewById(R.id.dialog_text);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link covers the bracketed policy title in the dialog text.
        assertEquals("《隐私政策》", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());

        links[0].onClick(text);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        links[1].onClick(text);
        assertEquals(ProtocolActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Following the links leaves the splash open behind them.
        assertFalse(splash.isFinishing());
    }

    @Test
    public void laterStartOpensTheFlutterHostAfter500msAndSwallowsBack() {
        // commit writes synchronously, so onCreate already sees the flag.
        firstStart().edit().putBoolean("FIRST_START", false).commit();
        // created only, so that the clock stands where onCreate posted the start
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();

        assertNull(ShadowAlertDialog.getLatestDialog());
        // onKeyDown answers true for back, consuming it before the delayed start.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // At 499 ms nothing has started; one more millisecond below reaches the 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(FlutterHostActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
