/*
 * Shows the full-screen red packet panel: user name, prize pool, own red packet count, an optional
 * countdown, and a list that switches between level-based and recharge-based red packets. Loading
 * runs through initData, which asks MainModel for the reward configuration. When the reply has
 * status 0 and reward_status 1, it fills the texts, keeps the rule and redemption texts for the
 * message dialogs, and builds one adapter per non-empty config list. Each adapter calls initData
 * again with a tab code, so the list reloads on the same tab. Other buttons open message or detail
 * dialogs, copy the WeChat id, or close the panel.
 */
package com.sp.sdk.view.redpack;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.RewardCallback;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.logic.Tips;
import com.sp.sdk.utils.CountDownUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.BaseDialog;
import com.sp.sdk.view.FloatManager;

import java.util.List;

/**
 * 红包列表弹窗
 */
public class RedPacketDialog extends BaseDialog {

    private final Activity mContext;
    /**
     * sp 红包关闭
     */
    private ImageView mSpRedPackClose;
    /**
     * tv 用户名
     */
    private TextView mTvUsername;
    /**
     * tv 活动规则
     */
    private TextView mTvActivityRule;
    /**
     * ll 奖金池
     */
    private LinearLayout mSpLlPrizePool;
    /**
     * tv 奖金池
     */
    private TextView mSpTvPrizePool;
    /**
     * tv 倒计时
     */
    private TextView mSpTvCountDown;
    /**
     * ll 我的红包
     */
    private LinearLayout mSpLlMyRedPack;
    /**
     * tv 红包数量
     */
    private TextView mSpTvRedPackNum;
    /**
     * btn 红包明细
     */
    private TextView mBtnRedpackDetail;
    /**
     * tv 立即兑换
     */
    private TextView mTvRedeemNow;
    /**
     * ll 微信号码
     */
    private LinearLayout mSpLlWechat;
    /**
     * tv 微信 id
     */
    private TextView mSpTvWechatId;
    /**
     * btn 等级红包
     */
    private TextView mBtnLevelRedpack;
    /**
     * btn 充值红包
     */
    private TextView mBtnRechargeRedpack;
    /**
     * sp btn 复制
     */
    private TextView mSpBtnCopy;
    /**
     * 红包列表
     */
    private ListView lvSpRedPack;

    /**
     * This is built only when a reply carries a non-empty level list, so it is null until then;
     * the level tab handler checks for that.
     */
    private RedPackAdapter sp_item_level_red_packet;
    /**
     * This is built only when a reply carries a non-empty recharge list, so it is null until then;
     * the recharge tab handler checks for that.
     */
    private RedPayAdapter sp_item_pay_red_packet;
    private MainModel mMainModel;
    private CountDownUtils countDownUtils;
    private List<RepackBean.PayConfigBean> mList;
    /**
     * These hold the rule and redemption texts shown by the message dialogs. They stay null until
     * the first successful reply, so a dialog opened earlier shows an empty body.
     */
    private String description, cash_description;
    /**
     * A value of 0 in the reply means no countdown, and the countdown view is hidden.
     */
    private long end_time;
    private String pay_sum, total_reward, my_reward;

    public RedPacketDialog(Activity context) {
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
        setContentView("sp_float_red_pack_usercenter");
        // 监听返回键和点击窗口外围
        setCancelable(true);// 点击返回键
        setCanceledOnTouchOutside(false);// 点击窗口外
    }

