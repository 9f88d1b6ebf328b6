/*
 * Adapts Android's GestureDetector to the three SwipeInterface callbacks: the private
 * GestureListener receives the detector's events and calls back into the outer listener, whose
 * callbacks do nothing until a subclass overrides them.
 */
package de.rennemex.mlfbase.utility.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.rennemex.mlfbase.utility.ask_the_expert.interfaces.SwipeInterface;

/**
 * Turns horizontal flings into onSwipeLeft/onSwipeRight and a long press into onSwipeLongPress.
 * Subclasses override the callbacks they need. It can be set on a view, or fed every touch
 * through getGestureDetector().
 */
public class OnSwipeTouchListener implements View.OnTouchListener, SwipeInterface {

    /**
     * Minimum horizontal travel in pixels between the down and the final event for a fling to
     * count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    /**
     * Minimum horizontal speed in pixels per second, the unit GestureDetector reports.
     */
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeRight() {
    }

    @Override
    public void onSwipeLongPress() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event makes the detector go on receiving the gesture; returning
            // false would leave onFling unreached.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onSwipeLongPress();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A missing start event leaves no distance to measure, so no swipe is reported.
            if (e1 == null || e2 == null) {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Only mostly horizontal flings that are long and fast enough count.
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                // Example: start x 300, end x 120, y change 30, velocityX -900: 180 exceeds 30 and
                // 100, 900 exceeds 100, and diffX is negative, so onSwipeLeft runs.
                if (diffX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
