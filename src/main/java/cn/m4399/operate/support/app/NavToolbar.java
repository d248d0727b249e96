/*
 * Wraps the navigation bar layout found under a root view. Chained setters cover its return
 * button, close icon, title and a tools area inflated from a stub. A placeholder subclass stands
 * in when no bar is shown, so callers use the same calls without checking whether a bar exists.
 */
package cn.m4399.operate.support.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

public class NavToolbar {
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    private final LinearLayout bar;

    public NavToolbar(View rootView) {
        // The root must already contain the bar. On a view that itself carries this id,
        // findViewById returns that view, and the placeholder subclass relies on this.
        bar = (LinearLayout) rootView.findViewById(ResourceUtil.getIdRes("m4399_navigation_bar"));
    }

    public void setVisible(boolean visible) {
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Besides setting the listener, this makes the close icon visible, which undoes hideClose.
     */
    public NavToolbar setCloseListener(View.OnClickListener listener) {
        View icon = bar.findViewById(ResourceUtil.getIdRes("m4399_nav_close"));
        icon.setVisibility(View.VISIBLE);
        icon.setOnClickListener(listener);
        return this;
    }

    public NavToolbar setReturnListener(View.OnClickListener listener) {
        bar.findViewById(ResourceUtil.getIdRes("m4399_nav_return"))
                .setOnClickListener(listener);
        return this;
    }

    public NavToolbar hideClose() {
        View close = bar.findViewById(ResourceUtil.getIdRes("m4399_nav_close"));
        // The close icon may be absent from a layout, so a missing view is simply skipped.
        if (null != close) {
            close.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Accepts a string resource id as an Integer, or a String. Any other type, including null,
     * leaves the title unchanged.
     */
    public NavToolbar setTitle(Object title) {
        TextView titleView = (TextView) bar.findViewById(ResourceUtil.getIdRes("m4399_nav_title"));
        if (title instanceof Integer) {
            titleView.setText((int) title);
        } else if (title instanceof String) {
            titleView.setText(String.valueOf(title));
        }
        return this;
    }

    public NavToolbar setToolListener(int id, View.OnClickListener listener) {
        inflateTools(id).setOnClickListener(listener);
        return this;
    }

    /**
     * Inflates the given layout into the tools area, then attaches each item's listener to the
     * view with that item's id. Items whose id is not in the layout are skipped.
     */
    public NavToolbar addTools(int id, NavToolbarItem... items) {
        View view = inflateTools(id);
        for (NavToolbarItem item : items) {
            View button = view.findViewById(item.viewId);
            if (null != button) {
                button.setOnClickListener(item.listener);
            }
        }
        return this;
    }

    /**
     * The stub's layout is set before inflating, so the id decides which tools layout appears.
     */
    private View inflateTools(int id) {
        ViewStub toolsStub = (ViewStub) bar.findViewById(ResourceUtil.getIdRes("m4399_nav_tools_container"));
        toolsStub.setLayoutResource(id);
        return toolsStub.inflate();
    }

    public static class NavToolbarItem {
        int viewId;
        View.OnClickListener listener;

        public NavToolbarItem(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }

    /**
     * Represents a empty bar that not shown.
     */
    static class SimpleNavigationBar extends NavToolbar {
        /**
         * Backed by a fresh empty LinearLayout, so the bar has no child views at all.
         */
        public SimpleNavigationBar(Context context) {
            // Does not alloc new memory except an empty parent.
            super(createPlaceholder(context));
        }

        private static ViewGroup createPlaceholder(Context context) {
            LinearLayout empty = new LinearLayout(context);
            // Sets IdRes to keep consistent with the real bar
            empty.setId(ResourceUtil.getIdRes("m4399_navigation_bar"));
            return empty;
        }

        /**
         * These overrides return at once, because the placeholder has no return or close views for
         * the base lookups to find.
         */
        @Override
        public NavToolbar hideClose() {
            return this;
        }

        @Override
        public NavToolbar setReturnListener(View.OnClickListener listener) {
            return this;
        }

        @Override
        public NavToolbar setCloseListener(View.OnClickListener listener) {
            return this;
        }
    }

}
