/*
 * Checks how the video-type popup answers each of its controls. Capture and select finish with
 * RESULT_OK and a type extra of 0 and 1 respectively. Cancel, and a touch outside the popup's
 * body, finish with RESULT_CANCELED. A click on the body shows a hint toast and leaves the popup
 * open. Each case sets up a fresh activity, so results from one click can't carry into the next.
 */
package com.zaltavel.aiplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoTypePopupTest {

    /** Opens the popup, clicks the view and gives the popup. */
    private SelectVideoTypePopup click(int id) {
        // A new activity for every click, since most clicks finish it.
        SelectVideoTypePopup popup = Robolectric.setupActivity(SelectVideoTypePopup.class);
        popup.findViewById(id).performClick();
        return popup;
    }

    @Test
    public void captureSelectCancelAndOutside() {
        SelectVideoTypePopup capture = click(R.id.btn_capture_video);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The default of -1 makes a missing extra fail the check.
        assertEquals(0, shadowOf(capture).getResultIntent().getIntExtra("type", -1));
        assertTrue(capture.isFinishing());

        SelectVideoTypePopup select = click(R.id.btn_select_video);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(1, shadowOf(select).getResultIntent().getIntExtra("type", -1));

        SelectVideoTypePopup cancel = click(R.id.btn_cancel);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        assertTrue(cancel.isFinishing());

        // a touch below the popup's body, which no view takes
        SelectVideoTypePopup outside = Robolectric.setupActivity(SelectVideoTypePopup.class);
        View body = outside.findViewById(R.id.pop_layout);
        long now = SystemClock.uptimeMillis();
        // A down event at x 1 and 50 pixels below the body's bottom edge, dispatched straight to
        // the activity.
        outside.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, body.getBottom() + 50, 0));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(outside).getResultCode());
        assertTrue(outside.isFinishing());
    }

    @Test
    public void aClickOnTheBodyShowsTheHintAndStays() {
        SelectVideoTypePopup popup = click(R.id.pop_layout);
        // The hint comes from a toast, and the popup neither finishes nor sets a result.
        assertEquals("提示：点击窗口外部关闭窗口！", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());
    }
}
