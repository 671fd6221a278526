/*
 * Checks with Robolectric that ElasticHorizontalScrollView, once a swipe lifts, settles on the
 * threshold given to setThreshold or back at 0, and that reset puts it at 0. settleFrom places the
 * view, sends only a down and an up event 50 ms apart, then runs frames before reading getScrollX.
 */
package com.zaltavel.aiplay.sequence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElasticHorizontalScrollViewTest {

    /** Scrolled to x, then a swipe from 100 to 40 lifts: where the view settles. */
    private static int settleFrom(ElasticHorizontalScrollView view, int x) {
        view.scrollTo(x, 0);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 40, 10, 0));
        // a second of frames: a device's drawing moves the scroll each frame, Robolectric draws nothing
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
        return view.getScrollX();
    }

    @Test
    public void onLiftItSnapsToTheThresholdOrBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ElasticHorizontalScrollView view = new ElasticHorizontalScrollView(activity);
        View content = new View(activity);
        content.setMinimumWidth(2000);
        view.addView(content, new ViewGroup.LayoutParams(2000, 100));
        // A 500-wide view over 2000-wide content leaves room to scroll past the threshold of 200.
        activity.setContentView(view, new ViewGroup.LayoutParams(500, 100));
        // Idling the looper lets pending work such as layout run before any scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        view.setThreshold(200);

        // The starts 150 and 90 lie on opposite sides of the point where the view chooses between
        // the threshold and 0.
        assertEquals(200, settleFrom(view, 150));
        assertEquals(0, settleFrom(view, 90));
        view.scrollTo(150, 0);
        view.reset();
        // No frames run between reset and this check, so reset has to move the scroll at once.
        assertEquals(0, view.getScrollX());
    }
}
