/*
 * Adapts a list of items to an AbsListView and highlights the list's checked position. A new row
 * is built by an instance of a ViewHolderFactory subclass, created through Instantiator, which
 * makes the view from the layout id and binds each item. An optional predicate dims and disables
 * the rows it rejects. checkItem and checkFirstMatching mark a position checked on the same list
 * view, and getView reads that position back on every bind to select the row's container.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

public class CheckableListAdapter<M> extends BaseAdapter {
    private final AbsListView listView;
    private final List<M> items;
    private final Class<? extends ViewHolderFactory<M>> viewClass;
    private final int layoutId;
    private Predicate<M> enabledFilter;

    public CheckableListAdapter(AbsListView listView,
            List<M> list, Class<? extends ViewHolderFactory<M>> clazz, int layoutId) {
        this.listView = listView;
        this.items = list;
        this.viewClass = clazz;
        this.layoutId = layoutId;
    }

    public void checkItem(int position) {
        listView.setItemChecked(position, true);
        notifyDataSetChanged();
    }

    public void setEnabledFilter(Predicate<M> enabledFilter) {
        this.enabledFilter = enabledFilter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderFactory<M> holderFactory = null;
        View view = convertView;
        // A new row gets a fresh factory instance; if instantiation returns null, the view stays
        // null and is returned without binding.
        if (view == null) {
            holderFactory = Instantiator.newInstance(viewClass);
            if (holderFactory != null) {
                view = holderFactory.createView(layoutId);
            }
        } else {
            // A recycled row is rebound only when its tag is an instance of the factory class; any
            // other tag leaves the view returned unchanged.
            Object tag = convertView.getTag();
            if (viewClass.isInstance(tag)) {
                holderFactory = viewClass.cast(tag);
            }
        }

        if (holderFactory != null) {
            view.setAlpha(isEnabled(position) ? 1.0f : 0.5f);
            view.setEnabled(isEnabled(position));
            // Highlighting is recomputed on every bind, so after checkItem(2) only row 2's
            // container is selected.
            boolean checked = ((AbsListView) parent).getCheckedItemPosition() == position;
            View container = view.findViewById(ResourceUtil.getIdRes("m4399_item_view_container"));
            if (container != null) {
                container.setSelected(checked);
            }

            holderFactory.bindItem(position, getItem(position));
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // With no filter every row is enabled. The same filter also limits which rows
        // checkFirstMatching may check.
        return enabledFilter == null || enabledFilter.test(getItem(position));
    }

    public void checkFirstMatching(Predicate<M> filter) {
        for (int i = 0; i < items.size(); i++) {
            M item = items.get(i);
            // An item must pass both the enabled filter and the given filter, so a disabled row is
            // never checked; the loop stops at the first match and checks nothing if none match.
            if ((enabledFilter == null || enabledFilter.test(item)) && filter.test(item)) {
                listView.setItemChecked(i, true);
                break;
            }
        }
    }

    public void addItems(List<M> extraItems) {
        // Appends to the same list object passed to the constructor, so the caller's list grows as
        // well.
        items.addAll(extraItems);
        notifyDataSetChanged();
    }
}
