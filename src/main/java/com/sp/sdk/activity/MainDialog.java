/*
 * A dialog that fills BaseDialog's hooks: loadLayout sets the layout by resource name,
 * findViewById binds the views by name, setListener sends all three button clicks to onClick, and
 * processLogic applies the stored values. Each setter stores its value in a field and then
 * re-applies everything, so it works whether it is called before or after the views are bound.
 */
package com.sp.sdk.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.view.BaseDialog;

/**
 * 通用提示框: 标题, 图片, 提示文字和三个按钮 (取消, 其他, 确定); 未设置监听的按钮点击后关闭
 */
public class MainDialog extends BaseDialog {

    private TextView mTvTitle;
    private ImageView mIvImage;
    private TextView mTvTip;
    private TextView mBtnCancel;
    private TextView mBtnOther;
    private TextView mBtnConfirm;

    /**
     * Pending display state, kept apart from the views so that values set before the views are
     * bound are not lost.
     */
    private String titleText;
    private String tipText;
    private String cancelText;
    private String otherText;
    private String confirmText;
    private Drawable image;
    private boolean cancelGone;
    private boolean otherGone;
    private View.OnClickListener cancelListener;
    private View.OnClickListener otherListener;
    private View.OnClickListener confirmListener;

    public MainDialog(Context context) {
        super(context, 0.8f);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_main_dialog");
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById("sp_dialog_title");
        mIvImage = (ImageView) findViewById("sp_dialog_image");
        mTvTip = (TextView) findViewById("sp_dialog_tip");
        mBtnCancel = (TextView) findViewById("sp_dialog_cancel");
        mBtnOther = (TextView) findViewById("sp_dialog_other");
        mBtnConfirm = (TextView) findViewById("sp_dialog_confirm");
    }

    @Override
    protected void setListener() {
        mBtnCancel.setOnClickListener(this);
        mBtnOther.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
        apply();
    }

    private void apply() {
        // mTvTitle stays null until findViewById runs. Setters called before that only record
        // their value, and processLogic applies it later.
        if (mTvTitle == null) {
            return;
        }
        // A null text leaves the layout's default text in place, so passing null cannot clear a
        // label.
        setText(mTvTitle, titleText);
        setText(mTvTip, tipText);
        setText(mBtnCancel, cancelText);
        setText(mBtnOther, otherText);
        setText(mBtnConfirm, confirmText);
        mIvImage.setImageDrawable(image);
        // The image view is hidden whenever no drawable is set. The confirm button has no gone
        // flag and is always shown.
        mIvImage.setVisibility(image == null ? View.GONE : View.VISIBLE);
        mBtnCancel.setVisibility(cancelGone ? View.GONE : View.VISIBLE);
        mBtnOther.setVisibility(otherGone ? View.GONE : View.VISIBLE);
    }

    private static void setText(TextView view, String text) {
        if (text != null) {
            view.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view that is neither cancel nor other is treated as confirm. Only the three buttons
        // are registered, so that view is the confirm button.
        View.OnClickListener listener = v == mBtnCancel ? cancelListener : v == mBtnOther ? otherListener : confirmListener;
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }

    public void setTitleText(String text) {
        titleText = text;
        apply();
    }

    public void setTipText(String text) {
        tipText = text;
        apply();
    }

    public void setCancelText(String text) {
        cancelText = text;
        apply();
    }

    public void setOtherText(String text) {
        otherText = text;
        apply();
    }

    public void setConfimText(String text) {
        confirmText = text;
        apply();
    }

    public void setImage(Drawable drawable) {
        image = drawable;
        apply();
    }

    public void setCancelIsGone(boolean gone) {
        cancelGone = gone;
        apply();
    }

    public void setOhterIsGone(boolean gone) {
        otherGone = gone;
        apply();
    }

    /**
     * Listeners are only stored and do not call apply, because onClick reads them at click time.
     * Setting one replaces the default dismiss for that button, so the listener has to dismiss the
     * dialog itself if needed.
     */
    public void setOnCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOnOhterListener(View.OnClickListener listener) {
        otherListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
    }
}
