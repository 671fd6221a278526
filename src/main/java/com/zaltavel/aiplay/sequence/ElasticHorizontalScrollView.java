/*
 * Horizontal scroll view that snaps to one of two resting positions when a touch ends: open at the
 * threshold offset, or closed at 0. Move events go to the normal scrolling, a down event only
 * records its x, and the release picks the nearer end.
 */
package com.zaltavel.aiplay.sequence;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ElasticHorizontalScrollView extends HorizontalScrollView {

    private float x;
    /**
     * Scroll offset in pixels of the open position; with the default 0, every release snaps to 0.
     */
    private int threshold = 0;
    private DisplayMetrics metrics;

    public ElasticHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics = getResources().getDisplayMetrics();
    }

    public ElasticHorizontalScrollView(Context context) {
        this(context, null);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null)
            return super.onTouchEvent(event);
        else
            return commOnTouchEvent(event);
    }

    public void reset(){
        scrollTo(0,0);
    }

    private boolean commOnTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_UP:
                float up_x = event.getX();
                if (up_x - x > 0) {
                    // Whichever way the finger moved, the nearer end wins: with threshold 200, a
                    // scrollX of 120 is over 100 and snaps to 200, while 80 snaps to 0.
                    if (getScrollX() > threshold / 2) {
                        smoothScrollTo(threshold, 0);
                    } else {
                        smoothScrollTo(0, 0);
                    }
                } else {
                    if (getScrollX() > threshold / 2) {
                        smoothScrollTo(threshold, 0);
                    } else {
                        smoothScrollTo(0, 0);
                    }
                }
                break;
        }
        // Returning true for every action keeps the move and up events coming to this view.
        return true;
    }
}
