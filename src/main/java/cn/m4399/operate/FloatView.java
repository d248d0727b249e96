/*
 * Draws a speech-bubble popup, a white rounded rectangle plus a triangular arrow on one side,
 * holding an optional title, wrapped body text that may end in a highlighted look link, a close
 * icon and a counter, and turns taps on those parts into callbacks. The static layoutLines and
 * setTitleOffset must first fill the model's lines, lineStep, textHeight and titleOffset, which
 * onMeasure and onDraw read. onDraw paints in a fixed order, moving the shared yCursor down and
 * recording each button's touch rectangle as it goes, so taps can only hit buttons after a draw.
 * The counter and next-button hooks return defaults here and can be overridden in subclasses.
 */
package cn.m4399.operate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class FloatView extends View {
    // common + title + body + counter
    PopupConfig.FloatMessage model;
    /**
     * Margins reserve room for the arrow on one side; the bubble, text and close icon are all
     * offset by them.
     */
    final ArrowLayout arrow;

    /**
     * Sizes, colors and close icon read on every measure and draw.
     */
    final Style style;
    /**
     * One Paint is reused for every part, so each part sets its color, alpha and size through a
     * set*Paint method right before drawing.
     */
    final Paint paint;
    private final RectF bubbleRect = new RectF();
    private final Path arrowPath = new Path();

    // Vertical drawing cursor.
    private int yCursor;

    // touch areas of the buttons, baked while drawing
    private final Rect deleteBounds = new Rect();
    private final Rect lookBounds = new Rect();
    private final Rect nextBounds = new Rect();

    // Listener
    private PopupConfig.FloatAction listener;

    /**
     * Static and refilled by every constructor; wrapTextWithSuffix reads lookText too, so a
     * FloatView must have been built before layoutLines runs on a model with hasLook.
     */
    private static String nextText, lookText;

    FloatView(Context context, Style style) {
        super(context);

        this.style = style;
        arrow = new ArrowLayout();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        nextText = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_pop_next"));
        lookText = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_pop_click_look"));
    }

    static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Greedy wrap: for each line it starts from the whole rest of the text and shrinks the end one
     * character at a time until the piece measures no wider than wrapWidth. Example with six
     * characters where four fit: end tries 6, 5, then 4 fits, giving "abcd"; the rest "ef" fits at
     * once, and the loop stops with start at 6. Empty text gives no lines.
     */
    private static String[] wrapText(PopupConfig.FloatMessage message, Paint paint, int wrapWidth) {
        List<String> lines = new ArrayList<>();

        String text = message.text;
        int start = 0, end = text.length();
        while (start < end) {
            // finds a (max) fit substring
            if (paint.measureText(text, start, end) <= wrapWidth) {
                lines.add(text.substring(start, end));
                start = end;
                // After a line is taken, end is set one past the text length so the --end below
                // brings it back to the full length for the next line.
                end = text.length() + 1;
            }
            --end;
        }

        String[] lineTexts = new String[lines.size()];
        for (int k = 0; k < lines.size(); k++) lineTexts[k] = lines.get(k);
        lines.clear();

        return lineTexts;
    }

    /**
     * Draws every line but the last in one loop, then the last line on its own because it may
     * carry the look link, which gets its own color and touch area.
     */
    private void drawBody(Canvas canvas) {
        // Add a gap from before part
        if (!TextUtil.isEmpty(model.title)) {
            // With a title the cursor is scaled by 1.5 as an extra gap, truncated back to int.
            // Example at density 1 with no top arrow margin: 16 + 14 + 10 = 40 after the title
            // becomes 60.
            yCursor *= 1.5;
        }

        setBodyPaint();
        final String[] lines = model.lines;
        for (int k = 0; k < lines.length - 1; ++k) {
            final String content = lines[k];
            int baseline = yCursor + style.dimens.bodyTextSize;
            canvas.drawText(content, style.dimens.padding + arrow.leftMargin, baseline, paint);
            yCursor = baseline + style.dimens.lineGap;
        }

        // Zero lines means nothing more to draw; this check must come before lines[length - 1] is
        // read.
        if (lines.length == 0) {
            return;
        }

        // draw last line
        String last = lines[lines.length - 1];
        int baseline = yCursor + style.dimens.bodyTextSize;
        if (model.hasLook) {
            // draw last line except the trailing look text.
            last = last.substring(0, last.length() - 4);
            final float textLen = paint.measureText(last);

            setLookPaint();
            canvas.drawText(lookText, style.dimens.padding + textLen + arrow.leftMargin, baseline,
                    paint);

            // Bakes click look rectangle area
            int left = (int) (style.dimens.padding + textLen + arrow.leftMargin);
            int right = (int) (left + paint.measureText(lookText));
            // The touch area runs from the line's top (yCursor) to just below the baseline,
            // widened by touchSlop on the left, right and bottom.
            lookBounds.set(left - style.dimens.touchSlop, yCursor,
                    right + style.dimens.touchSlop, baseline + style.dimens.touchSlop);
        }

        // Body paint is restored because setLookPaint changed it; the plain part is then drawn on
        // the same baseline.
        setBodyPaint();
        canvas.drawText(last, style.dimens.padding + arrow.leftMargin, baseline, paint);
        yCursor = baseline + style.dimens.lineGap;
    }

    private void drawCounter(Canvas canvas) {
        if (isCounterHidden()) {
            return;
        }

        // nextText is used as a format string that takes the count from getCount.
        final String text = String.format(nextText, getCount());

        setCounterPaint();

        // Places the counter left of an iconSize gap from the right margin; the offset uses the
        // width of the unformatted nextText.
        final int startX = (int) (getWidth() - arrow.rightMargin
                - style.dimens.iconSize - paint.measureText(nextText));
        int baseline = yCursor + style.dimens.bodyTextSize;
        // When the view sits exactly at its minimum height, the counter is pinned padding above
        // the bottom edge instead of following the body.
        if (getHeight() == style.dimens.minWidth) {
            baseline = getHeight() - style.dimens.padding;
        }
        canvas.drawText(text, startX, baseline, paint);

        // Bakes click next rectangle area
        final int right = (int) (startX + paint.measureText(text));
        // Same shape as the look area: from the cursor row to below the baseline, widened by
        // touchSlop.
        nextBounds.set(startX - style.dimens.touchSlop, yCursor,
                right + style.dimens.touchSlop, baseline + style.dimens.touchSlop);
    }

    private void drawTitle(Canvas canvas) {
        // Returns when there is no title, so drawing only proceeds for a non-empty title.
        if (TextUtil.isEmpty(model.title)) {
            return;
        }

        setTitlePaint();
        // The title uses buttonTextSize both as its font size and as its line advance.
        int baseline = yCursor + style.dimens.buttonTextSize;
        canvas.drawText(model.title, style.dimens.padding + arrow.leftMargin, baseline, paint);
        yCursor = baseline + style.dimens.titleGap;
    }

    private void setWhitePaint() {
        // setColor also sets alpha from the color, so each paint setter calls setAlpha after
        // setColor; reversing them would lose the chosen alpha.
        paint.setColor(Color.WHITE);
        paint.setAlpha(0xff);
    }

    void setBodyPaint() {
        paint.setColor(style.colors.primaryColor);
        // Alpha 128 of 255 draws body text about half opaque.
        paint.setAlpha(128);
        paint.setTextSize(style.dimens.bodyTextSize);
    }

    void setCounterPaint() {
        paint.setColor(style.colors.hintColor);
        paint.setAlpha(66);
        paint.setTextSize(style.dimens.bodyTextSize);
    }

    void setTitlePaint() {
        paint.setTextSize(style.dimens.buttonTextSize);
        paint.setColor(style.colors.highlightColor);
        paint.setAlpha(0xff);
    }

    private void setLookPaint() {
        paint.setTextSize(style.dimens.bodyTextSize);
        paint.setColor(style.colors.highlightColor);
        paint.setAlpha(0xff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a model is set, so the touch rectangles keep whatever the last
        // draw left.
        if (model == null) {
            return;
        }

        // The bubble goes first so the title, body, icon and counter land on top of it.
        drawBubble(canvas);
        // The cursor is a field that persists between draws, so each draw restarts it at the top
        // padding below any top arrow margin.
        yCursor = style.dimens.padding + arrow.topMargin;
        drawTitle(canvas);
        drawBody(canvas);
        drawCloseIcon(canvas);
        drawCounter(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (model == null) {
            // Without a model the view asks for zero size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, mode),
                    MeasureSpec.makeMeasureSpec(0, mode));
            return;
        }

        // Both specs reuse the width spec's mode; width is maxWidth and height comes from
        // computeHeight.
        super.onMeasure(MeasureSpec.makeMeasureSpec(style.dimens.maxWidth, mode),
                MeasureSpec.makeMeasureSpec(computeHeight(), mode));
    }

    /**
     * Adds padding above and below the content; when that falls under minWidth (used as minimum
     * height), a view with a title grows by one more padding while one without is raised to
     * minWidth. Example at density 1, two lines, no title, counter shown: 32 + 0 + 20 + 32 = 84,
     * below 85, so 85; with a title 32 + 24 + 20 + 32 = 108.
     */
    int computeHeight() {
        if (model == null) {
            return 0;
        }

        // List of Out and in Elements:
        // Top + Title + Gap between Title and Body + Body + Bottom => Total Height
        float expected = measureContent() + style.dimens.padding * 2;

        int height = (int) expected;
        if (height < style.dimens.minWidth) {
            if (!TextUtil.isEmpty(model.title)) {
                height += style.dimens.padding;
            } else {
                height = style.dimens.minWidth;
            }
        }

        // arrow on the top or bottom side
        if (arrow.arrowSide == 3 || arrow.arrowSide == 4) {
            height += style.dimens.cornerRadius;
        }

        return height;
    }

    private float measureContent() {
        float textHeight, textExtra;
        // Example with the defaults at density 1 and two lines: textHeight is 2*12+8=32; with a
        // title titleOffset is 24, giving 56 before padding.
        if (isCounterHidden()) {
            textHeight = model.textHeight;
            textExtra = model.titleOffset;
        } else {
            // With the counter shown, one extra lineStep is reserved for the counter row below the
            // body.
            textHeight = model.textHeight + model.titleOffset;
            textExtra = model.lineStep;
        }

        return textHeight + textExtra;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (model == null) {
            return false;
        }

        // Only ACTION_DOWN is checked; where rectangles overlap, close wins over look and look
        // over next.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX(), y = event.getY();
            if (contains(deleteBounds, x, y)) {
                onCloseClick(true);
            } else if (model.hasLook && contains(lookBounds, x, y)) {
                notifyLookClick();
            } else if (hasNextButton() && contains(nextBounds, x, y)) {
                onNextClick(true);
            }
        }

        // Returns true for every event once a model is set, so the view consumes all touches,
        // including ones that hit no button.
        return true;
    }

    private void notifyLookClick() {
        if (listener != null) {
            listener.onAction();
        }
    }

    private boolean contains(Rect bounds, float x, float y) {
        // Strict comparisons exclude the edges; a Rect never set is all zeros and contains no
        // point, so a tap before the first draw hits nothing.
        return (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom);
    }

    private void drawCloseIcon(Canvas canvas) {
        // Close icon sits at the top right corner, inside the arrow margins.
        final int l = getWidth() - style.dimens.edgeMargin * 2 - arrow.rightMargin,
                t = style.dimens.edgeMargin + arrow.topMargin;
        // Example at density 1 with width 200 and no right margin: edgeMargin 8 gives bounds 184,
        // 8, 192, 16.
        final int r = getWidth() - style.dimens.edgeMargin - arrow.rightMargin,
                b = style.dimens.edgeMargin * 2 + arrow.topMargin;

        final Drawable close = style.icons.closeIcon;
        close.setBounds(l, t, r, b);

        // bake delete rectangle area
        deleteBounds.set(l - style.dimens.touchSlop, t - style.dimens.touchSlop,
                r + style.dimens.touchSlop, b + style.dimens.touchSlop);

        close.draw(canvas);
    }

    private void drawBubble(Canvas canvas) {
        setWhitePaint();

        final int w = getWidth(), h = getHeight();

        // round rect
        bubbleRect.set(arrow.leftMargin, arrow.topMargin, w - arrow.rightMargin,
                h - arrow.bottomMargin);
        canvas.drawRoundRect(bubbleRect, style.dimens.cornerRadius, style.dimens.cornerRadius,
                paint);

        // arrow
        float x = w * arrow.arrowWidth, y = h * arrow.arrowHeight;
        // arrowWidth and arrowHeight are fractions of the view size, so 0.5 puts the tip mid-edge;
        // each branch then pins the tip to its view edge and puts the triangle base cornerRadius
        // inside that edge.
        float x1, y1, x2, y2;
        if (arrow.arrowSide == 2) {
            // right
            x = w;
            x1 = w - style.dimens.cornerRadius;
            // The base spans arrowHalfWidth >> 1 on each side of the tip; at density 1 that is 11
            // >> 1 = 5, a base 10 pixels wide.
            y1 = y - (style.dimens.arrowHalfWidth >> 1);
            x2 = x1;
            y2 = y + (style.dimens.arrowHalfWidth >> 1);
        } else if (arrow.arrowSide == 1) {
            // left
            x1 = style.dimens.cornerRadius;
            y1 = y - (style.dimens.arrowHalfWidth >> 1);
            x2 = x1;
            y2 = y + (style.dimens.arrowHalfWidth >> 1);
            x = 0;
        } else if (arrow.arrowSide == 3) {
            // top
            x1 = x - (style.dimens.arrowHalfWidth >> 1);
            y1 = style.dimens.cornerRadius;
            x2 = x + (style.dimens.arrowHalfWidth >> 1);
            y2 = y1;
            y = 0;
        } else {
            // bottom
            y = h;
            // Side 4 and every value other than 1, 2 and 3 take this bottom branch.
            x1 = x - (style.dimens.arrowHalfWidth >> 1);
            y1 = h - style.dimens.cornerRadius;
            x2 = x + (style.dimens.arrowHalfWidth >> 1);
            y2 = y1;
        }

        // The path field is reused, so it is reset before each triangle; the same white paint
        // makes the arrow merge with the bubble.
        arrowPath.reset();
        arrowPath.moveTo(x, y);
        arrowPath.lineTo(x1, y1);
        arrowPath.lineTo(x2, y2);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
    }

    /**
     * Defaults: count 0, no next button, counter shown, clicks ignored; subclasses can override
     * these.
     */
    int getCount() {
        return 0;
    }

    void onCloseClick(boolean byUser) {

    }

    boolean hasNextButton() {
        return false;
    }

    boolean isCounterHidden() {
        return false;
    }

    void onNextClick(boolean byUser) {

    }

    void setListener(PopupConfig.FloatAction listener) {
        this.listener = listener;
    }

    /**
     * Example with default sizes at density 1: 14 + 10 = 24.
     */
    static void setTitleOffset(PopupConfig.FloatMessage model, Style.Dimens dimens) {
        // Space taken by the title and its gap
        model.titleOffset = TextUtil.isEmpty(model.title) ? 0.0f : dimens.buttonTextSize + dimens.titleGap;
    }

    /**
     * Fills model.lines, lineStep and textHeight; n lines take n body heights plus n - 1 gaps, so
     * two lines at density 1 take 2 * 12 + 8 = 32, and zero lines give minus lineGap.
     */
    static void layoutLines(PopupConfig.FloatMessage model, Paint paint, Style.Dimens dimens) {
        String[] lines;
        if (model.hasLook) {
            lines = wrapTextWithSuffix(model, paint, dimens.textWrapWidth);
        } else {
            lines = wrapText(model, paint, dimens.textWrapWidth);
        }
        model.lines = lines;
        final int line = lines.length;
        model.lineStep = dimens.bodyTextSize + dimens.lineGap;
        model.textHeight = line * dimens.bodyTextSize + (line - 1) * dimens.lineGap;
    }

    /**
     * Joins lookText to the last wrapped line when the result measures strictly under wrapWidth,
     * else adds it as a new final line; either way it ends the array, which drawBody relies on.
     * Empty input stays empty, so no link is added.
     */
    private static String[] wrapTextWithSuffix(PopupConfig.FloatMessage model, Paint paint, int wrapWidth) {
        String[] lines = wrapText(model, paint, wrapWidth);
        if (lines.length == 0) {
            return lines;
        }
        String lastLine = lines[lines.length - 1];
        // put the look text on a new line when the last line can't hold it.
        if (paint.measureText(lastLine + lookText) < wrapWidth) {
            lines[lines.length - 1] = lastLine + lookText;
        } else {
            String[] newLines = new String[lines.length + 1];
            System.arraycopy(lines, 0, newLines, 0, lines.length);
            newLines[lines.length] = lookText;
            lines = newLines;
        }
        return lines;
    }

    /**
     * Set through setSide and setArrowSize before measuring and drawing; drawBubble,
     * drawCloseIcon, computeHeight and the text positions read these fields.
     */
    static class ArrowLayout {
        int leftMargin, rightMargin, topMargin, bottomMargin;
        int arrowSide; // 1 left, 2 right, 3 top, 4 bottom
        float arrowWidth, arrowHeight; // arrow tip position, as fraction of width / height

        void setSide(int side, int margin) {
            arrowSide = side;
            // All margins are cleared first so only the arrow side keeps one; side 2 and any value
            // other than 1, 3 and 4 put it on the right.
            leftMargin = rightMargin = topMargin = bottomMargin = 0;
            switch (side) {
                case 1:
                    leftMargin = margin;
                    break;
                case 3:
                    topMargin = margin;
                    break;
                case 4:
                    bottomMargin = margin;
                    break;
                default:
                    rightMargin = margin;
            }
        }

        void setArrowSize(float arrowWidth, float arrowHeight) {
            this.arrowWidth = arrowWidth;
            this.arrowHeight = arrowHeight;
        }
    }

    static class Style {
        final Colors colors = new Colors();
        final Dimens dimens = new Dimens();
        final IconSet icons = new IconSet();

        static class Dimens {
            int cornerRadius;
            int padding;
            int titleGap;
            int lineGap;
            int touchSlop;
            int iconSize;
            int edgeMargin;
            int bodyTextSize; // main font size
            int buttonTextSize; // title font size
            int minWidth, maxWidth; // min height and width of popup
            int arrowHalfWidth;
            int textWrapWidth; // line wrap width of body
        }

        static class Colors {
            int primaryColor; // main font hue
            int highlightColor; // important part
            int hintColor;
        }

        static class IconSet {
            Drawable closeIcon;
        }
    }

    static class Builder {
        private final Context context;
        private final Style config;

        private Builder(Context context) {
            this.context = context;
            config = new Style();
            initDefaults();
        }

        /**
         * density is pixels per dp and densityText pixels per sp, which also follows the user's
         * font scale; every size below is truncated to int.
         */
        private void initDefaults() {
            final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    context.getResources().getDisplayMetrics());
            final float densityText = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1,
                    context.getResources().getDisplayMetrics());

            final Style.Dimens dimens = config.dimens;

            config.colors.highlightColor = Color.parseColor("#ff9515"); // 0xffff9515;
            config.colors.primaryColor = Color.BLACK;
            config.colors.hintColor = Color.BLACK;
            config.icons.closeIcon = ResourceUtil.getDrawableById(ResourceUtil.getDrawableId("m4399_ope_ball_pop_delete"));

            final int bodyPadding = (int) (16 * density);
            dimens.padding = bodyPadding;
            dimens.titleGap = (int) (10 * densityText);
            dimens.lineGap = (int) (8 * density);
            dimens.touchSlop = (int) (10 * density);

            dimens.iconSize = (int) (22 * density);
            dimens.edgeMargin = dimens.lineGap;
            dimens.buttonTextSize = (int) (14 * densityText);
            dimens.bodyTextSize = (int) (12 * densityText);

            dimens.cornerRadius = (int) (8 * density);
            // cornerRadius times the square root of two, 11 at density 1.
            dimens.arrowHalfWidth = (int) (dimens.cornerRadius * 1.4142135f);

            dimens.minWidth = (int) (85 * density);
            dimens.maxWidth = (int) (200 * density);
            // The body wraps at the max width less both paddings and one lineGap: 200 - 32 - 8 =
            // 160 at density 1.
            dimens.textWrapWidth = (dimens.maxWidth - bodyPadding * 2 - dimens.lineGap);
        }

        /**
         * Returns the same Style instance each time, so changes made to it reach any view built
         * with it.
         */
        Style getConfig() {
            return config;
        }
    }
}
