/*
 * Shows a full-screen message dialog with a title and body supplied by the caller. The close icon
 * or the back key dismisses it; a tap outside does not.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.BaseDialog;

/**
 * 弹出提示框
 */
public class RedPacketMsgDialog extends BaseDialog {
    private final Activity mContext;
    private String title, msg;
    private ImageView mSpRedPackClose;
    private TextView mTitle, mTxtMsg;

    private RedDetailAdapter sp_item_red_packet_detail;
    private MainModel mMainModel;

    public RedPacketMsgDialog(Activity context, String title, String msg) {
        super(context, true);
        this.mContext = context;
        // Both texts are stored here and applied only when findViewById runs, so the caller must
        // supply the final text at construction.
        this.title = title;
        this.msg = msg;
        mMainModel = new MainModel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_float_red_pack");
        // 监听返回键和点击窗口外围
        setCancelable(true);// 点击返回键
        setCanceledOnTouchOutside(false);// 点击窗口外
    }

    @Override
    protected void findViewById() {
        mSpRedPackClose = (ImageView) findViewById(XResourceUtil.getId(mContext, "sp_red_pack_close"));
        mTitle = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_title"));
        mTxtMsg = (TextView) findViewById(XResourceUtil.getId(mContext, "txt_msg"));

        mTitle.setText(title);
        // A null message, such as a rule text requested before the red packet config has arrived,
        // is shown as empty text.
        mTxtMsg.setText(msg);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        // Needs the close view found in findViewById before this listener is attached.
        mSpRedPackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {

    }
}
