/*
 * Keeps its own zoom matrix and current scale. The scale detector's callback multiplies the scale,
 * clamps it to the range and scales the matrix around the pinch focus. onTouchEvent feeds every
 * event to that detector and translates the matrix on one-finger moves while zoomed. applyZoom
 * either shows the matrix or, back at 1x, clears it and restores the fit.
 */
package com.ralvotor.app.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom with two fingers (1x to 4x) and move with one finger while
 * zoomed. Zooming back to 1x restores the normal fit.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    private ScaleGestureDetector scaleDetector;
    /**
     * The scale type set when the view was created, saved so applyZoom can restore it at 1x.
     */
    private ScaleType fitType;
    /**
     * Current zoom relative to the fitted picture, kept between MIN_SCALE and MAX_SCALE.
     */
    private float scale = MIN_SCALE;
    /**
     * Last touch position, used to work out each drag step.
     */
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        fitType = getScaleType();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                // The applied factor is recomputed from the clamped scale, so the matrix never
                // passes the limits. At scale 3.5, a pinch factor of 1.5 gives newScale 4 and an
                // applied factor of 4/3.5, about 1.14.
                factor = newScale / scale;
                if (scale == MIN_SCALE && newScale > MIN_SCALE) {
                    // Start from the picture as currently fitted on screen.
                    zoomMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyZoom();
                return true;
            }
        });
    }

    private void applyZoom() {
        // A pinch back down to 1x drops the matrix and returns to the fit type, so any drag offset
        // is cleared.
        if (scale <= MIN_SCALE) {
            scale = MIN_SCALE;
            zoomMatrix.reset();
            setScaleType(fitType);
        } else {
            setImageMatrix(zoomMatrix);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only while zoomed, not during a pinch, and with exactly one finger down.
                if (scale > MIN_SCALE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    applyZoom();
                }
                // Updated on every move, even when no drag happens, so the next drag does not
                // jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue a drag from the finger that stays down.
                int stay = event.getActionIndex() == 0 ? 1 : 0;
                // If the lifted pointer is at index 0, the remaining finger is at index 1;
                // otherwise it is at index 0.
                lastX = event.getX(stay);
                lastY = event.getY(stay);
                break;
            default:
                break;
        }
        // Consumes every event, so the view keeps receiving the whole gesture.
        return true;
    }
}
