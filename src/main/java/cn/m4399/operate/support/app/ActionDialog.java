/*
 * Dialog with optional negative and positive buttons described by the DialogBuilder. initViews
 * applies cancelability and the title. For each button that has text or a resource id, it inflates
 * that button's stub, sets the label and wires the listener, so a click calls the builder's
 * DialogInterface listener with this dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE. Two buttons
 * get a divider between them, and a lone button gets the single-button background. Subclasses
 * supply the layout and implement bindContent.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtil;

public abstract class ActionDialog extends AbsDialog {

    public ActionDialog(Activity context,
                        AbsDialog.DialogBuilder builder) {
        super(context, builder);
    }

    private boolean hasContent(CharSequence text, int resId) {
        // Text counts when it is non-empty; a resource id counts only when it is positive, so the
        // default 0 means no button.
        return !TextUtils.isEmpty(text) || resId > 0;
    }

    @Override
    protected void initViews() {
        setCancelable(params.cancelable);
        if (params.title != null) {
            setTitle(params.title);
        }

        // When both a title string and titleRes are set, titleRes is applied second and wins.
        if (params.titleRes > 0) {
            setTitle(params.titleRes);
        }

        boolean withNegative = hasContent(params.negativeText, params.negativeRes);
        if (withNegative) {
            inflateStub(ResourceUtil.getIdRes("m4399_id_stub_negative_container"));
            // Non-empty text takes precedence over the resource id.
            if (TextUtils.isEmpty(params.negativeText)) {
                setTextRes(ResourceUtil
                        .getIdRes("m4399_id_tv_negative"), params.negativeRes);
            } else {
                setText(ResourceUtil
                        .getIdRes("m4399_id_tv_negative"), params.negativeText);
            }
            // Without a listener the button is shown but has no click action; a click neither
            // calls anything nor dismisses the dialog.
            if (params.negativeListener != null) {
                setButtonAction(ResourceUtil
                                .getIdRes("m4399_id_tv_negative"),
                        BUTTON_NEGATIVE, params.negativeListener);
            }
        }

        boolean withPositive = hasContent(params.positiveText, params.positiveRes);
        if (withPositive) {
            inflateStub(ResourceUtil.getIdRes("m4399_id_stub_positive_container"));
            if (TextUtils.isEmpty(params.positiveText)) {
                setTextRes(ResourceUtil
                        .getIdRes("m4399_id_tv_positive"), params.positiveRes);
            } else {
                setText(ResourceUtil
                        .getIdRes("m4399_id_tv_positive"), params.positiveText);
            }
            if (params.positiveListener != null) {
                setButtonAction(ResourceUtil
                                .getIdRes("m4399_id_tv_positive"),
                        BUTTON_POSITIVE, params.positiveListener);
            }
        }

        // Divider between two buttons, single-button background otherwise.
        if (withNegative && withPositive) {
            inflateStub(ResourceUtil.getIdRes("m4399_id_stub_vertical_divider"));
        } else {
            // A lone negative button is also recolored to the primary color, giving it the look of
            // the main action.
            if (withNegative) {
                TextView tvNegative = findViewById(ResourceUtil
                        .getIdRes("m4399_id_tv_negative"));
                tvNegative.setTextColor(ResourceUtil
                        .getColorById(ResourceUtil.getColorRes("m4399_color_primary")));
                tvNegative.setBackgroundResource(ResourceUtil
                        .getDrawableId("m4399_ope_support_dialog_btn_single_bg"));
            }
            if (withPositive) {
                findViewById(ResourceUtil
                        .getIdRes("m4399_id_tv_positive"))
                        .setBackgroundResource(ResourceUtil
                                .getDrawableId("m4399_ope_support_dialog_btn_single_bg"));
            }
        }

        // Applied here as well as on focus change, so the width is in place during onCreate before
        // the first show.
        applyWidth();
    }

    /**
     * The wrapper passes this dialog and the button constant to the listener; it does not dismiss
     * the dialog, so listeners must do that themselves.
     */
    protected void setButtonAction(
            int idValue,
            final int which, final DialogInterface.OnClickListener listener) {
        View v = findViewById(idValue);
        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(ActionDialog.this, which);
                }
            });
        }
    }

}
