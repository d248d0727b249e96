/*
 * Caps this ScrollView's height with a dimension resource that is read when each instance's fields
 * initialise, after the superclass constructor has run. When the cap is positive, onMeasure swaps
 * the parent's height spec for an AT_MOST spec, so content grows up to the cap and then scrolls.
 */
package cn.m4399.operate.account.notice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.m4399.operate.ResourceUtil;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight = getResources().getDimensionPixelOffset(
            ResourceUtil.getDimenRes("m4399_ope_announcement_dialog_scroll_height_big"));

    public MaxHeightScrollView(Context context) {
        super(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int realHeightMeasureSpec = heightMeasureSpec;
        // The parent's mode is dropped. With a 300px cap, an EXACTLY 500px spec from the parent
        // still measures at most 300px. A cap of zero or less keeps the parent's spec unchanged.
        if (maxHeight > 0) {
            realHeightMeasureSpec =
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, realHeightMeasureSpec);
    }
}
