/*
 * Base dialog driven by a DialogBuilder that supplies the theme, layout, width, animations, title
 * and button data. The constructor keeps the builder only when the context passes the liveness
 * check. onCreate sets the builder's layout and then calls initViews followed by bindContent,
 * which subclasses implement. The builder width is a dimension resource id resolved to pixels, and
 * it is applied on every window focus change and wherever a subclass calls applyWidth. The view
 * helpers look a view up by id and do nothing when the layout lacks it.
 */
package cn.m4399.operate.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ActivityStateHelper;

public abstract class AbsDialog extends Dialog {

    protected DialogBuilder params;

    /**
     * The theme must be passed to the superclass constructor before the check, so the dialog
     * exists either way; params is assigned only when the context is alive and otherwise stays
     * null after the error is logged.
     */
    public AbsDialog(Context context, DialogBuilder params) {
        super(context, params.theme);
        if (!ActivityStateHelper.isAlive(context)) {
            Logger.error("Activity used to create dialog is invalid");
            return;
        }
        this.params = params;
    }

    /**
     * Called from onCreate after initViews, so it can rely on anything initViews has set up.
     */
    protected abstract void bindContent();

    protected abstract void initViews();

    protected final void setTextRes(int idValue, int resId) {
        TextView tv = (TextView) findViewById(idValue);
        if (tv != null) {
            tv.setText(resId);
        }
    }

    protected final void setViewVisibleOrHidden(int idValue, boolean show) {
        View v = findViewById(idValue);
        if (v != null) {
            v.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A width of zero or less leaves the theme's window width unchanged; this includes
     * MATCH_PARENT, which is -1. A positive value is a dimension resource id, and
     * getDimensionPixelOffset converts it to whole pixels.
     */
    protected final void applyWidth() {
        if (params.width <= 0) {
            return;
        }
        Window w = getWindow();
        if (w == null) {
            return;
        }
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = getContext().getResources().getDimensionPixelOffset(params.width);
        w.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(params.layout);
        initViews();
        bindContent();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Width is reapplied on each focus change, for example once the window first gains focus
        // after show.
        super.onWindowFocusChanged(hasFocus);
        applyWidth();
    }

    /**
     * Writes into the layout's title TextView instead of the window title; final so subclasses
     * cannot redirect it.
     */
    @Override
    public final void setTitle(int resId) {
        setTextRes(ResourceUtil
                .getIdRes("m4399_id_tv_dialog_title"), resId);
    }

    @Override
    public void show() {
        try {
            Window w = getWindow();
            if (w != null) {
                // Explicit builder animations take precedence; otherwise a MATCH_PARENT width (-1)
                // selects the theme's dialogAnim, and any other width keeps the window default.
                if (params.animations != 0) {
                    w.setWindowAnimations(params.animations);
                } else if (params.width == WindowManager.LayoutParams.MATCH_PARENT) {
                    w.setWindowAnimations(AppContext.getOptions()
                            .dialogAnim);
                }
            }
            super.show();
        } catch (Throwable e) {
            // Any Throwable raised while showing is printed and swallowed, so the caller continues
            // and the dialog simply does not appear.
            e.printStackTrace();
        }
    }

    @Override
    public final void setTitle(CharSequence title) {
        setText(ResourceUtil
                .getIdRes("m4399_id_tv_dialog_title"), title);
    }

    protected final void setText(int idValue, CharSequence content) {
        TextView tv = (TextView) findViewById(idValue);
        if (tv != null) {
            tv.setText(content);
        }
    }

    /**
     * After inflation a ViewStub leaves the view hierarchy, so a repeat call finds no stub and
     * does nothing.
     */
    protected final void inflateStub(int idValue) {
        ViewStub stub = (ViewStub) findViewById(idValue);
        if (stub != null) {
            stub.inflate();
        }
    }

    /**
     * Unlike the other helpers this one is not final, so subclasses may override it.
     */
    protected void setClickListener(int idValue,
                                    View.OnClickListener listener) {
        View v = findViewById(idValue);
        if (v != null) {
            v.setOnClickListener(listener);
        }
    }

    protected final void setViewVisibleOrGone(int idValue, boolean show) {
        View v = findViewById(idValue);
        if (v != null) {
            v.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Plain holder of dialog settings; its package-private fields are read directly by the dialogs
     * in this package. A text field and a resource field can both be set for the same element, and
     * the dialogs decide which one wins.
     */
    public static class DialogBuilder {

        public boolean cancelable = false;

        CharSequence negativeText;
        CharSequence positiveText;
        String title;

        int positiveRes;
        int negativeRes;
        int theme;
        int layout;
        int width;
        int titleRes;
        /**
         * Zero means no explicit window animation; show then decides from the width.
         */
        int animations;

        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener positiveListener;

        /**
         * Defaults are the base dialog style and the normal dialog width dimension; the layout
         * stays 0 until set.
         */
        public DialogBuilder() {
            this.theme = ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base");
            this.width = ResourceUtil
                    .getDimenRes("m4399_dialog_width_normal");
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder setTitleRes(int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public DialogBuilder setAnimations(int animations) {
            this.animations = animations;
            return this;
        }

        /**
         * Takes a dimension resource id, or a value of zero or less to keep the theme's width;
         * MATCH_PARENT also selects the theme's dialog animation in show.
         */
        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Only the resource id and the listener are set; a text set through the CharSequence
         * overload still takes precedence in ActionDialog.
         */
        public DialogBuilder setPositiveButton(
                int positiveRes,
                DialogInterface.OnClickListener listener) {
            this.positiveRes = positiveRes;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public DialogBuilder setNegativeButton(
                int negativeRes,
                DialogInterface.OnClickListener listener) {
            this.negativeRes = negativeRes;
            this.negativeListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(
                CharSequence positiveText,
                DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(
                CharSequence negativeText,
                DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }
    }

}
