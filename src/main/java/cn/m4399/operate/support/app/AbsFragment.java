/*
 * Base for fragments hosted by AbsActivity, built on DialogFragment. onCreateView first asks
 * isStateValid, then inflates getLayoutRes into rootView and calls initViews. The view helpers
 * search rootView, so they work only from initViews onward. The title comes from the arguments as
 * a resource id or a string under TITLE_KEY, falling back to getDefaultTitle. Navigation goes
 * through the host: showFragment calls AbsActivity.replaceFragment, goBack runs the activity's
 * back handling, which calls handleBackPressed on the visible AbsFragment, and AbsActivity.finish
 * calls onHostClosing.
 */
package cn.m4399.operate.support.app;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.Instantiator;
import cn.m4399.operate.ResourceUtil;

abstract public class AbsFragment extends DialogFragment {
    public static final String TITLE_KEY = "AbsFragment.KEY_FRAGMENT_TITLE";
    protected View rootView;

    /**
     * Returns null when Instantiator cannot create the class; the arguments are attached only to a
     * created instance.
     */
    public static AbsFragment create(
            Class<? extends AbsFragment> clz, Bundle args) {
        AbsFragment instance = Instantiator.newInstance(clz);
        if (instance != null) {
            instance.setArguments(args);
        }
        return instance;
    }

    protected final void setViewVisibleOrHidden(int idValue, boolean show) {
        View v = findView(idValue);
        if (v != null) {
            v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected final String getTitle() {
        Bundle b = getArguments();
        if (b != null) {
            // Bundle.getInt returns the default 0 when the key holds a String, so a string title
            // falls through to the string lookup. For example, TITLE_KEY holding "Pay" gives 0
            // here and "Pay" below.
            int resid = b.getInt(TITLE_KEY, 0);
            if (resid != 0) {
                return getString(resid);
            }

            String title = b.getString(TITLE_KEY, "");
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return getDefaultTitle();
    }

    protected void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Needs rootView, so it must run from initViews or later.
     */
    protected final void initNavigationBar() {
        new NavToolbar(rootView)
                .setTitle(getTitle())
                .setReturnListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup category,
                             Bundle savedInstanceState) {
        // On an invalid state the host is finished and the superclass view is returned without
        // inflating, so initViews is not called and rootView stays unset.
        if (!isStateValid()) {
            Toast.makeText(getActivity(), ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_error_broken_state")),
                    Toast.LENGTH_SHORT).show();
            finishActivity();
            return super.onCreateView(inflater, category, savedInstanceState);
        }

        // setClickable makes the root consume touches on its empty areas instead of passing them
        // to views behind it.
        rootView = inflater.inflate(getLayoutRes(), null, false);
        rootView.setClickable(true);
        initViews();
        return rootView;
    }

    protected final <T extends View> T findView(int idValue) {
        // Unchecked cast: a wrong target type fails with ClassCastException at the caller's
        // assignment.
        return (T) rootView.findViewById(idValue);
    }

    protected final void showFragment(
            Fragment fragment, boolean backable) {
        // The cast requires the host to be an AbsActivity; any other host throws
        // ClassCastException.
        AbsActivity activity = (AbsActivity) getActivity();
        if (activity != null && fragment != null) {
            activity.replaceFragment(fragment, backable);
        }
    }

    protected final void setText(int idValue, CharSequence text) {
        TextView tv = (TextView) rootView.findViewById(idValue);
        if (tv != null) {
            tv.setText(text);
        }
    }

    protected final void setTextRes(int idValue, int resId) {
        TextView tv = (TextView) rootView.findViewById(idValue);
        if (tv != null) {
            tv.setText(resId);
        }
    }

    protected final void setClickListener(
            int idValue, View.OnClickListener listener) {
        View v = rootView.findViewById(idValue);
        if (v != null) {
            // Clickable and focusable are set explicitly so that views such as TextView respond to
            // the listener.
            v.setClickable(true);
            v.setFocusable(true);
            v.setOnClickListener(listener);
        }
    }

    protected final void setViewVisibleOrGone(int idValue, boolean show) {
        View v = findView(idValue);
        if (v != null) {
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Finish the parent Activity.
     */
    protected final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    protected abstract void initViews();

    protected abstract int getLayoutRes();

    protected String getDefaultTitle() {
        return "";
    }

    protected boolean isStateValid() {
        return true;
    }

    public boolean handleBackPressed() {
        return false;
    }

    public void onHostClosing() {
    }
}
