package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.sp.sdk.utils.XResourceUtil;

/**
 * 加载框: 转圈和一行文字
 */
public class MainLoadingDialog extends Dialog {

    private String loadingText;
    private TextView mTvLoading;

    public MainLoadingDialog(Context context, String loadingText) {
        super(context, XResourceUtil.getStyleId(context, "sp_DialogStyle"));
        this.loadingText = loadingText;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(XResourceUtil.getLayoutId(getContext(), "sp_loading_dialog"));
        mTvLoading = (TextView) findViewById(XResourceUtil.getId(getContext(), "sp_tv_loading"));
        mTvLoading.setText(loadingText);
    }

    public void setLoadingText(String text) {
        loadingText = text;
        if (mTvLoading != null) {
            mTvLoading.setText(text);
        }
    }
}
