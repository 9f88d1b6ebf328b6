/*
 * Keeps a zoom matrix and a scale factor on top of a fit-center base mapping. The scale detector
 * multiplies the zoom around the pinch focus, and single-finger moves translate it only while
 * zoomed. apply composes base and zoom into the image matrix, or returns to FIT_CENTER at scale 1.
 */
package de.rennemex.mlfbase.features.generic.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms with two fingers (1x to 4x) and pans the zoomed image with one.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * Holds zoom and pan in view coordinates, applied after the base mapping.
     */
    private final Matrix zoom = new Matrix();
    private final PointF last = new PointF();
    /**
     * Current total zoom, kept between 1 and MAX_SCALE by onScale.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the product stays in range. At scale 2, a detector factor of
                // 3 becomes min(3, 4 / 2) = 2, reaching 4; at scale 1, a factor of 0.8 becomes
                // max(1, 0.8) = 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // No pan at 1x or during a pinch; last is still updated so the next move does not
                // jump.
                if (scale > 1f && !scaleDetector.isInProgress()) {
                    zoom.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    apply();
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continues from a pointer that stays down, so lifting one finger of a pinch does
                // not make the image jump.
                int next = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(next), event.getY(next));
                break;
        }
        // a zoomed image keeps its gestures from the pager around it
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        return true;
    }

    private void apply() {
        // Also catches float drift such as 0.9999 after zooming back, resetting zoom and scale to
        // exactly 1.
        if (scale <= 1f) {
            zoom.reset();
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }
        Matrix matrix = baseMatrix();
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }

    /**
     * Recomputed from the current drawable and view size on each apply; without a drawable it
     * stays the identity.
     */
    private Matrix baseMatrix() {
        Matrix base = new Matrix();
        if (getDrawable() != null) {
            RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            base.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        return base;
    }
}
