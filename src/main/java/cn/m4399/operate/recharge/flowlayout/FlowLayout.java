/*
 * Lays out child views left to right and wraps them into rows, like words in a paragraph.
 * onMeasure measures each visible child and adds up the row widths and heights to size the
 * container. onLayout rebuilds the rows from the children's measured sizes, stores them in the
 * protected per-row lists, and places each child. Both passes count each child's margins as part
 * of its size, so every child must carry MarginLayoutParams. The generate*LayoutParams overrides
 * make sure of that.
 */
package cn.m4399.operate.recharge.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    private static final int UNSET = -1;
    private static final int ZERO_VALUE = 0;
    private static final int ONE_VALUE = 1;

    /**
     * 存储所有的View，按行记录
     */
    protected List<List<View>> lines = new ArrayList<>();
    /**
     * 记录每一行的最大高度
     */
    protected List<Integer> lineHeights = new ArrayList<>();
    /**
     * 记录每一行的宽度
     */
    protected List<Integer> lineWidths = new ArrayList<>();
    /**
     * 当前行的views
     */
    private List<View> currentLine = new ArrayList<>();

    public FlowLayout(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public FlowLayout(Context context){
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children added without layout params get wrap_content and zero margins. The
     * MarginLayoutParams casts in onMeasure and onLayout depend on this.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams(){
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs){
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p){
        return new MarginLayoutParams(p);
    }

    /**
     * The rows are rebuilt from scratch on every pass. Without the clears, rows from earlier
     * layouts would pile up in lines, lineHeights and lineWidths.
     */
    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b){
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();
        currentLine.clear();

        int width = getWidth();
        int lineWidth = ZERO_VALUE;
        int lineHeight = ZERO_VALUE;

        int childrenCount = getChildCount();
        View childView;

        for(int i = 0; i < childrenCount; i++){
            childView = getChildAt(i);
            if(childView.getVisibility() == View.GONE){
                continue;
            }

            MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();

            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();

            int childRealWidth = childWidth + params.leftMargin + params.rightMargin;
            int childRealHeight = childHeight + params.topMargin + params.bottomMargin;

            // A child moves to a new row when the row's width plus the child's margin box is wider
            // than the inner width. For example, width 300 with padding 10 on each side gives 280:
            // children 100, 100 and 100 put the third on a second row, because 200 + 100 > 280.
            if(lineWidth + childRealWidth > width - (getPaddingLeft() + getPaddingRight())){
                // 每一行尾需要换行
                lineHeights.add(lineHeight);
                // The finished row list now belongs to lines, so a new list is made for the next
                // row instead of clearing this one.
                lines.add(currentLine);
                lineWidths.add(lineWidth);

                // 换行， 重置lineWidth
                lineWidth = ZERO_VALUE;
                // The new row's height starts at the wrapping child's height. The max on the next
                // lines then keeps the tallest child of the row.
                lineHeight = childRealHeight;

                currentLine = new ArrayList<>();
            }

            lineWidth += childRealWidth;
            lineHeight = Math.max(lineHeight, childRealHeight);
            currentLine.add(childView);
        }

        // The last row is never closed inside the loop, so it is stored here. With no visible
        // children this stores one empty row.
        lineHeights.add(lineHeight);
        lineWidths.add(lineWidth);
        lines.add(currentLine);

        // 至此，循环完毕，所有行全部存到lines中，之后再对每行的view定位
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNum = lines.size();
        // Second pass: each row starts again at the left padding. Children are placed one after
        // another, each moved in by its own left and top margin.
        for(int i = 0; i < lineNum; i++){
            currentLine = lines.get(i);
            lineHeight = lineHeights.get(i);
            lineWidth = lineWidths.get(i);

            // 当前行的左边
            left = getPaddingLeft();

            for(int j = 0; j < currentLine.size(); j++){
                childView = currentLine.get(j);

                if(childView.getVisibility() == View.GONE){
                    continue;
                }

                MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();

                int childLeft = left + params.leftMargin;
                int childTop = top + params.topMargin;

                int childRight = childLeft + childView.getMeasuredWidth();
                int childBottom = childTop + childView.getMeasuredHeight();

                childView.layout(childLeft, childTop, childRight, childBottom);

                // Each child takes its full margin box, the same width that was counted when the
                // rows were split.
                left += childView.getMeasuredWidth() + params.leftMargin + params.rightMargin;

            }
            // Rows stack by their tallest margin box. Every child sits at the row top plus its top
            // margin; children are not centered within the row.
            top += lineHeight;
        }

    }

    /**
     * Each child is measured with the parent's own specs. The rows are then split by the same rule
     * as in onLayout, but against the spec width instead of getWidth().
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int sizeWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = View.MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = View.MeasureSpec.getMode(heightMeasureSpec);

        int width = ZERO_VALUE;
        int height = ZERO_VALUE;

        int lineWidth = ZERO_VALUE;
        int lineHeight = ZERO_VALUE;

        int childrenCount = getChildCount();
        for(int i = 0; i < childrenCount; i++){
            View childView = getChildAt(i);

            if(childView.getVisibility() == View.GONE){
                // A GONE last child still has to close the open row here. Otherwise the last row's
                // width and height would never be counted.
                if(i == childrenCount - 1){
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                }
                continue;
            }

            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams params = (MarginLayoutParams) childView.getLayoutParams();

            int childWidth = childView.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = childView.getMeasuredHeight() + params.topMargin + params.bottomMargin;

            // When a child wraps, the previous row's width and height are committed before the new
            // row starts with this child.
            if(lineWidth + childWidth > sizeWidth - (getPaddingLeft() + getPaddingRight())){
                width = Math.max(width, lineWidth);
                // 新行重置
                lineWidth = childWidth;
                height += lineHeight;
                lineHeight = childHeight;
            } else {
                // 一行未换行完毕
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // whether last view
            if(i == childrenCount - 1){
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        // EXACTLY keeps the given size. Any other mode reports the widest row and the summed row
        // heights, plus padding.
        setMeasuredDimension(
                modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom()
        );
    }
}
