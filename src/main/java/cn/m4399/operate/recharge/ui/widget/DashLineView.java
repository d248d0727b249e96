/*
 * Draws one dashed horizontal line across the full width at the vertical center, with a one-dp
 * stroke in a color from resources; the paint and path are built once in the constructor and
 * reused on every draw.
 */
package cn.m4399.operate.recharge.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.m4399.operate.ResourceUtil;

/**
 * Dashed horizontal line.
 */
public class DashLineView extends View {
    private Paint paint;
    private Path path;

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(ResourceUtil.getColorRes("m4399_rec_color_dash_line")));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ResourceUtil.dpToPx(1f));
        // The intervals alternate 6 px drawn and 4 px gap, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[]{6, 4}, 0));
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // getHeight() / 2 is integer division before widening to float, so odd heights round down:
        // a height of 5 gives y = 2.
        final float point = getHeight() / 2;
        path.reset();
        path.moveTo(0, point);
        path.lineTo(getWidth(), point);
        canvas.drawPath(path, paint);
    }
}
