/*
 * Shows a full-screen list of red packet detail records that the back key can close. Once its
 * views are found, it asks MainModel for the detail data using the current game data. When the
 * reply has status 0, it binds the returned detail list to the list view through a
 * RedDetailAdapter. The close icon dismisses the dialog.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.DetailCallback;
import com.sp.sdk.entity.RepackDetailedBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.BaseDialog;

/**
 * 红包明细列表弹窗
 */
public class RedPacketDetailedDialog extends BaseDialog {

    private final Activity mContext;
    /**
     * sp 红包关闭
     */
    private ImageView mSpRedPackClose;
    /**
     * lv sp 红包
     */
    private ListView lvSpRedPack;
    private RedDetailAdapter sp_item_red_packet_detail;
    private MainModel mMainModel;

    public RedPacketDetailedDialog(Activity context) {
        super(context, true);
        this.mContext = context;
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
        setContentView("sp_float_red_pack_detailed");
        // 监听返回键和点击窗口外围
        setCancelable(true);// 点击返回键
        // The back key closes the dialog but a tap outside it is ignored, so only the back key or
        // the close icon can dismiss it.
        setCanceledOnTouchOutside(false);// 点击窗口外
    }

    @Override
    protected void findViewById() {
        mSpRedPackClose = (ImageView) findViewById(XResourceUtil.getId(mContext, "sp_red_pack_close"));
        lvSpRedPack = (ListView) findViewById(XResourceUtil.getId(mContext, "lv_sp_redpack_detailed"));

       // The request starts only after the list view has been found, because the reply callback
       // writes straight into lvSpRedPack.
       initData();
    }

    private void initData() {
        mMainModel.rewardDetail(mContext, MasterAPI.getInstance().getGameData(), new DetailCallback() {
            @Override
            public void onResult(RepackDetailedBean repackDetailedBean) {
                // With any non-zero status the list stays empty and no message is shown. The
                // adapter always wraps the whole detail list. If that list is empty, no adapter is
                // built and the field keeps its earlier value, which is null on a first load.
                if (repackDetailedBean.getStatus() == 0) {
                    for (int i = 0; i < repackDetailedBean.getDetail().size(); i++) {
                        sp_item_red_packet_detail = new RedDetailAdapter(mContext, XResourceUtil.getId(mContext, "sp_item_level_red_packet"), repackDetailedBean.getDetail());
                    }
                    lvSpRedPack.setAdapter(sp_item_red_packet_detail);
                }

            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        // This relies on findViewById having already assigned mSpRedPackClose.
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
