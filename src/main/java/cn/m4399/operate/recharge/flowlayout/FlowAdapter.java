/*
 * Supplies FlowTagLayout with one tag view per list item and holds the selected positions.
 * setSelected pushes a change to the attached layout, which then asks isSelected for each child.
 */
package cn.m4399.operate.recharge.flowlayout;

import android.view.View;

import java.util.List;

/**
 * FlowTagLayout 的数据: 每项一个标签视图, 可记录选中的位置
 */
public abstract class FlowAdapter<T> {

    private final List<T> data;
    /**
     * Starts empty, so nothing is selected until setSelected; the array passed there is stored as
     * given, without copying.
     */
    private int[] selected = new int[0];
    private FlowTagLayout layout;

    public FlowAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(FlowLayout parent, int position, T item);

    public int getCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * 选中这些位置的标签 (其余取消)
     */
    public void setSelected(int[] positions) {
        selected = positions;
        if (layout != null) {
            layout.refreshSelection();
        }
    }

    boolean isSelected(int position) {
        // A linear scan, so duplicate positions in the array do no harm.
        for (int p : selected) {
            if (p == position) {
                return true;
            }
        }
        return false;
    }

    void attach(FlowTagLayout layout) {
        this.layout = layout;
    }
}
