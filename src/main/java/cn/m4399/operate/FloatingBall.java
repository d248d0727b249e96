/*
 * Draws a close target as an overlay window along the bottom of the screen. Callers pass pointer
 * coordinates to updateCloseArea and read isInCloseArea to decide whether the pointer is over the
 * target. The builder fills one BallConfig with density-scaled sizes, colours, labels and icons,
 * and the view uses it to size itself to the screen width by the ball height. show adds the view
 * to the window manager, hide removes it, and onSizeChanged stores new screen dimensions and
 * repositions the view while it is attached.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;

/**
 * Close area drawn at the bottom of the window, with a rubbish icon and a label.
 */
class FloatingBall extends View implements ActivityLayoutWatcher.FloatLayoutListener {
    private final BallConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private final RectF bounds = new RectF();
    private boolean attached;
    private boolean inCloseArea;
    private int screenWidth;
    private int screenHeight;

    private FloatingBall(Context context, BallConfig config) {
        super(context);

        this.config = config;

        layoutParams = WindowParams.create(context);
        // FLAG_NOT_TOUCHABLE lets touches pass through to the windows beneath, so the view only
        // reacts to the coordinates passed in.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The initial screen size comes from the default display, and onSizeChanged overwrites it
        // later.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(config.dimens.textSize);
    }

    static FloatingBallBuilder newBuilder(Context context) {
        return new FloatingBallBuilder(context);
    }

    /**
     * If the view is shown, it is moved to the bottom of the new size at once; if hidden, the size
     * is only stored for the next show.
     */
    @Override
    public void onSizeChanged(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        if (attached) {
            addToWindow(true);
        }
    }

    void show() {
        addToWindow(false);
    }

    // 删除区域
    void updateCloseArea(int x, int y) {
        // The area is the middle half of the width and a band starting four margins above the
        // view's top. Example: screen 1080x1920, view height 150, margin 30 gives x in (270, 810)
        // and y > 1650.
        final boolean wasIn = x > screenWidth / 4
                && x < (3 * screenWidth / 4)
                && y > screenHeight - getHeight() - 4 * config.dimens.margin;

        // Redraws only when the state flips, so repeated moves inside the area don't invalidate.
        if (wasIn != inCloseArea) {
            inCloseArea = wasIn;
            invalidate();
        }
    }

    /**
     * Whether in the range of close area.
     *
     * @return true in, false not.
     */
    boolean isInCloseArea() {
        return inCloseArea;
    }

    void hide() {
        // Calling hide twice, or before show, does nothing.
        if (attached) {
            attached = false;
            windowManager.removeViewImmediate(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 由于 Paint 透明色会影响整个图像的显示，故如下设置透明时均需在之后显式指定为非透明色
        paint.setColor(Color.BLACK);
        paint.setAlpha(80);

        // The corner radius is half the ball size, so a 150px ball gives 75px corners and a
        // pill-shaped background.
        float radius = config.dimens.ballSize >> 1;
        float closeAreaWidth = config.dimens.closeAreaWidth;
        // The background is closeAreaWidth wide, centred horizontally, and the full view height.
        bounds.set((getWidth() - closeAreaWidth) / 2,
                0,
                (getWidth() + closeAreaWidth) / 2,
                getHeight());

        canvas.drawRoundRect(bounds, radius, radius, paint);

        paint.setAlpha(255);

        final Paint.FontMetrics pfm = paint.getFontMetrics();
        // 计算文字高度
        final float spHeight = pfm.descent + pfm.ascent;

        final int center = getHeight() / 2;
        // The text size doubles as the icon's square size and as the shift that makes room for it.
        final int spWidth = config.dimens.textSize;

        int textOffset = (int) (center - spHeight / 2.0f);
        int iconOffset0 = center - spWidth / 2;
        int iconOffset1 = center + spWidth / 2;

        Drawable icon;
        String text;
        int color;

        icon = inCloseArea ? config.labels.activeIcon : config.labels.icon;
        text = inCloseArea ? config.labels.closeTextActive : config.labels.closeText;

        color = inCloseArea ? config.colors.backgroundColor : config.colors.textColor;

        // Text
        paint.setColor(color);
        // The text is centred at the middle plus half the icon size, which moves it right to leave
        // room for the icon.
        canvas.drawText(text, (getWidth() + spWidth) >> 1, textOffset, paint);
        // Rubbish icon
        final int iconOffset3 = getWidth() / 2 - (int) paint.measureText(text) / 2;
        icon.setBounds(iconOffset3 - spWidth, iconOffset0, iconOffset3, iconOffset1);
        icon.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions reuse the width spec's mode; the width is the stored screen width and
        // the height is the ball size.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int fixedWidth = MeasureSpec.makeMeasureSpec(screenWidth, mode);
        int fixedHeight = MeasureSpec.makeMeasureSpec(config.dimens.ballSize, mode);
        super.onMeasure(fixedWidth, fixedHeight);
    }

    private void addToWindow(boolean updating) {
        // When attached and not updating, nothing happens, so repeated show calls add the view
        // only once.
        if (!attached || updating) {
            layoutParams.x = 0;
            // The window sits at the left edge, one ball size plus one margin above the bottom of
            // the screen.
            layoutParams.y = screenHeight - config.dimens.ballSize - config.dimens.margin;
            if (!attached) {
                attached = true;
                windowManager.addView(this, layoutParams);
            } else {
                windowManager.updateViewLayout(this, layoutParams);
            }
        }
    }

    /**
     * A builder creates one instance, fills it in initConfig, and passes that same instance to
     * every view it builds; the view only reads it.
     */
    private static class BallConfig {
        final Colors colors = new Colors();
        final Dimens dimens = new Dimens();
        final Labels labels = new Labels();

        class Labels {
            String closeText;
            String closeTextActive;
            Drawable icon;
            Drawable activeIcon;
        }

        class Colors {
            int textColor;
            int backgroundColor;
        }

        class Dimens {
            int ballSize;
            int closeAreaWidth;
            int textSize;
            int margin;
        }
    }

    static class FloatingBallBuilder {
        private final BallConfig ballConfig;
        private final Context context;

        private FloatingBallBuilder(Context context) {
            this.context = context;
            ballConfig = new BallConfig();
            initConfig();
        }

        private void initConfig() {
            // density and scale are the pixel sizes of 1dp and 1sp, so 50dp at density 3 gives
            // 150px.
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
                    context.getResources().getDisplayMetrics());
            float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1.0f,
                    context.getResources().getDisplayMetrics());

            // Color
            ballConfig.colors.textColor = Color.WHITE;
            ballConfig.colors.backgroundColor = Color.parseColor("#ff9515");
            // Dimens
            ballConfig.dimens.ballSize = (int) (50 * density);
            ballConfig.dimens.closeAreaWidth = (int) (300 * density);
            ballConfig.dimens.margin = (int) (10 * density);
            ballConfig.dimens.textSize = (int) (13 * scale);
            // Labels
            ballConfig.labels.closeText = ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_ope_pop_close_area_content"));
            ballConfig.labels.closeTextActive = ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_ope_pop_close_area_content_in"));
            ballConfig.labels.icon = ResourceUtil.getDrawableById(
                    ResourceUtil.getDrawableId("m4399_ope_ball_rubbish"));
            ballConfig.labels.activeIcon = ResourceUtil.getDrawableById(
                    ResourceUtil.getDrawableId("m4399_ope_ball_rubbish_in"));
        }

        /**
         * Each call returns a new view, but every view shares the builder's single config.
         */
        FloatingBall build() {
            return new FloatingBall(context, ballConfig);
        }
    }
}
