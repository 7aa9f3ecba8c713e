/*
 * A stateful drawable that paints press feedback over its whole bounds rectangle. onStateChange
 * watches the pressed flag: a press from idle or exit resets the centre to the bounds centre and
 * enters STATE_ENTER_AND_BACKGROUND, and a release moves to STATE_EXIT or
 * STATE_ENTER_BACKGROUND_AND_RADIUS. setState starts or stops the animation: start records the
 * start time and schedules frameCallback one 16 ms frame ahead, and stop unschedules it. draw
 * chooses between the background path and the ripple path by rippleMode, and getRemainingTime
 * measures elapsed time against startTime.
 */
package app.ripple;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import app.util2.StateUtils;

public class TouchRippleDrawable extends Drawable implements Animatable {
    /**
     * durationType selects which getRemainingTime formula applies; DURATION_INFINITE is also that
     * method's "no time" result.
     */
    static final int DURATION_ENTER_PLUS_EXIT = 2;
    static final int DURATION_ENTER_ONLY = 1;
    static final int DURATION_INFINITE = -1;
    /**
     * draw treats UNBOUNDED and NONE alike, both using drawBackground.
     */
    static final int RIPPLE_MODE_BOUNDED = 1;
    static final int RIPPLE_MODE_NONE = -1;
    static final int RIPPLE_MODE_UNBOUNDED = 0;
    /**
     * Divisor that turns the radius into the gradient scale.
     */
    private static final int RIPPLE_RADIUS_FACTOR = 16;
    static final int STATE_ENTER_AND_BACKGROUND = 1;
    static final int STATE_ENTER_ONLY = 2;
    static final int STATE_ENTER_BACKGROUND_AND_RADIUS = 3;
    static final int STATE_EXIT = 4;
    static final int STATE_NONE = 0;
    private final Paint backgroundPaint = new Paint();
    /**
     * Invalidates once each time it runs; the only posting is in start, and stop removes it.
     */
    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            TouchRippleDrawable.this.invalidateSelf();
        }
    };
    private final PointF center = new PointF();
    private final Paint ripplePaint = new Paint();
    private final RectF bounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Rebuilt as the bounds rectangle on each bounds change; every fill in this class uses it.
     */
    private Path clipPath = new Path();
    /**
     * Overall alpha from 0 to 255, multiplied into each layer's fraction at draw time.
     */
    private int alpha = 255;
    private int backgroundColor;
    private float backgroundAlpha;
    private int durationType;
    private int enterDuration;
    private long startTime;
    private int exitDuration;
    private int state;
    private boolean pressed;
    private int rippleMode;
    private boolean running;
    private RadialGradient rippleShader;
    private float rippleAlpha;
    private int exitColor;
    private RadialGradient exitShader;
    private float radius;

    /**
     * Paints a solid layer and then the gradient layer, each only when its fraction is positive;
     * e.g. alpha 255 and backgroundAlpha 0.5 give paint alpha Math.round(127.5) = 128.
     */
    private void drawBackground(@NonNull Canvas canvas) {
        if (state != STATE_NONE) {
            if (backgroundAlpha > 0) {
                backgroundPaint.setColor(backgroundColor);
                backgroundPaint.setAlpha(Math.round(alpha * backgroundAlpha));
                canvas.drawPath(clipPath, backgroundPaint);
            }
            if (radius > 0 && rippleAlpha > 0) {
                ripplePaint.setAlpha(Math.round(alpha * rippleAlpha));
                ripplePaint.setShader(rippleShader);
                canvas.drawPath(clipPath, ripplePaint);
            }
        }
    }

    private void drawRipple(@NonNull Canvas canvas) {
        if (state == STATE_NONE) {
            return;
        }
        // In exit, a zero radius fills with exitColor through backgroundPaint; otherwise the exit
        // gradient fills the path.
        if (state == STATE_EXIT) {
            if (radius == 0) {
                backgroundPaint.setColor(exitColor);
                canvas.drawPath(clipPath, backgroundPaint);
            } else {
                ripplePaint.setShader(exitShader);
                canvas.drawPath(clipPath, ripplePaint);
            }
        } else if (radius > 0) {
            ripplePaint.setShader(rippleShader);
            canvas.drawPath(clipPath, ripplePaint);
        }
    }

    /**
     * Returns the distance from (cx, cy) to the farthest corner by taking the opposite edge on
     * each axis; e.g. bounds 0,0,100,50 and point (20, 10) give sqrt(80² + 40²) ≈ 89.4, rounded to
     * 89.
     */
    private int computeRadius(float cx, float cy) {
        float tx = cx < bounds.centerX() ? bounds.right : bounds.left;
        float ty = cy < bounds.centerY() ? bounds.bottom : bounds.top;
        return (int) Math.round(Math.sqrt(Math.pow(tx - cx, 2.0) + Math.pow(ty - cy, 2.0)));
    }

    private void recordStartTime() {
        startTime = SystemClock.uptimeMillis();
    }

    /**
     * Returns false and leaves the shaders alone when nothing changed. rippleShader and exitShader
     * may be null. Scaling about (x, y) keeps the gradient centred on the touch
     * point. For example, radius 48 gives scale 3.
     */
    private boolean updateCenterAndRadius(float x, float y, float radius) {
        // Exact float comparison, so any change at all rebuilds the matrix.
        if (center.x == x && center.y == y && this.radius == radius) {
            return false;
        }
        center.set(x, y);
        this.radius = radius;
        float shaderScale = radius / RIPPLE_RADIUS_FACTOR;
        shaderMatrix.reset();
        shaderMatrix.postTranslate(x, y);
        shaderMatrix.postScale(shaderScale, shaderScale, x, y);
        if (rippleShader != null) {
            rippleShader.setLocalMatrix(shaderMatrix);
        }
        if (exitShader != null) {
            exitShader.setLocalMatrix(shaderMatrix);
        }
        return true;
    }

    /**
     * Repeating the current state returns early, so start and stop are not re-run; NONE and
     * ENTER_ONLY stop the animation and every other state starts it.
     */
    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        switch (newState) {
            case STATE_NONE:
            case STATE_ENTER_ONLY:
                stop();
                break;
            default:
                start();
                break;
        }
    }

    public void cancel() {
        setState(STATE_NONE);
    }

    // Returns the time left in the current timed animation, or -1 if none applies.
    public long getRemainingTime() {
        switch (durationType) {
            case DURATION_ENTER_PLUS_EXIT:
                if (state == STATE_ENTER_BACKGROUND_AND_RADIUS) {
                    // Example: enterDuration 200, exitDuration 300 and 100 ms since startTime give
                    // 300 * 2 - 100 = 500; the value turns negative once that time has passed.
                    return (Math.max(enterDuration, exitDuration) * 2) -
                            (SystemClock.uptimeMillis() - startTime);
                } else if (state == STATE_EXIT) {
                    return Math.max(enterDuration, exitDuration) -
                            (SystemClock.uptimeMillis() - startTime);
                }
                break;
            case DURATION_ENTER_ONLY:
                if (state == STATE_ENTER_BACKGROUND_AND_RADIUS) {
                    // Enter-only timing counts a single longer duration, so the same inputs give
                    // 300 - 100 = 200.
                    return Math.max(enterDuration, exitDuration) -
                            (SystemClock.uptimeMillis() - startTime);
                }
                break;
        }
        return DURATION_INFINITE;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        switch (rippleMode) {
            case RIPPLE_MODE_UNBOUNDED:
            case RIPPLE_MODE_NONE:
                drawBackground(canvas);
                break;
            case RIPPLE_MODE_BOUNDED:
                drawRipple(canvas);
                break;
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        this.bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        clipPath.reset();
        clipPath.addRect(this.bounds, Path.Direction.CW);
    }

    @Override
    protected boolean onStateChange(@NonNull int[] stateSet) {
        // Only a change in the pressed flag is handled; the return value tells the caller whether
        // the drawable's look may have changed.
        boolean wasPressed = pressed;
        boolean isPressed = StateUtils.hasState(stateSet, android.R.attr.state_pressed);
        if (wasPressed != isPressed) {
            pressed = isPressed;
            if (isPressed) {
                Rect bounds = getBounds();
                // A press from idle or exit restarts at the bounds centre with zero radius; in any
                // other state only unbounded mode recentres, keeping the radius.
                if (state == STATE_NONE || state == STATE_EXIT) {
                    if (rippleMode == RIPPLE_MODE_BOUNDED || rippleMode == RIPPLE_MODE_NONE) {
                        computeRadius(bounds.exactCenterX(), bounds.exactCenterY());
                    }
                    updateCenterAndRadius(bounds.exactCenterX(), bounds.exactCenterY(), 0);
                    setState(STATE_ENTER_AND_BACKGROUND);
                } else if (rippleMode == RIPPLE_MODE_UNBOUNDED) {
                    updateCenterAndRadius(bounds.exactCenterX(), bounds.exactCenterY(), radius);
                }
            } else if (state != STATE_NONE) {
                // On release, ENTER_ONLY exits, with bounded and none modes dropping the radius to
                // zero first; other active states move on to STATE_ENTER_BACKGROUND_AND_RADIUS.
                if (state == STATE_ENTER_ONLY) {
                    if (rippleMode == RIPPLE_MODE_BOUNDED || rippleMode == RIPPLE_MODE_NONE) {
                        updateCenterAndRadius(center.x, center.y, 0);
                    }
                    setState(STATE_EXIT);
                } else {
                    setState(STATE_ENTER_BACKGROUND_AND_RADIUS);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void scheduleSelf(@NonNull Runnable what, long when) {
        // Any scheduling marks the drawable running; only stop clears the flag.
        running = true;
        super.scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored only; it is applied when the paints' alphas are set during draw.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        backgroundPaint.setColorFilter(colorFilter);
        ripplePaint.setColorFilter(colorFilter);
    }

    @Override
    public void start() {
        // Guarding on running keeps repeated starts from resetting startTime or posting the
        // callback twice.
        if (isRunning()) {
            return;
        }
        recordStartTime();
        scheduleSelf(frameCallback, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (!isRunning()) {
            return;
        }
        running = false;
        unscheduleSelf(frameCallback);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        // Returning true lets the view pass state changes on to onStateChange.
        return true;
    }
}
