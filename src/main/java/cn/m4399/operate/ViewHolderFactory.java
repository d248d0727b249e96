package cn.m4399.operate;

import android.view.View;

/**
 * Subclass the factory to create view with a standard holder.
 */
abstract public class ViewHolderFactory<M> {

    public View createView(int layoutId) {
        View view = AppContext.inflateLayout(layoutId);
        initViews(view);
        // The tag holds the factory so the view's holder can be fetched later.
        view.setTag(this);
        return view;
    }

    protected abstract void initViews(View view);

    protected abstract void bindItem(int id, M item);
}
