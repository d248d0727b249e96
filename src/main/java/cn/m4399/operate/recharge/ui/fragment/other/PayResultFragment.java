/*
 * Shows the outcome of a recharge payment. initData takes the result parcel, the channel and a
 * clone of the current order, and onCreateView inflates the page, fills the status, tip and order
 * rows from that result, and wires the nav bar and buttons. On resume, a result coded 6001 for the
 * checked channels triggers a server query. A confirmed payment replaces the stored result with a
 * 9000 success, redraws the page, marks the order paid and may unlock a coupon. When the fragment
 * detaches, the result held at that moment goes to the registered finish listener, so the game
 * receives any success the query found.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayNotifier;
import cn.m4399.operate.Logger;
import cn.m4399.operate.SdkHttpClient;
import cn.m4399.operate.coupon.CouponApi;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OrderManager;
import cn.m4399.operate.recharge.model.PayResult;

import cn.m4399.operate.recharge.model.PayType2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * This class shows the result of a payment to the user.
 */
public class PayResultFragment extends BaseFragment {
    private static final String imageTag = "[image] ";
    protected int payType;
    /**
     * Channel looked up from the pay id; onResume reads its id to decide whether to query the
     * server.
     */
    protected PayType2 payChannel;
    /**
     * Result shown on the page and later reported in onDetach. Every fill method reads it without
     * a null check, so it must be set before initView runs, and onResume may replace it with a
     * success result.
     */
    protected PayResult payResult;
    protected RechargeNavBarView navBar;

    @Override
    protected void initData() {
        payType = getPayId();
        payChannel = ChannelManager.getChannel(payType);
        // The result arrives as a parcel under the "pay_result" key; if the arguments lack that
        // key this field stays null.
        payResult = getArguments().getParcelable("pay_result");

        // Works on a clone of the shared order; fillOrderInfo reads its subject and the onResume
        // query checks its coupon item.
        order = Order.getInstance().clone();
    }

    @Override
    protected void initView() {
        // Each fill step sets only its own views from payResult, and the whole sequence runs again
        // after a successful server query, so the page switches to the success state.
        fillResultStatus();
        fillWarmTip();
        fillOrderInfo();
    }


