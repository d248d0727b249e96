/*
 * Starts a circular progress spinner inside an ImageView, in one of three sizes and a single
 * color.
 */
package cn.m4399.operate.support.component.progress;

import android.widget.ImageView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResourceUtil;

public class ProgressHelper {
    /**
     * These values equal the SIZE constants of CircularProgressDrawable and are passed to setSize
     * unchanged.
     */
    public static final int STYLE_LARGE = 0;
    public static final int STYLE_DEFAULT = 1;
    public static final int STYLE_SMALL = 2;

    public static void startDefault(ImageView drawee) {
        int color = ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_color_progress"));
        startAnimation(drawee, color, STYLE_DEFAULT);
    }

    /**
     * The drawable already starts animating on the ImageView in its constructor. Size and color
     * are applied afterwards, and start resets the animation before the drawable is attached.
     */
    public static void startAnimation(ImageView drawee, int color, int style) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(AppContext.getAppContext(),
                drawee);
        drawable.setSize(style);
        drawable.setColors(color);
        drawable.start();
        drawee.setImageDrawable(drawable);
    }
}
