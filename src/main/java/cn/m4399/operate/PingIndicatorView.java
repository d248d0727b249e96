/*
 * Draws a fixed-size square indicator that shows either a logo or a ping value in milliseconds. It
 * adds an icon colored by thresholds, an optional lock badge and a red warning dot. Each setter
 * changes one piece of state and calls invalidate only when the state differs, and onDraw composes
 * the picture from that state plus the shared Style. setProgress drives a slide toward the side
 * given by direction, rotating in some states, and the badge, text and dot move to match.
 * IndicatorBuilder fills a Style with density-scaled defaults and resource drawables, then hands
 * it to PingPopupWindow.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

class PingIndicatorView extends View {

    /**
     * The square root of one half, the cosine of 45 degrees, used to place the warning dot on the
     * diagonal.
     */
    private static final float SQRT_HALF = 0.70710677F;

    /**
     * Values for direction, the side the indicator slides toward as progress rises; any value
     * other than 1 to 3 is drawn like MODE_BOTTOM.
     */
    static final int MODE_LEFT = 1;
    static final int MODE_RIGHT = 2;
    static final int MODE_TOP = 3;
    static final int MODE_BOTTOM = 4;

    static final float MIN_PROGRESS = 0F;

    private boolean locked;
    int direction;
    /**
     * Alpha from 0 to 255, applied to the main icon only; the badge, text and dot are drawn
     * without it.
     */
    private int alpha;
    /**
     * True while a slide with a shown value is running; it selects the moving layouts in onDraw
     * and is cleared on each change in setProgress.
     */
    private boolean animating;
    /**
     * Index into pingIcons: 0, 1 or 2, set from the thresholds in setPingValue.
     */
    private int level;
    private boolean hasValue;
    /**
     * Fraction of half the size by which the canvas is slid; 0 means no transform at all.
     */
    private float progress;
    private final Paint paint;
    /**
     * Rotation in degrees, applied around a pivot shifted toward the edge while progress is
     * positive.
     */
    private int rotation;
    final Style style;
    /**
     * Cap that keeps the shown value to at most four digits.
     */
    private static final int MAX_PING_VALUE = 9999;
    private boolean showWarning;
    private boolean logoHidden;

    PingIndicatorView(Context activity, Style style) {
        super(activity);
        this.direction = MODE_LEFT;
        this.alpha = 255;
        this.style = style;
        // Flags 5 combine ANTI_ALIAS_FLAG (1) and DITHER_FLAG (4). CENTER alignment makes the x
        // given to drawText the text's midpoint.
        this.paint = new Paint(5);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(style.dimensions.textSize);
    }

    public void setLocked(boolean locked) {
        if (this.locked != locked) {
            this.locked = locked;
            invalidate();
        }
    }

    void setDrawAlpha(int alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            invalidate();
        }

    }

    void setPingValue(int value) {
        // Zero or negative values count as no value, so the logo is drawn instead of a ping icon.
        hasValue = (value > 0);
        if (value > MAX_PING_VALUE) {
            value = MAX_PING_VALUE;
        }
        // The shown text doubles as the last value, starting at "-1". Nothing happens when the
        // clamped value equals it, so two values above 9999 in a row redraw only once.
        if (Integer.parseInt(style.drawables.text) != value) {
            Style.Dimensions dimens = style.dimensions;
            // With the default thresholds 3000 and 6000, a value of 4500 gives level 1 and 7000
            // gives level 2.
            if (value < dimens.lowThreshold) {
                level = 0;
            } else if (value < dimens.highThreshold) {
                level = 1;
            } else {
                level = 2;
            }
            style.drawables.text = String.valueOf(value);
            // A changed value while the view is slid out and locked restarts the badge animation
            // from rotation 0.
            if ((progress > 0F) && locked) {
                animating = true;
                rotation = 0;
            }
            invalidate();
        }
    }

    public int getIndicatorSize() {
        return style.dimensions.size;
    }

    void setLogoHidden(boolean logoHidden) {
        if (logoHidden != this.logoHidden) {
            this.logoHidden = logoHidden;
            invalidate();
        }
    }

    void setShowWarning(boolean showWarning) {
        if (this.showWarning != showWarning) {
            this.showWarning = showWarning;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // size / 2 is integer division, so an odd size rounds the center down.
        int size = style.dimensions.size;
        int offsetHalf = (size / 2);
        // The pivot and shift move toward the chosen side. For example, size 180 with progress 0.5
        // in MODE_LEFT rotates around (45, 90) and shifts 45 px left. MODE_BOTTOM and unknown
        // directions only shift down, without rotation.
        if (this.progress > 0) {
            if (this.direction == MODE_TOP){
                canvas.rotate(this.rotation, offsetHalf, (1.0F - this.progress) * offsetHalf);
                canvas.translate(0F, -offsetHalf * this.progress);
            } else if (this.direction == MODE_LEFT) {
                canvas.rotate(this.rotation, (1.0F - this.progress) * offsetHalf, offsetHalf);
                canvas.translate(-offsetHalf * this.progress, 0F);
            } else if (this.direction == MODE_RIGHT) {
                canvas.rotate(this.rotation, (1.0F + this.progress) * offsetHalf, offsetHalf);
                canvas.translate(offsetHalf * this.progress, 0F);
            } else {
                canvas.translate(0F, offsetHalf * this.progress);
            }
        }
        // Any shown value picks the level icon, locked or not. Without a value, a locked view
        // shows logoLock, and an unlocked one shows logoIcons index 1 when hidden or index 0 when
        // not.
        Drawable pingIcon = (hasValue && locked) ? style.drawables.pingIcons[level] : (hasValue) ? style.drawables.pingIcons[level] : (locked) ? style.drawables.logoLock : style.drawables.logoIcons[logoHidden ? 1 : 0];
        // The icon fills the whole square at the current alpha, so the elements drawn afterwards
        // sit on top of it.
        pingIcon.setBounds(0, 0, size, size);
        pingIcon.setAlpha(this.alpha);
        pingIcon.draw(canvas);
        if (hasValue && locked) {
            if (animating) {
                // The badge starts centered with its top 1.3 badge sizes above the middle, then
                // slides 0.8 badge sizes times progress. It moves down and right for MODE_LEFT,
                // down and left for MODE_RIGHT, and straight down twice as far for MODE_TOP; for
                // MODE_BOTTOM it stays put. No text is drawn while it moves.
                final int lockSize = (int) (style.dimensions.iconSize);
                final int lockX = (int) (offsetHalf - (lockSize / 2));
                final int lockY = (int) (offsetHalf - (lockSize * 1.3));
                final float margin = (lockSize * 0.8F);
                final Drawable lock = style.drawables.pingLock;
                int lockXnew = lockX;
                int lockYnew = lockY;
                if (direction == MODE_LEFT) {
                    lockXnew = (int) (lockX + margin * progress);
                    lockYnew = (int) (lockY + margin * progress);
                } else if (direction == MODE_RIGHT) {
                    lockXnew = (int) (lockX - margin * progress);
                    lockYnew = (int) (lockY + margin * progress);
                } else if (direction == MODE_TOP) {
                    lockYnew = (int) (lockY + (2 * margin) * progress);
                }
                lock.setBounds(lockXnew, lockYnew,
                        lockXnew + lockSize, lockYnew + lockSize);
                lock.draw(canvas);
            } else {
                final Style.Dimensions dimens = style.dimensions;
                final int lockSize = (int) (dimens.iconSize);
                final Drawable lock = style.drawables.pingLock;
                final int halfLock = lockSize / 2;
                // The badge spans from 1.3 to 0.3 badge sizes above center, and the value sits
                // below center with its baseline two thirds of a text height down.
                lock.setBounds(offsetHalf - halfLock, (int) (offsetHalf - 1.3 * lockSize),
                        halfLock + offsetHalf, (int) (offsetHalf - lockSize * 0.3));
                this.style.drawables.pingLock.draw(canvas);
                paint.setColor(style.colors.textColor);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                // Text height from ascent to descent, used to stack the value and unit around the
                // center.
                float textSize = (metrics.descent - metrics.ascent);
                canvas.drawText(this.style.drawables.text, offsetHalf, offsetHalf + ((textSize * 2F) / 3F), paint);
            }
        } else if (hasValue) {
            paint.setColor(style.colors.textColor);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float textSize = (metrics.descent - metrics.ascent);
            // While animating, only the value is drawn, and it moves down a full text height by
            // progress 1. At rest the value sits just above center and the unit just below.
            if (animating) {
                canvas.drawText(this.style.drawables.text, offsetHalf, offsetHalf - (textSize / 6F) + (textSize * progress), paint);
            } else {
                canvas.drawText(this.style.drawables.text, offsetHalf, offsetHalf - (textSize / 6F), paint);
                canvas.drawText(this.style.drawables.unit, offsetHalf, offsetHalf + ((textSize * 2F) / 3F), paint);
            }
        }
        if (showWarning) {
            Style.Dimensions dimens = style.dimensions;
            final int dotRadius = dimens.dotRadius;
            paint.setColor(0xFFFF0000);// Red in 0xAARRGGBB format.
            // Places the dot on the top-left diagonal so its edge touches the inscribed circle.
            // With size 180 and radius 12, x = y = 90 - 78 × 0.7071 ≈ 34.8.
            float dotX = size / 2 - ((size / 2 - dotRadius) * SQRT_HALF);
            float dotY = dotX;
            // While animating, the dot mirrors across the center as progress goes from 0 to 1. For
            // MODE_LEFT, x runs from about 34.8 to 145.2 with the numbers above, and MODE_TOP
            // moves y the same way; other directions leave the dot where it is.
            if (animating) {
                if (direction == MODE_LEFT) {
                    dotX = size / 2 + ((dotRadius - size / 2) + (size / 2 - dotRadius) * 2 * progress) * SQRT_HALF;
                } else if (direction == MODE_TOP) {
                    dotY = size / 2 + ((dotRadius - size / 2) + (size / 2 - dotRadius) * 2 * progress) * SQRT_HALF;
                }
            }
            canvas.drawCircle(dotX, dotY, dotRadius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reports the styled square size and ignores the parent's measure specs.
        int size = style.dimensions.size;
        setMeasuredDimension(size, size);
    }

    static PingIndicatorView.IndicatorBuilder createBuilder(Context context) {
        return new PingIndicatorView.IndicatorBuilder(context);
    }

    /**
     * Returns early when progress is exactly unchanged. Otherwise animating is cleared first and
     * set again only when a value is shown, the view is locked or unlocked in MODE_TOP, and
     * progress is above 0. Those cases force rotation to 0, so angle applies only to the remaining
     * states. A negative progress is stored but not redrawn.
     */
    void setProgress(int angle, float progress) {
        if (progress == this.progress) {
            return;
        }
        animating = false;
        this.progress = progress;
        if (locked && hasValue) {
            this.rotation = 0;
            if (progress > 0F){
                animating = true;
            }
        } else if (!locked && hasValue && direction == MODE_TOP) {
            this.progress = progress;
            this.rotation = 0;
            if (progress > 0F){
                animating = true;
            }
        } else if (angle != this.rotation){
            this.rotation = angle;
        }
        if (progress >= 0){
            invalidate();
        }
    }

    /**
     * Mutable settings shared between the builder and the view; setPingValue writes the current
     * value text back into drawables.
     */
    static class Style {
        final Colors colors;
        final Dimensions dimensions;
        final Drawables drawables;
        // The ball's state when it is built.
        int drawAlpha = 255;
        /**
         * Set by IndicatorBuilder and carried to PingPopupWindow by build; the view here reads
         * only colors, dimensions and drawables.
         */
        boolean locked;
        int progressAngle;
        float progress;

        Style() {
            this.colors = new Colors();
            this.dimensions = new Dimensions();
            this.drawables = new Drawables();
        }

        class Colors {

            int textColor;

        }

        /**
         * Pixel sizes computed in initDefaults, plus the ping thresholds compared in setPingValue.
         */
        class Dimensions {
            int size;
            int textSize;
            int dotRadius;
            int iconSize;
            int minValue;
            int lowThreshold;
            int highThreshold;

        }

        class Drawables {

            Drawable logoLock;
            /**
             * Current value text, which setPingValue parses back as an int, so it must stay a
             * plain integer string.
             */
            String text;
            String unit;
            /**
             * Three level icons indexed by level; logoIcons holds the normal logo at index 0 and
             * the hidden logo at index 1.
             */
            Drawable[] pingIcons;
            Drawable[] logoIcons;
            Drawable pingLock;

        }

    }

    static class IndicatorBuilder {

        private final Context context;
        private final PingIndicatorView.Style style;

        private void initDefaults() {
            // density is pixels per dp and fontScale is pixels per sp. At density 3 the square is
            // 180 px, the dot radius 12 px and the badge 24 px.
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
            float fontScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, context.getResources().getDisplayMetrics());
            this.style.dimensions.size = ((int) (density * 60.0F));
            this.style.dimensions.textSize = ((int) (fontScale * 9.0F));
            this.style.dimensions.dotRadius = ((int) (density * 4.0F));
            this.style.dimensions.iconSize = ((int) (density * 8.0F));
            this.style.dimensions.minValue = 0;
            this.style.dimensions.lowThreshold = 3000;
            this.style.dimensions.highThreshold = 6000;
            // -1 is 0xFFFFFFFF, opaque white.
            this.style.colors.textColor = -1;
            this.style.drawables.pingIcons = new Drawable[] { ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_ping_green")),
                    ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_ping_orange")),
                    ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_ping_red")) };
            this.style.drawables.logoIcons = new Drawable[] { ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_one_normal")),
                    ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_one_hide")) };
            this.style.drawables.logoLock = ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_lock"));
            this.style.drawables.pingLock = ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_ping_lock"));
            // Only an input of -1 matches "-1", so any other first value counts as a change.
            this.style.drawables.text = "-1";
            this.style.drawables.unit = "ms";
        }

        PingIndicatorView.IndicatorBuilder setDrawAlpha(int drawAlpha) {
            this.style.drawAlpha = drawAlpha;
            return this;
        }

        PingIndicatorView.IndicatorBuilder setLocked(boolean locked) {
            this.style.locked = locked;
            return this;
        }

        PingIndicatorView.IndicatorBuilder setProgress(int angle, float progress) {
            this.style.progressAngle = angle;
            this.style.progress = progress;
            return this;
        }

        PingIndicatorView.IndicatorBuilder setMinValue(int minValue) {
            this.style.dimensions.minValue = minValue;
            return this;
        }

        /**
         * style must exist before initDefaults writes into it.
         */
        private IndicatorBuilder(Context context) {
            this.context = context;
            this.style = new PingIndicatorView.Style();
            this.initDefaults();
        }

        /**
         * Takes effect at the next value change, because levels are computed only in setPingValue.
         */
        PingIndicatorView.IndicatorBuilder setThresholds(int low, int high) {
            PingIndicatorView.Style.Dimensions dimens = this.style.dimensions;
            dimens.lowThreshold = low;
            dimens.highThreshold = high;
            return this;
        }

        /**
         * Produces a PingPopupWindow rather than the view, passing along the collected Style.
         */
        public PingPopupWindow build() {
            return new PingPopupWindow(this.context, this.style);
        }

        /**
         * Styles 1 to 3 replace the logo pair, normal first and hidden second as onDraw indexes
         * them; any other value keeps the current pair.
         */
        PingIndicatorView.IndicatorBuilder setLogoStyle(int logoStyle) {
            Drawable[] icons;
            if (logoStyle == 1) {
                icons = new Drawable[]{ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_two_normal")),
                        ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_two_hide"))};
            } else if (logoStyle == 2) {
                icons = new Drawable[]{ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_three_normal")),
                        ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_three_hide"))};
            } else if (logoStyle == 3) {
                icons = new Drawable[]{ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_four_normal")),
                        ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_pop_logo_four_hide"))};
            } else {
                icons = this.style.drawables.logoIcons;
            }
            this.style.drawables.logoIcons = icons;
            return this;
        }
    }

}