    /**
     * Hooks up the help and hotline buttons.
     */
    private void bindButtons() {
        // Help shows HelpFragment in the frag_content container; adding it to the back stack under
        // its class name lets Back return to this result page.
        findView(ResourceUtil.getIdRes("go_help")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HelpFragment helpFragment = new HelpFragment();
                // transaction manager to change content
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(ResourceUtil.getIdRes("frag_content"), helpFragment);
                fragmentTransaction.addToBackStack(HelpFragment.class.getName());
                // commitAllowingStateLoss lets the switch go through even after the activity state
                // was saved, though the change can then be lost on restore.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        findView(ResourceUtil.getIdRes("client_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer prefilled with the hotline number from string
                // resources; the user still has to place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_hotline_4399"))));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void setupNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceUtil.getIdRes("nav"));

        String mSavePhoneMessage = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_usercenter_back_to_game"));
        navBar.setLeftText(mSavePhoneMessage);
        navBar.setHelpVisible(false);
        // Only the left action works: it ends the recharge flow. The right action does nothing,
        // and the help entry is hidden.
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {
            @Override
            public void onLeftClick() {
                PayResultFragment.this.finishRecharge();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * The product row and the order-number row appear together or not at all, keyed on the
     * result's extra info. A non-empty value is shown as the order number beside the cloned
     * order's subject; an empty one hides both rows.
     */
    private void fillOrderInfo() {
        TextView xOrderNum = (TextView) findView(ResourceUtil.getIdRes("pay_eorder"));
        TextView eProductName = (TextView) findView(ResourceUtil.getIdRes("product_name"));

        String porder = payResult.getExtraInfo();
        if (!SettingsStore.isEmpty(porder)) {
            findView(ResourceUtil.getIdRes("pay_result_product")).setVisibility(View.VISIBLE);
            findView(ResourceUtil.getIdRes("pay_result_order_num")).setVisibility(View.VISIBLE);
            xOrderNum.setText(porder);
            eProductName.setText(order.getSubject());
        } else {
            findView(ResourceUtil.getIdRes("pay_result_product")).setVisibility(View.GONE);
            findView(ResourceUtil.getIdRes("pay_result_order_num")).setVisibility(View.GONE);
        }
    }

    /**
     * Picks one of three looks. Success gets green, the success icon and the success label;
     * otherwise pending gets orange, the submitted icon and the in-process label; anything else
     * gets red, the failure icon and the failure tip. The detail line always shows the result's
     * own message and only its color changes; for example, isSuccess false with isPending true
     * lands in the orange branch.
     */
    private void fillResultStatus() {
        TextView paymentDetail = (TextView) findView(ResourceUtil.getIdRes("pay_result"));
        TextView statusInfo = (TextView) findView(ResourceUtil.getIdRes("pay_result_short"));
        paymentDetail.setText(payResult.getMessage());

        ImageView cResultImage = (ImageView) findView(ResourceUtil.getIdRes("pay_result_img"));
        if (payResult.isSuccess()) {
            cResultImage.setImageResource(ResourceUtil.getDrawableId("m4399_rec_order_success"));
            paymentDetail.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_green_36c100")));
            statusInfo.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_green_36c100")));
            statusInfo.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_success")));
        } else {
            if (payResult.isPending()) {
                cResultImage.setImageResource(ResourceUtil.getDrawableId("m4399_rec_order_submit"));
                paymentDetail.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_orange_ff9515")));
                statusInfo.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_orange_ff9515")));
                statusInfo.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_rec_pay_onprocess")));
            } else {
                cResultImage.setImageResource(ResourceUtil.getDrawableId("m4399_rec_order_failure"));
                paymentDetail.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_red_ff2c2c")));
                statusInfo.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_red_ff2c2c")));
                statusInfo.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_pay_failed_tips")));
            }
        }

    }

    /**
     * The tip shows only when the tip view exists and the result carries a non-empty tip;
     * otherwise the whole warm-tip container is hidden.
     */
    private void fillWarmTip() {
        TextView mWarmTips = (TextView) findView(ResourceUtil.getIdRes("warm_tip"));
        String warmTip = payResult.getTips();
        if (mWarmTips != null && !SettingsStore.isEmpty(warmTip)) {
            findView(ResourceUtil.getIdRes("pay_result_warm")).setVisibility(View.VISIBLE);
            mWarmTips.setText(warmTip);
        } else {
            findView(ResourceUtil.getIdRes("pay_result_warm")).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLeavePage() {
        super.onLeavePage();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Judge exists or not firstly, especially when it exists in the history activity after
        // orientation changes.
        if (hasCachedView()) {
            // When a view is already cached, the base class supplies it and none of the setup
            // below runs again.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // The root must be inflated and assigned first, because the nav bar, fill and button steps
        // all find their views through findView.
        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_page_pay_result"), container, false);
        setupNavBar();

        initView();
        bindButtons();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The game hears the outcome here: the held result's success flag, code and message go to
        // the listener, if one is registered. Because onResume can replace payResult, the listener
        // receives the server-confirmed success rather than the original code when the query found
        // one.
        OperateCenter.OnRechargeFinishedListener listener = PayNotifier.listener;
        if (listener != null) {
            listener.onRechargeFinished(payResult.isSuccess(), payResult.getCode(), payResult.getMessage());
        }
    }

    /**
     * Each resume checks again on an unfinished order. For channel ids 39 and 54 with result code
     * 6001, the order number from the extra info is sent to the payment notify endpoint. Only a
     * reply with upstat 1, order_stat "1" and stat "success" counts as paid; any other reply, or a
     * failed request, leaves the page unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Ask the server whether an unfinished order has been paid meanwhile
        if (payResult != null && payChannel.id == 39 || payChannel.id == 54) {
            final int code = payResult.getCode();
            final String mPorder = payResult.getExtraInfo();
            if (code == 6001) {
                new SdkHttpClient().get("https://pay.example/sdk_pay_notify.php?ac=display&porder=" + mPorder,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                Logger.debug("inquiryPayResult, onSuccess: [ statusCode=" + statusCode + ", response=" + response + "]");
                                // payResult is succeed
                                if (response != null && response.optInt("upstat") == 1) {
                                    if (response.optString("order_stat").equals("1") &&
                                            response.optString("stat").equals("success")) {

                                        // The confirmed payment becomes a new 9000 result with the
                                        // same order number and an empty tip. initView then
                                        // redraws the page as a success before the local order
                                        // record is set to status 1.
                                        payResult = new PayResult(payType,
                                                9000, getResultMessage(9000), mPorder, "");
                                        initView();
                                        OrderManager.getInstance().updateOrderStatus(mPorder, 1);
                                        // A coupon attached to the cloned order is submitted for
                                        // unlock with argument 0 once payment is confirmed.
                                        if (PayResultFragment.this.order.getCouponItem() != null) {
                                            CouponApi.submitUnlock(PayResultFragment.this.order, 0);
                                        }
                                    }
                                }
                            }

                        });
            }

        }
    }
}
