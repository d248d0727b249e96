/*
 * Builds a two-button alert dialog whose content comes from a layout resource. Builder setters
 * fill one BuildParams object, and create() fills in a default theme and layout and wraps them in
 * a single dialog. onCreate then looks up the views and hands off to applyParams, which sets the
 * texts, hides whichever button has no text and wires the click callbacks. All configuration is
 * read only in onCreate, so it must be complete before the dialog is first shown. showLoading and
 * hideLoading work only after that point, once the view fields have been assigned.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

public class CommonAlertDialog extends AlertDialog {
    /**
     * Passed as the which argument to the listeners: 0 for cancel and 1 for sure. These are not
     * the DialogInterface BUTTON_* constants.
     */
    private static final int BUTTON_CANCEL = 0;
    private static final int BUTTON_SURE = 1;
    /**
     * This is the same object the creating Builder holds, so Builder setters called after create()
     * change it too. They only take effect if onCreate has not run yet.
     */
    protected BuildParams params;

    // Views.
    private TextView cancelView;
    private TextView sureView;
    private View centerLine;
    private TextView titleView;
    private ProgressBar loadingView;

    private LinearLayout sureLayout;

    public CommonAlertDialog(Context context, BuildParams params) {
        super(context, params.theme);
        this.params = params;
    }

    public void showLoading() {
        // Only cancel is disabled while the progress bar shows; sureLayout stays clickable.
        // Calling this before onCreate reaches view fields that are still null.
        cancelView.setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        cancelView.setEnabled(true);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from params.layoutId, which create() replaces with the default layout
        // when it is zero or negative. Every id looked up below has to exist in that layout for
        // the later calls on those views to work.
        setContentView(params.layoutId);

        // Views.
        titleView = (TextView) findViewById(ResourceUtil.getIdRes("alert_title"));
        sureView = (TextView) findViewById(ResourceUtil.getIdRes("alert_sure_tv"));
        cancelView = (TextView) findViewById(ResourceUtil.getIdRes("alert_cancel"));

        sureLayout = (LinearLayout) findViewById(ResourceUtil.getIdRes("alert_sure"));

        loadingView = (ProgressBar) findViewById(ResourceUtil.getIdRes("alert_loading"));

        centerLine = findViewById(ResourceUtil.getIdRes("center_line"));
        centerLine = findViewById(ResourceUtil.getIdRes("center_line"));

        applyParams();
    }

    private void applyParams() {
        // Extra click listener for a view inside the custom layout.
        if (params.buttonId != 0 && params.buttonClickListener != null) {
            // Both a non-zero id and a listener are needed. The id has to belong to the inflated
            // layout because the looked-up view is used directly.
            findViewById(params.buttonId).setOnClickListener(params.buttonClickListener);
        }
        if (!TextUtils.isEmpty(params.title)) {
            // With an empty title the layout's own text stays in place.
            titleView.setText(params.title);
        }
        // Without cancel text only the sure button is shown.
        if (!TextUtils.isEmpty(params.cancelText)) {
            cancelView.setText(params.cancelText);
            if (params.cancelListener != null) {
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clickability is switched off while dismiss and the callback run, and
                        // restored afterwards. With dismissOnClick the dialog is dismissed before
                        // the listener is told.
                        cancelView.setClickable(false);
                        if (params.dismissOnClick) {
                            dismiss();
                        }
                        params.cancelListener.onClick(CommonAlertDialog.this, BUTTON_CANCEL);
                        cancelView.setClickable(true);
                    }
                });
            }
        } else {
            // The divider goes away with the cancel button, and sureLayout switches to the
            // single-button background drawable.
            centerLine.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);

            sureLayout.setBackgroundResource(ResourceUtil.getDrawableId("m4399_ope_dialog_button_bg_single"));
        }
        // params.message holds the sure button's label, set by setSureButton. When it is empty,
        // the sure button and divider are hidden and cancel takes the single background. If both
        // texts are empty, neither button is shown.
        if (!TextUtils.isEmpty(params.message)) {
            sureView.setText(params.message);
            if (params.sureListener != null) {
                sureLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sureLayout.setClickable(false);
                        if (params.dismissOnClick) {
                            dismiss();
                        }
                        params.sureListener.onClick(CommonAlertDialog.this, BUTTON_SURE);
                        sureLayout.setClickable(true);
                    }
                });
            }
        } else {
            centerLine.setVisibility(View.GONE);
            sureLayout.setVisibility(View.GONE);

            cancelView.setBackgroundResource(ResourceUtil.getDrawableId("m4399_ope_dialog_button_bg_single"));
        }
        // One flag controls both back-key cancel and outside-touch cancel; BuildParams defaults it
        // to false.
        setCanceledOnTouchOutside(params.cancelable);
        setCancelable(params.cancelable);

        // Only extra spacing is set, with a multiplier of 1, so the default lineSpacing of 0
        // leaves the title spacing unchanged.
        titleView.setLineSpacing(params.lineSpacing, 1f);
    }

    protected static class BuildParams {
        // Params.
        public Activity activity;
        public int theme;
        public CharSequence title;
        public View.OnClickListener buttonClickListener;
        public int buttonId;
        public CharSequence cancelText;
        public CharSequence message;
        public float lineSpacing;
        public boolean cancelable = false;
        public DialogInterface.OnClickListener cancelListener;
        public DialogInterface.OnClickListener sureListener;
        public boolean dismissOnClick = false;
        public int layoutId;

        public BuildParams(Activity activity) {
            this.activity = activity;
        }

        @Override
        public String toString() {
            return "BuildParams ]";
        }
    }

    /**
     * The fluent setters write straight into one BuildParams. The dialog is constructed on the
     * first create(), and every later call returns that same instance.
     */
    public static class Builder {
        private CommonAlertDialog dialog;
        BuildParams params;

        public Builder(Activity context) {
            params = new BuildParams(context);
        }

        public Builder setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.cancelText = text;
            params.cancelListener = listener;
            return this;
        }

        public Builder setSureButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.message = text;
            params.sureListener = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setDismissOnClick(boolean dismiss) {
            params.dismissOnClick = dismiss;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setTheme(int theme) {
            params.theme = theme;
            return this;
        }

        public Builder setLineSpacing(float spacing) {
            params.lineSpacing = spacing;
            return this;
        }

        public Builder setLayout(int layoutId) {
            params.layoutId = layoutId;
            return this;
        }

        public Builder setButtonClick(int buttonId, View.OnClickListener listener) {
            params.buttonId = buttonId;
            params.buttonClickListener = listener;
            return this;
        }

        public CommonAlertDialog create() {
            // Zero or negative counts as unset. For example, a Builder that never called setTheme
            // has theme 0 and gets the base dialog style.
            if (params.theme <= 0) {
                params.theme = ResourceUtil.getStyleRes("m4399.Theme.Dialog.Base");
            }
            if (params.layoutId <= 0) {
                params.layoutId = ResourceUtil.getLayoutRes("m4399_ope_common_alert_dialog");
            }
            // A second create() returns the first dialog rather than a new one, so a Builder
            // yields at most one dialog.
            if (dialog == null) {
                dialog = new CommonAlertDialog(params.activity, params);
            }
            return dialog;
        }
    }

}
