package com.sp.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 弹出框基类: 构造时依次调用 loadViewLayout, findViewById, setListener, processLogic
 */
public abstract class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    protected Context mContext;
    protected View mContentView;

    /**
     * @param width 弹出框宽度, -2 为自适应
     */
    public BasePopupWindow(Context context, int width) {
        super(context);
        mContext = context;
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        loadViewLayout();
        findViewById();
        setListener();
        processLogic();
    }

    public abstract void loadViewLayout();

    public abstract void findViewById();

    public abstract void setListener();

    public abstract void processLogic();

    public void setContentView(String layoutName) {
        setContentView(XResourceUtil.getLayoutId(mContext, layoutName));
    }

    public void setContentView(int layoutId) {
        mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        setContentView(mContentView);
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * 以弹出框的退出动画关闭
     */
    public void dismissAnimation() {
        setAnimationStyle(XResourceUtil.getStyleId(mContext, "sp_popupWindowAnimation"));
        dismiss();
    }
}
