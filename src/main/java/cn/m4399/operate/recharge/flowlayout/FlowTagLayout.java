/*
 * Fills the layout with one child view per adapter item, wires each child's click to the listener
 * with its position, and mirrors the adapter's selected positions onto the children's selected
 * state. refreshSelection reads the adapter, so it can only run after setAdapter.
 */
package cn.m4399.operate.recharge.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 按 FlowAdapter 排出的标签, 点击交给 OnTagClickListener
 */
public class FlowTagLayout extends FlowLayout {

    private FlowAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setAdapter(FlowAdapter<?> adapter) {
        this.adapter = adapter;
        // attach lets a later setSelected on the adapter refresh this layout.
        adapter.attach(this);
        // Old tags are removed first, so switching adapters never mixes their views.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTag(adapter, i);
        }
        refreshSelection();
    }

    /**
     * The generic helper lets getView receive an item of the adapter's own type even though the
     * field is a wildcard.
     */
    private <T> void addTag(FlowAdapter<T> adapter, final int position) {
        final View tag = adapter.getView(this, position, adapter.getItem(position));
        tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after setAdapter; the
                // boolean that onTagClick returns is ignored.
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(tag, position, FlowTagLayout.this);
                }
            }
        });
        addView(tag);
    }

    void refreshSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            // Child index equals adapter position because addTag adds the children in position
            // order after removeAllViews.
            getChildAt(i).setSelected(adapter.isSelected(i));
        }
    }
}
