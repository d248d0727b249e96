/*
 * LinearLayout that clips its own drawing to a rounded rectangle whose per-corner radii are set
 * through setCornerRadii. onMeasure caches the measured size, and onDraw uses it to build the
 * clip. Radii start at zero, which gives a plain rectangle until they are set.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CornerLinearLayout extends LinearLayout {
    private float[] cornerRadii;
    private int width, height;

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    }

    /**
     * Path.addRoundRect expects x and y radius pairs in the order top-left, top-right,
     * bottom-right, bottom-left. Each corner gets equal x and y values, which makes circular arcs.
     */
    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii[0] = topLeft;
        cornerRadii[1] = topLeft;
        cornerRadii[2] = topRight;
        cornerRadii[3] = topRight;
        cornerRadii[4] = bottomRight;
        cornerRadii[5] = bottomRight;
        cornerRadii[6] = bottomLeft;
        cornerRadii[7] = bottomLeft;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = this.getScrollX();
        int h = this.getScrollY();

        Path path = new Path();
        // The clip is offset by the scroll position. Unscrolled at 300x500 it spans 0,0 to
        // 300,500, and scrolled down 40 it spans 40 to 540 vertically. A new Path is built on
        // every draw.
        path.addRoundRect(new RectF(0, h, w + width, h + height), cornerRadii, Path.Direction.CW);
        canvas.clipPath(path);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cached size is the one from the last measure pass, so the clip follows each
        // relayout.
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();
    }
}