    @Override
    protected void findViewById() {
        mSpRedPackClose = (ImageView) findViewById(XResourceUtil.getId(mContext, "sp_red_pack_close"));
        mTvUsername = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_username"));
        mTvActivityRule = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_activity_rule"));
        mSpLlPrizePool = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "sp_ll_prize_pool"));
        mSpTvPrizePool = (TextView) findViewById(XResourceUtil.getId(mContext, "sp_tv_prize_pool"));
        mSpTvCountDown = (TextView) findViewById(XResourceUtil.getId(mContext, "sp_tv_count_down"));
        mSpLlMyRedPack = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "sp_ll_my_red_pack"));
        mSpTvRedPackNum = (TextView) findViewById(XResourceUtil.getId(mContext, "sp_tv_red_pack_num"));
        mBtnRedpackDetail = (TextView) findViewById(XResourceUtil.getId(mContext, "btn_redpack_detail"));
        mTvRedeemNow = (TextView) findViewById(XResourceUtil.getId(mContext, "tv_redeem_now"));
        mSpLlWechat = (LinearLayout) findViewById(XResourceUtil.getId(mContext, "sp_ll_wechat"));
        mSpTvWechatId = (TextView) findViewById(XResourceUtil.getId(mContext, "sp_tv_wechat_id"));
        mBtnLevelRedpack = (TextView) findViewById(XResourceUtil.getId(mContext, "btn_level_redpack"));
        mBtnRechargeRedpack = (TextView) findViewById(XResourceUtil.getId(mContext, "btn_recharge_redpack"));
        mSpBtnCopy = (TextView) findViewById(XResourceUtil.getId(mContext, "sp_btn_copy"));
        lvSpRedPack = (ListView) findViewById(XResourceUtil.getId(mContext, "lv_sp_redpack"));

        // The name comes straight from MasterAPI, so it shows even if the config request fails.
        mTvUsername.setText(MasterAPI.getInstance().getUsername());
        // Type 0 marks the first load, which chooses on its own which list to show.
        initData(0);
    }

    /**
     * type says which list to show once the reply arrives: 0 is the first load, 1 comes from a
     * refresh in the level adapter, and 2 from one in the recharge adapter. Each call sends a new
     * request and, on success, replaces both adapter objects instead of updating them.
     */
    private void initData(final int type) {
        mMainModel.rewardConfig(mContext, MasterAPI.getInstance().getGameData(), new RewardCallback() {
            @Override
            public void onResult(RepackBean repackBean) {
                // Both checks must pass. Otherwise nothing on the panel changes, and earlier texts
                // and adapters stay as they were.
                if (repackBean.getStatus() == 0 && repackBean.getReward_status() == 1) {
                    mSpTvPrizePool.setText(repackBean.getTotal_reward());//奖池

                    mSpTvRedPackNum.setText(repackBean.getMy_reward());//红包数量
                    description = repackBean.getDescription();

                    cash_description = repackBean.getCash_description();
                    end_time = repackBean.getEnd_time();

                    // Every successful reply with a non-zero end time, refreshes included, calls
                    // startCountDown again.
                    if (end_time == 0) {
                        mSpTvCountDown.setVisibility(View.GONE);
                    } else {
                        startCountDown();
                    }

                    mList = repackBean.getPay_config();
                    // level and pay are set to 1 only when this reply rebuilt the matching
                    // adapter, so the choice below never uses an adapter left over from an earlier
                    // reply.
                    int level = 0;
                    if (repackBean.getLevel_config().size() > 0) {
                        mBtnLevelRedpack.setVisibility(View.VISIBLE);
                        level = 1;
                        sp_item_level_red_packet = new RedPackAdapter(mContext, XResourceUtil.getId(mContext, "lv_sp_redpack_detailed"), repackBean.getLevel_config(), new RedPackAdapter.RefreshCallBack() {
                            @Override
                            public void onRefresh() {
                                // Reloads while keeping the level list on screen.
                                initData(1);
                            }

                        });
                    } else {
                        mBtnLevelRedpack.setVisibility(View.GONE);
                    }
                    int pay = 0;
                    if (repackBean.getPay_config().size() > 0) {
                        mBtnRechargeRedpack.setVisibility(View.VISIBLE);
                        pay = 1;
                        sp_item_pay_red_packet = new RedPayAdapter(mContext, XResourceUtil.getId(mContext, "sp_item_level_red_packet"), repackBean.getPay_config(), new RedPayAdapter.RefreshCallBack() {
                            @Override
                            public void onRefresh() {
                                // Reloads while keeping the recharge list on screen.
                                initData(2);
                            }
                        });
                    } else {
                        mBtnRechargeRedpack.setVisibility(View.GONE);
                    }
                    // Example: on the first load with an empty level list and two recharge
                    // entries, level is 0 and pay is 1, so the recharge adapter is shown. With
                    // both lists filled, the level list wins. For types 1 and 2, the list is reset
                    // only if the matching adapter was rebuilt; otherwise it keeps its current
                    // adapter. The tab backgrounds are not changed here.
                    if (type == 0) {
                        if (level != 0) {
                            lvSpRedPack.setAdapter(sp_item_level_red_packet);
                        }
                        if (level == 0 && pay != 0) {
                            lvSpRedPack.setAdapter(sp_item_pay_red_packet);
                        }
                    } else if (type == 1 && level != 0) {
                        lvSpRedPack.setAdapter(sp_item_level_red_packet);
                    } else if (type == 2 && pay != 0) {
                        lvSpRedPack.setAdapter(sp_item_pay_red_packet);
                    }
                }
            }

        });
    }

    /**
     * 开始倒计时
     */
    private void startCountDown() {
        // The helper receives the countdown text view and the raw end time from the reply. Its
        // completion callback is empty, so nothing reloads when the countdown ends.
        countDownUtils = new CountDownUtils(mSpTvCountDown, end_time);
        countDownUtils.startCountDown(new CountDownUtils.CountDownCallBack() {
            @Override
            public void onCompelete() {
            }

        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        mTvActivityRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is a fixed string and the body is the rule text from the last
                // successful reply.
                new RedPacketMsgDialog(mContext, "\u6d3b\u52a8\u89c4\u5219", description).show();
            }
        });
        mSpRedPackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this close path calls showRedPoint. Closing with the back key goes through
                // cancel and then dismiss, which stops the countdown but skips the red point.
                FloatManager.getInstance(mContext).showRedPoint();
                dismiss();
            }
        });
        mSpBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); // 获取系统剪贴板
                // Copies whatever text the WeChat id view shows at that moment, under the clip
                // label WxcodeName, then shows a short toast.
                clip.setPrimaryClip(ClipData.newPlainText("WxcodeName", mSpTvWechatId.getText().toString()));
                ToastUtils.clientToastShort(getContext(), Tips.TIPS_COPY_WXCODE);
            }

        });
        mBtnRedpackDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate detail dialog without dismissing this panel.
                new RedPacketDetailedDialog(mContext).show();
            }
        });
        mTvRedeemNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is a fixed string and the body is the redemption text from the last
                // successful reply.
                new RedPacketMsgDialog(mContext, "\u5151\u6362\u65b9\u6cd5", cash_description).show();
            }
        });
        mBtnLevelRedpack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen tab gets the baseline selector drawable and the other tab loses its
                // background. The list switches only if that adapter exists, so a click before any
                // data arrives changes only the highlight.
                mBtnRechargeRedpack.setBackground(null);
                mBtnLevelRedpack.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "sp_btn_baseline_seletor")));
                if (sp_item_level_red_packet != null) {
                    lvSpRedPack.setAdapter(sp_item_level_red_packet);
                }
            }
        });
        mBtnRechargeRedpack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the level tab handler for the recharge list: it moves the highlight and
                // switches to the recharge adapter only when it exists.
                mBtnLevelRedpack.setBackground(null);
                mBtnRechargeRedpack.setBackground(mContext.getResources().getDrawable(XResourceUtil.getDrawableId(mContext, "sp_btn_baseline_seletor")));
                if (sp_item_pay_red_packet != null) {
                    lvSpRedPack.setAdapter(sp_item_pay_red_packet);
                }
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // 没有倒计时（结束时间为 0 或数据未返回）时 countDownUtils 为空
        if (countDownUtils != null) {
            countDownUtils.close();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
