/*
 * Popup offering three recovery routes when a user cannot log in: forgotten password, forgotten
 * account, or contacting support. It fills in the hooks of BasePopupWindow: inflate a layout by
 * name, bind three text views, register itself as their click listener, and measure the content.
 * showUpOnCenter then uses the measured size to place the popup relative to an anchor view. Each
 * choice opens its dialog and then closes the popup.
 */
package com.sp.sdk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

public class CanNotLoginPopupWindow extends BasePopupWindow {
    private TextView mTvForgetPassword;
    private TextView mTvContactUs;
    private TextView mTvForgetAccount;

    public CanNotLoginPopupWindow(Context context, int resId) {
        super(context, resId);
    }

    @Override
    public void loadViewLayout() {
        setContentView("sp_can_not_login_pop");
        // A zero ARGB color is fully transparent, so only the layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0x0000));
    }

    @Override
    public void findViewById() {
        mTvForgetPassword = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_forget_password"));
        mTvForgetAccount = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_forget_account"));
        mTvContactUs = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_contact_us"));
    }

    @Override
    public void setListener() {
        mTvForgetPassword.setOnClickListener(this);
        mTvForgetAccount.setOnClickListener(this);
        mTvContactUs.setOnClickListener(this);
    }

    @Override
    public void processLogic() {
        // Measures before showing so getMeasuredWidth and getMeasuredHeight are valid when
        // showUpOnCenter computes offsets.
        mContentView.measure(makeDropDownMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT), makeDropDownMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * WRAP_CONTENT maps to UNSPECIFIED, so the content takes its natural size. Any other value is
     * treated as an exact size.
     */
    private static int makeDropDownMeasureSpec(int measureSpec) {
        int mode;
        if (measureSpec == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        } else {
            mode = View.MeasureSpec.EXACTLY;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(measureSpec), mode);
    }

    @Override
    public void onClick(View v) {
        // Each option opens its dialog on the same context before dismissing the popup.
        if (v.getId() == XResourceUtil.getId(mContext, "tv_forget_password")) {
            new ForgetPasswordDialog(mContext).show();
            dismissAnimation();
        } else if (v.getId() == XResourceUtil.getId(mContext, "tv_contact_us")) {
            new CustomerDialog(mContext).show();
            dismissAnimation();
        } else if (v.getId() == XResourceUtil.getId(mContext, "tv_forget_account")) {
            new ForgetAccountDialog(mContext).show();
            dismissAnimation();
        }
    }

    public void showUpOnCenter(View v) {
        // The offsets shift the popup left by its full width and up by its height plus seven
        // anchor heights. For a 300×200 popup and a 40 px anchor: x = −300, y = −(200 + 280) =
        // −480.
        int xOffset = -getContentView().getMeasuredWidth();
        int yOffset = -(getContentView().getMeasuredHeight() + (7 * v.getHeight()));
        //设置PopupWindow的显示的位置，相对于View，起始坐标是控件左下角
        PopupWindowCompat.showAsDropDown(this, v, xOffset, yOffset, Gravity.START);
    }
}
