/*
 * Base for the SDK's dialogs, built on the "sp_DialogStyle" style resolved by name. onCreate runs
 * the four subclass hooks to build the content, then sizes and places the window. The size either
 * fills the screen (boolean constructor) or scales a dp width or height by mScale, using
 * orientation and screen-size breakpoints. Subclasses also act as the click listener for their own
 * views.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

public abstract class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Multiplier for dp sizes and the height ratio. It stays 0 with the match-parent constructor,
     * whose sizing path never reads it.
     */
    private float mScale;
    private boolean mMatchParent;
    private int gravity_direction = Gravity.CENTER;

    public BaseDialog(Context context, float mScale) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        this.mScale = mScale;
    }

    public BaseDialog(Context context, float mScale, int dir) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        this.mScale = mScale;
        this.gravity_direction = dir;
    }

    /**
     * theme must be a decimal resource id string; anything else makes Integer.parseInt throw
     * NumberFormatException.
     */
    public BaseDialog(Context context, float mScale, String theme) {
        super(context, Integer.parseInt(theme));
        this.mScale = mScale;
    }

    public BaseDialog(Context context, boolean isMatchParent) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        this.mMatchParent = isMatchParent;
    }

    protected abstract void loadLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processLogic();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before initView sets the content, because window features cannot be requested
        // once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Builds the content first, so sizing below applies to a window that already has its
        // layout.
        initView();

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();

        if (mMatchParent) {
            params.width = CommonUtil.getWidthMetrics(getContext());
            params.height = CommonUtil.getHeightMetrics(getContext());
        } else {
            int direction = CommonUtil.getScreenDirection(getContext());
            if (direction == Configuration.ORIENTATION_PORTRAIT) {
                int screenWidth = CommonUtil.getScreenWidth(getContext());
                // Portrait breakpoints on screen width: 720 and up gets 420 dp × mScale, 480 to
                // 719 gets 380 dp × mScale, and smaller screens get 90% of the width metric.
                if (screenWidth >= 720){
                    params.width = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (screenWidth >= 480) {
                    params.width = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 10;
                }
                // Height follows width. For example, a 840 px width with mScale 1 gives (int)(840
                // × 1.0666667) = 896 px.
                params.height = (int) (params.width * 1.0666667F * mScale);
            } else {
                int screenHeight = CommonUtil.getScreenHeight(getContext());
                if (screenHeight >= 720){
                    params.height = CommonUtil.dip2px(getContext(), 420 * mScale);
                } else if (screenHeight >= 480) {
                    params.height = CommonUtil.dip2px(getContext(), 380 * mScale);
                } else {
                    params.height = (int) (CommonUtil.getHeightMetrics(getContext()) * 0.88F * mScale);
                }
                // Landscape width is 9/16 of the width metric; for example, 1920 × 9 / 16 = 1080
                // px.
                params.width = CommonUtil.getWidthMetrics(getContext()) * 9 / 16;
            }
        }
        params.gravity = gravity_direction;
        window.setAttributes(params);
        this.setCanceledOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

    private void initView() {
        // Order matters: views can only be found after the layout is set, and listeners need those
        // views.
        loadLayout();
        findViewById();
        setListener();
        processLogic();
    }

    /**
     * Resolves the layout by name; a name with no match passes 0 to the framework.
     */
    public void setContentView(String layoutName) {
        super.setContentView(XResourceUtil.getLayoutId(getContext(), layoutName));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Looks a view up by its id name in the app's package.
     */
    public View findViewById(String id) {
        return super.findViewById(XResourceUtil.getId(getContext(), id));
    }
}
