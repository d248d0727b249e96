/*
 * Draws an animated circular progress spinner: a stroked arc whose two ends chase each other
 * around a ring, optionally finished with a small arrow. Spinner state lives in RingState, and
 * every RingState setter invalidates the drawable through a callback. A View Animation started on
 * the host view moves trims, ring rotation and the drawable's own rotation on each frame. A short
 * restart phase first shrinks any visible arc; repeating cycles of 1065 ms then move the arc while
 * the whole drawing turns. Sizes are given in dp and scaled by the screen density.
 */
package cn.m4399.operate.support.component.progress;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

/**
 * Select correct radius, stroke width and size according to the density of device.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

    /**
     * Marker for size arguments. It carries no values and is discarded after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SizeDef {
    }

    /**
     * The value in the linear interpolator for animating the drawable at which
     * the color transition should start
     */
    private static final float SHRINK_THRESHOLD = 0.75f;
    /**
     * A normal cycle splits at this fraction: the start trim moves in the first half and the end
     * trim in the second.
     */
    private static final float HALF_FRACTION = 0.5f;
    private static final float SWEEP_FRACTION = HALF_FRACTION;
    // When the progress spinner is rotating, it happens in 5 phases within one
    // single rotation
    private static final float SHRINK_ARC_OFFSETS_PER_ROTATION = 5f;
    /**
     * Length of one normal cycle. The restart phase uses 532 ms instead.
     */
    private static final int LONG_DURATION_MS = 1065;
    // Maps to ProgressBar.Large style
    public static final int SIZE_LARGE = 0;
    // Maps to ProgressBar default style
    public static final int SIZE_DEFAULT = 1;
    /**
     * The three SIZE values equal ProgressHelper's STYLE values, which reach setSize unchanged.
     */
    public static final int SIZE_SMALL = 2;
    /**
     * Host view that runs the animation. start and stop act on this view.
     */
    private View view;
    private Resources resources;
    /**
     * Total canvas turn across five cycles, 1080 degrees, which is 216 degrees per cycle.
     */
    private static final float GROUP_ROTATION_DEGREES = 720f + 360f;
    private static final float DEFAULT_RING_STROKE = 2.5f;
    private static final float LARGE_RING_STROKE = 4f;
    private static final float SMALL_RING_STROKE = 2;
    private static final float SMALL_RING_RADIUS = 6f;
    private static final float DEFAULT_RING_RADIUS = 8.75f;
    private static final float LARGE_RING_RADIUS = 18f;
    private static final int SMALL_SIZE_DP = 16;
    // Default sizes for measuring
    private static final int DEFAULT_SIZE_DP = 40;
    private static final int LARGE_SIZE_DP = 48;
    private static final int DEFAULT_TAIL_WIDTH = 10;
    private static final int DEFAULT_TAIL_HEIGHT = 5;
    private static final int LARGE_TRIM_WIDTH = 12;
    private static final int LARGE_TAIL_HEIGHT = 6;
    /**
     * Degrees subtracted from the arc's end angle when the canvas is turned to place the arrow.
     */
    private static final float STROKE_CENTER_OFFSET = 5f;
    /**
     * Upper bound of the arc length, as a fraction of the full circle.
     */
    private static final float ARC_MAX_FRACTION = 0.80f;
    /**
     * Exact default color array for the progress spinner.
     */
    private static final int[] MATERIAL_COLORS = new int[]{
            0xFF0000FF // Blue is default
    };
    /**
     * The interpolator for deciding how to change the end value of the arc as it animates.
     */
    static final Interpolator SHRINK_INTERPOLATOR =
            new FastOutSlowInInterpolator();
    /**
     * Linear interpolation for the animation as a whole.
     */
    private static final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    /**
     * The internal class responsible for drawing the animation.
     */
    private final RingState ring;

    /**
     * Intrinsic size in pixels, set by applySize and truncated to int when reported.
     */
    private double width;
    private double height;
    private Animation animation;
    /**
     * Canvas rotation in degrees, applied around the bounds centre in draw. It is separate from
     * the ring rotation, which is measured in fractions of a turn.
     */
    private float rotation;
    /**
     * Counts finished normal cycles from 0 to 4. Each count adds a 216-degree offset, so a new
     * cycle continues the turn instead of snapping back.
     */
    float groupRotation;

    private final ArrayList<Animation> animations = new ArrayList<>();

    /**
     * True during the restart phase. The next repeat switches back to normal cycles.
     */
    boolean restarting;

    public CircularProgressDrawable(Context context, View view) {
        this.view = view;
        resources = context.getResources();
        // Ring setters notify through this callback, which forwards to the drawable's own
        // invalidate and schedule methods.
        final Callback callback = new Callback() {
            @Override
            public void invalidateDrawable(Drawable d) {
                invalidateSelf();
            }

            @Override
            public void scheduleDrawable(Drawable d, Runnable what, long when) {
                scheduleSelf(what, when);
            }

            @Override
            public void unscheduleDrawable(Drawable d, Runnable what) {
                unscheduleSelf(what);
            }
        };
        ring = new RingState(callback);
        // Colors must be set before setSize, because applySize resets the color index and reads
        // colors[0].
        ring.setColors(MATERIAL_COLORS);
        setSize(SIZE_DEFAULT);
        setupAnimation();
        setArrowEnabled(false);
        setArrowScale(0.5f);
        // Begins with half the ring visible, so the start call below takes the restart path.
        setTrim(0, 0.5f);
        // setEndTrim forwards to the ring rotation, here half a turn. With trims 0 and 0.5 the arc
        // then spans 180 to 360 degrees.
        setEndTrim(0.5f);
        // The drawable starts animating from construction. A later start call resets the animation
        // again.
        start();
    }

    /**
     * Converts dp to pixels with the display density and pushes the values into the ring. The
     * radius must be set before updateInset, which derives the inset from it. For SIZE_LARGE at
     * density 2 this gives 96 px square, an 8 px stroke and a 36 px radius, so the inset is 96 / 2
     * - 36 = 12 px.
     */
    private void applySize(double width, double height,
                           double ringRadius, double ringStroke,
                           float arrowWidth, float arrowHeight) {
        final RingState ring = this.ring;
        final float density = resources.getDisplayMetrics().density;
        // Struct sizes
        this.width = width * density;
        this.height = height * density;
        // ring struct
        ring.setStrokeWidth((float) ringStroke * density);
        ring.setRingRadius(ringRadius * density);
        // Resetting to the first color means a size change during animation also restarts the
        // color sequence.
        ring.setColorIndex(0);
        ring.setArrowDimensions(arrowWidth * density, arrowHeight * density);
        ring.updateInset((int) this.width, (int) this.height);
    }

    /**
     * Any value other than SIZE_LARGE or SIZE_SMALL falls back to the default size.
     */
    public void setSize(@SizeDef int size) {
        if (size == SIZE_LARGE) {
            applySize(LARGE_SIZE_DP, LARGE_SIZE_DP, LARGE_RING_RADIUS,
                    LARGE_RING_STROKE, LARGE_TRIM_WIDTH, LARGE_TAIL_HEIGHT);
        } else if (size == SIZE_SMALL) {
            applySize(SMALL_SIZE_DP, SMALL_SIZE_DP, SMALL_RING_RADIUS, SMALL_RING_STROKE,
                    DEFAULT_TAIL_WIDTH, DEFAULT_TAIL_HEIGHT);
        } else {
            applySize(DEFAULT_SIZE_DP, DEFAULT_SIZE_DP, DEFAULT_RING_RADIUS,
                    DEFAULT_RING_STROKE, DEFAULT_TAIL_WIDTH, DEFAULT_TAIL_HEIGHT);
        }
    }

    /**
     * The animation calls this on every frame, and the invalidate is what redraws that frame.
     */
    void setRotation(float rotation) {
        this.rotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas c) {
        Rect bounds = getBounds();
        // Saving and restoring undoes both this rotation and the extra rotation drawArrow applies.
        int saveCount = c.save();
        c.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
        ring.draw(c, bounds);
        c.restoreToCount(saveCount);
    }

    @Override
    public int getAlpha() {
        // Alpha is held in RingState and only controls the background circle drawn when alpha is
        // below 255. The arc paint is not changed by it.
        return ring.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        ring.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        final ArrayList<Animation> animations = this.animations;
        final int N = animations.size();
        for (int i = 0; i < N; i++) {
            final Animation animator = animations.get(i);
            if (animator.hasStarted() && !animator.hasEnded()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Snapshots the current trims and rotation as the base for the next phase. A visible arc, such
     * as the half ring left by the constructor, first collapses in a 532 ms restart phase. An
     * empty arc resets to the first color and zero trims and starts a normal cycle at once.
     */
    @Override
    public void start() {
        // Resetting makes a repeated start begin from time zero.
        animation.reset();
        ring.storeCurrent();
        // Already showing some part of the ring
        if (ring.getEndTrim() != ring.getStartTrim()) {
            restarting = true;
            animation.setDuration(532L);
            view.startAnimation(animation);
        } else {
            ring.setColorIndex(0);
            ring.reset();
            animation.setDuration(LONG_DURATION_MS);
            view.startAnimation(animation);
        }
    }

    @Override
    public void stop() {
        // Clearing the view animation stops the frame updates. The state is then reset so the next
        // start takes the normal path with an empty arc.
        view.clearAnimation();
        setRotation(0);
        ring.setShowArrow(false);
        ring.setColorIndex(0);
        ring.reset();
    }

    /**
     * Sets the ring rotation, not the end trim.
     */
    public void setEndTrim(float endTrim) {
        ring.setRotation(endTrim);
    }

    /**
     * Blending happens only in the last quarter of a cycle. At fraction 0.875 the factor is (0.875
     * - 0.75) / 0.25 = 0.5, halfway between the current and next color. With a single color the
     * next color is the same entry.
     */
    void fadeColor(float fraction, RingState state) {
        // While the arc is hiding almost everything, blend towards the next color
        if (fraction > SHRINK_THRESHOLD) {
            int color = interpolateColor((fraction - SHRINK_THRESHOLD) / (1.f - SHRINK_THRESHOLD), state.getCurrentColor(), state.getNextColor());
            state.setColor(color);
        }
    }

    /**
     * Builds the one repeating animation. Each frame either runs applyTrim in the restart phase or
     * moves the arc in a normal cycle. Each repeat stores the state reached as the base for the
     * following cycle.
     */
    private void setupAnimation() {
        final RingState ring = this.ring;
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (restarting) {
                    applyTrim(interpolatedTime, ring);
                } else {
                    // maxArc is how far each trim end travels in one cycle: 0.8 of a turn less the
                    // small start offset.
                    final float minArc = computeStartOffset(ring);
                    final float maxArc = ARC_MAX_FRACTION - minArc;
                    final float endTrim = ring.getStoredEndTrim();
                    final float startTrim = ring.getStoredStartTrim();
                    final float rotation = ring.getStoredRotation();
                    fadeColor(interpolatedTime, ring);
                    // try start struct [0,1]
                    if (interpolatedTime <= HALF_FRACTION) {
                        // Maps the first half of the cycle to 0..1 for the eased move of the start
                        // trim. For example, time 0.25 gives 0.5.
                        float startArc = interpolatedTime / HALF_FRACTION;
                        float newStartTrim = startTrim + maxArc * SHRINK_INTERPOLATOR.getInterpolation(startArc);
                        ring.setStartTrim(newStartTrim);
                    }
                    // try end struct [0,1]
                    if (interpolatedTime > HALF_FRACTION) {
                        // Maps the second half to 0..1 for the end trim. For example, time 0.75
                        // gives 0.5.
                        float endArc = (interpolatedTime - HALF_FRACTION) / HALF_FRACTION;
                        float newEndTrim = endTrim + maxArc * SHRINK_INTERPOLATOR.getInterpolation(endArc);
                        ring.setEndTrim(newEndTrim);
                    }
                    final float rotationTime = 0.25f;
                    // The ring itself advances a quarter turn per cycle from its stored rotation.
                    ring.setRotation(rotation + interpolatedTime * rotationTime);
                    // Canvas turn is 216 degrees per cycle plus 216 per completed cycle. At the
                    // end of cycle 2 this gives 216 + 432 = 648, which is exactly where cycle 3
                    // begins.
                    float rotationFraction = interpolatedTime * (GROUP_ROTATION_DEGREES / SHRINK_ARC_OFFSETS_PER_ROTATION);
                    float groupRotation = (CircularProgressDrawable.this.groupRotation / SHRINK_ARC_OFFSETS_PER_ROTATION) * GROUP_ROTATION_DEGREES;
                    setRotation(rotationFraction + groupRotation);
                }
            }
        };
        // Repeats forever. onAnimationRepeat carries the state from one cycle into the next.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        // Linear timing makes interpolatedTime equal the cycle fraction. Easing is applied per
        // trim through SHRINK_INTERPOLATOR.
        animation.setInterpolator(LINEAR_INTERPOLATOR);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animator) {
                // Reset on each start so the canvas rotation begins at the first offset.
                groupRotation = 0f;
            }

            @Override
            public void onAnimationEnd(Animation animator) {
            }

            @Override
            public void onAnimationRepeat(Animation animator) {
                // Stores where the cycle ended and advances the color. It then moves the start
                // onto the end, so the next cycle measures from a zero-length arc.
                ring.storeCurrent();
                ring.advanceColor();
                ring.setStartTrim(ring.getEndTrim());
                // restarting is cleared here, so the restart phase lasts exactly one repeat. Every
                // later cycle runs for 1065 ms.
                if (restarting) {
                    // The restart segment is done, go back into repeat mode
                    restarting = false;
                    animator.setDuration(LONG_DURATION_MS);
                    ring.setShowArrow(false);
                } else {
                    // Steps 0, 1, 2, 3, 4, then back to 0 after five cycles, matching the
                    // 1080-degree total.
                    groupRotation = (groupRotation + 1) % (SHRINK_ARC_OFFSETS_PER_ROTATION);
                }
            }
        });
        this.animation = animation;
    }

    public void setArrowEnabled(boolean enabled) {
        ring.setShowArrow(enabled);
    }

    public void setArrowScale(float scale) {
        ring.setArrowScale(scale);
    }

    public void setTrim(float startTrim, float endTrim) {
        ring.setStartTrim(startTrim);
        ring.setEndTrim(endTrim);
    }

    public void setBackgroundColor(int color) {
        ring.setBackgroundColor(color);
    }

    /**
     * RingState reads index 0 of this array at once, so at least one color must be passed.
     */
    public void setColors(int... colors) {
        ring.setColors(colors);
        ring.setColorIndex(0);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) height;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) width;
    }

    private float getRotation() {
        return rotation;
    }

    /**
     * Divides the stroke width by the circumference and passes the ratio through toRadians. An 8
     * px stroke on a 36 px radius gives 8 / 226.2 ≈ 0.0354, which becomes about 0.00062.
     */
    float computeStartOffset(RingState state) {
        double ringStroke = state.getStrokeWidth();
        double ringRadius = state.getRingRadius();
        double ringLen = ringRadius * Math.PI * 2;
        float startOffset = (float) Math.toRadians(ringStroke / ringLen);
        return startOffset;
    }

    /**
     * In the restart phase the start trim slides linearly toward the stored end minus the start
     * offset, shrinking the arc, while the end stays fixed. The ring rotation rises to the next
     * whole turn above storedRotation / 0.8. From the constructor state, rotation 0.5 gives
     * floor(0.625) + 1 = 1, so it goes from 0.5 to 1 over 532 ms.
     */
    void applyTrim(float fraction, RingState state) {
        fadeColor(fraction, state);

        float startOffset = computeStartOffset(state);
        float storedRotation = state.getStoredRotation();
        float maxEndTrim = (float) (Math.floor(storedRotation / ARC_MAX_FRACTION) + 1);
        float storedStartTrim = state.getStoredStartTrim();
        float storedEndTrim = state.getStoredEndTrim();
        float newStartTrim = storedStartTrim + (storedEndTrim - startOffset - storedStartTrim)
                * fraction;
        state.setStartTrim(newStartTrim);
        state.setEndTrim(state.getStoredEndTrim());

        float newRotation = storedRotation + (maxEndTrim - storedRotation) * fraction;
        state.setRotation(newRotation);
    }

    /**
     * Interpolates each ARGB channel on its own and truncates toward zero. At 0.5 from 0xFF0000FF
     * to 0xFFFF0000: red is 0 + 127 = 127, blue is 255 + (int) -127.5 = 128, and alpha stays 255.
     */
    private int interpolateColor(float fraction, int startValue, int endValue) {
        int startA = (startValue >> 24) & 0xff;
        int startR = (startValue >> 16) & 0xff;
        int startG = (startValue >> 8) & 0xff;
        int startB = startValue & 0xff;
        int endA = (endValue >> 24) & 0xff;
        int endR = (endValue >> 16) & 0xff;
        int endG = (endValue >> 8) & 0xff;
        int endB = endValue & 0xff;
        return (startA + (int) (fraction * (endA - startA))) << 24
                | (startR + (int) (fraction * (endR - startR))) << 16
                | (startG + (int) (fraction * (endG - startG))) << 8
                | (startB + (int) (fraction * (endB - startB)));
    }

    /**
     * The currently the default struct for drawing the progress spinner.
     */
    private static class RingState {
        private final RectF bounds = new RectF();
        // The paint
        private final Paint ringPaint = new Paint();
        private final Paint arrowPaint = new Paint();
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Must hold at least one entry, since setColorIndex reads colors[index] and nextColorIndex
         * takes a modulo by the length.
         */
        private int[] colors;

        /**
         * Trims and rotation are fractions of a full turn, which draw multiplies by 360.
         */
        private float startTrim = 0.0f;
        private float endTrim = 0.0f;
        private float rotation = 0.0f;

        private float strokeWidth = 5.0f;
        /**
         * Distance from the bounds edge to the arc's centre line. updateInset replaces it once
         * sizes are known.
         */
        private float ringInset = 2.5f;

        // the values for saving the ring.
        private float storedStartTrim;
        /**
         * Snapshot taken by storeCurrent at each start and repeat. The animation moves trims and
         * rotation relative to these values.
         */
        private float storedEndTrim;
        private float storedRotation;
        private boolean showArrow;

        private int color;
        private double ringRadius;
        private Path arrowPath;
        private float arrowScale;
        private int arrowWidth;
        private int arrowHeight;
        private int alpha = 0xFF;
        private int colorIndex; // Used to index into colors
        private int backgroundColor = 0xFFFAFAFA; // Background
        private final Callback callback;

        RingState(Callback callback) {
            this.callback = callback;

            ringPaint.setStrokeCap(Paint.Cap.SQUARE);
            ringPaint.setAntiAlias(true);
            ringPaint.setStyle(Paint.Style.STROKE);

            arrowPaint.setStyle(Paint.Style.FILL);
            arrowPaint.setAntiAlias(true);
        }

        private int nextColorIndex() {
            // Wraps around, so with a single color the next index is 0 again.
            return (colorIndex + 1) % (colors.length);
        }

        private void notifyInvalidate() {
            // The callback in CircularProgressDrawable ignores its drawable argument, so null is
            // passed.
            callback.invalidateDrawable(null);
        }

        public void setArrowDimensions(float width, float height) {
            arrowWidth = (int) width;
            arrowHeight = (int) height;
        }

        public void setBackgroundColor(int color) {
            backgroundColor = color;
        }

        /**
         * Does not invalidate. The blended color shows on the redraw triggered by the trim and
         * rotation setters in the same frame.
         */
        public void setColor(int color) {
            this.color = color;
        }

        /**
         * Also resets the drawn color to the indexed entry, which discards any blend made by
         * fadeColor.
         */
        public void setColorIndex(int index) {
            colorIndex = index;
            color = colors[colorIndex];
        }

        public int getNextColor() {
            return colors[nextColorIndex()];
        }

        public float getRotation() {
            return rotation;
        }

        public float getStartTrim() {
            return startTrim;
        }

        public int getCurrentColor() {
            return colors[colorIndex];
        }

        public float getStoredEndTrim() {
            return storedEndTrim;
        }

        public float getStoredRotation() {
            return storedRotation;
        }

        public float getStoredStartTrim() {
            return storedStartTrim;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public void advanceColor() {
            setColorIndex(nextColorIndex());
        }

        /**
         * Zeroes both the live and the stored values, leaving an empty arc at angle 0.
         */
        public void reset() {
            storedStartTrim = 0;
            storedEndTrim = 0;
            storedRotation = 0.0f;
            setStartTrim(0.0f);
            setEndTrim(0.0f);
            setRotation(0.0f);
        }

        public void storeCurrent() {
            storedStartTrim = startTrim;
            storedEndTrim = endTrim;
            storedRotation = rotation;
        }

        public void setEndTrim(float trim) {
            endTrim = trim;
            notifyInvalidate();
        }

        public float getEndTrim() {
            return endTrim;
        }

        public void setStrokeWidth(float width) {
            strokeWidth = width;
            ringPaint.setStrokeWidth(width);
            notifyInvalidate();
        }

        public void draw(Canvas c, Rect bounds) {
            final RectF ringBounds = this.bounds;
            ringBounds.set(bounds);
            ringBounds.inset(ringInset, ringInset);

            // Angles are (trim + rotation) * 360, so the sweep works out to (endTrim - startTrim)
            // * 360. Start 0, end 0.5 and rotation 0.5 draw from 180 degrees, sweeping 180.
            float startAngle = (startTrim + rotation) * 360;

            float sweepAngle = (endTrim + rotation) * 360 - startAngle;
            ringPaint.setColor(color);
            c.drawArc(ringBounds, startAngle, sweepAngle, false, ringPaint);

            // The arrow is drawn after the arc, in the same color.
            drawArrow(c, startAngle, sweepAngle, bounds);

            // Draw the background color if alpha is set.
            if (alpha < 255) {
                // The circle is drawn over the arc and grows more opaque as alpha falls. Alpha 200
                // gives a circle alpha of 55.
                circlePaint.setColor(backgroundColor);
                circlePaint.setAlpha(255 - alpha);
                c.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                        bounds.width() / 2, circlePaint);
            }
        }

        public void setRotation(float rotation) {
            this.rotation = rotation;
            notifyInvalidate();
        }

        public void setStartTrim(float trim) {
            startTrim = trim;
            notifyInvalidate();
        }

        public double getRingRadius() {
            return ringRadius;
        }

        public float getRingInset() {
            return ringInset;
        }

        /**
         * The triangle is built at angle 0, one radius to the right of the centre. The canvas is
         * then turned to the arc's end angle less STROKE_CENTER_OFFSET, which puts the arrow just
         * short of that end.
         */
        private void drawArrow(Canvas c, float startAngle, float sweep,
                               Rect bounds) {
            if (showArrow) {
                // The path is created once and reset on later calls.
                if (arrowPath == null) {
                    arrowPath = new Path();
                    arrowPath.setFillType(Path.FillType.EVEN_ODD);
                } else {
                    arrowPath.reset();
                }
                // Adjust the position of the arrow relative to the center of
                // the drawable.
                float inset = (int) ringInset / 2 * arrowScale;

                double x = ringRadius * Math.cos(0.0);
                double eX = x + bounds.exactCenterX();

                double y = ringRadius * Math.sin(0.0);
                double eY = y + bounds.exactCenterY();
                // The triangle has a base of arrowWidth * scale and an apex arrowHeight * scale
                // below the midpoint of the base.
                arrowPath.moveTo(0, 0);
                arrowPath.lineTo(arrowWidth * arrowScale, 0);
                arrowPath.lineTo((arrowWidth * arrowScale / 2),
                        (arrowHeight * arrowScale));
                // inset halves the int part of ringInset with integer division. ringInset 12 with
                // scale 0.5 gives 6 * 0.5 = 3 px to the left.
                arrowPath.offset((float) eX - inset, (float) eY);
                arrowPath.close();
                // draw a triangle
                // Draw the arrow at the end angle of the arc
                arrowPaint.setColor(color);
                // This rotation is not undone here. The save and restore in the outer draw removes
                // it.
                c.rotate(startAngle + sweep - STROKE_CENTER_OFFSET,
                        bounds.exactCenterX(), bounds.exactCenterY());
                c.drawPath(arrowPath, arrowPaint);
            }
        }

        public void setColors(int[] colors) {
            this.colors = colors;
            // if colors are reset, make sure to reset the color index as well
            setColorIndex(0);
        }

        public void setColorFilter(ColorFilter filter) {
            ringPaint.setColorFilter(filter);
            notifyInvalidate();
        }

        public int getAlpha() {
            return alpha;
        }

        public void setAlpha(int alpha) {
            // Does not invalidate, so a new value shows on the next redraw.
            this.alpha = alpha;
        }

        /**
         * Centres the arc in the smaller side, with inset = diameter / 2 - radius. With no radius
         * yet (0 or less) or a negative size, half the stroke rounded up is used instead.
         */
        public void updateInset(int w, int h) {
            final float diameter = Math.min(w, h);
            final double r = ringRadius;
            float ringInsetDp;
            if (r <= 0 || diameter < 0.0f) {
                ringInsetDp = (float) Math.ceil(strokeWidth / 2.0f);
            } else {
                ringInsetDp = (float) (diameter / 2.0f - r);
            }
            ringInset = ringInsetDp;
        }

        public void setRingRadius(double radius) {
            ringRadius = radius;
        }

        public void setShowArrow(boolean show) {
            // Invalidates only when the value really changes. setArrowScale below follows the same
            // rule.
            if (showArrow != show) {
                showArrow = show;
                notifyInvalidate();
            }
        }

        public void setArrowScale(float scale) {
            if (scale != arrowScale) {
                arrowScale = scale;
                notifyInvalidate();
            }
        }
    }
}
