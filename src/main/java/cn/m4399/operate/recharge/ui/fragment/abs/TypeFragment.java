/*
 * Base for one channel's recharge page. onCreate takes the channel id from the arguments, loads
 * that channel's config and the currency unit, and gets the payer for it. initViews fills the
 * amount, subject, converted price, title and pay button from the shared order. The button calls
 * onConfirm, which by default submits the order to the payer with the host as listener. Subclasses
 * change this path by overriding getChannelId, onConfirm, checkInput or the view hooks.
 */
package cn.m4399.operate.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayerFactory;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.recharge.model.ExchangeRate;
import cn.m4399.operate.recharge.model.PayType;
import cn.m4399.operate.recharge.model.PayType2;
import cn.m4399.operate.recharge.ui.widget.TimedEnabledButton;

/**
 * 单个渠道的充值页面 (短信, 充值卡等): 金额, 商品名, 支付按钮; 提交后交给该渠道的支付流程
 */
public abstract class TypeFragment extends BaseFragment {

    protected int channelId;
    protected PayType2 channel;
    protected PayType channelConfig;
    protected int payMode;
    protected RechargeFlow payProvider;
    protected TextView moneyView;
    protected TextView subjectView;
    protected TimedEnabledButton submitButton;
    protected String currencyUnit = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs parseArguments and initData first, so channelId, channel and
        // payProvider are not yet set inside those hooks.
        super.onCreate(savedInstanceState);
        channelId = getChannelId();
        refreshChannel();
        // payProvider may be null; submit checks for that before paying.
        payProvider = PayerFactory.create(getActivity(), channelId);
    }

    protected int getChannelId() {
        return getPayId();
    }

    /**
     * 按 channelId 重新取渠道配置与货币单位
     */
    protected void refreshChannel() {
        channel = ChannelManager.getChannel(channelId);
        // The unit comes from the global PayConfig currency, not from the channel.
        currencyUnit = PayConfig.getInstance().getCurrency().getUnit();
    }

    @Override
    protected void initViews() {
        moneyView = (TextView) findView(ResourceUtil.getIdRes("sum"));
        subjectView = (TextView) findView(ResourceUtil.getIdRes("product_name"));
        // Pages without a product_name view skip the subject.
        if (subjectView != null) {
            subjectView.setText(order.getSubject());
        }
        selectMoney(order.getAmount());
        updatePrice(order.getAmount());
        initTitle();
        initPayButton();
    }

    protected void initTitle() {
        if (channel != null && getActivity() != null) {
            // The title is the channel's configured name; it is skipped when the channel is
            // unknown or the fragment is detached.
            getActivity().setTitle(channel.config.name);
        }
    }

    protected void initPayButton() {
        submitButton = (TimedEnabledButton) findView(ResourceUtil.getIdRes("goto_pay"));
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm();
                }
            });
        }
    }

    protected void onConfirm() {
        submit();
    }

    protected void selectMoney(String money) {
        if (moneyView != null) {
            moneyView.setText(money);
        }
    }

    /**
     * 显示折合的游戏货币
     */
    protected void updatePrice(String money) {
        TextView price = (TextView) findView(ResourceUtil.getIdRes("price_des"));
        if (price != null && !TextUtils.isEmpty(money)) {
            ExchangeRate rate = PayConfig.getInstance().getCurrency();
            // int plus String concatenates, so amount "10" at rate 100 with unit "coins" shows
            // "1000coins". The amount must be a decimal integer string for parseInt.
            price.setText(Integer.parseInt(money) * rate.getRate() + rate.getUnit());
        }
    }

    protected TextView getRoleInfoView() {
        return null;
    }

    protected boolean checkInput() {
        // Only checks that the amount field is not empty; subclasses can add checks for their
        // channel.
        return moneyView != null && !TextUtils.isEmpty(moneyView.getText());
    }

    /**
     * 以页面的金额和商品名下单支付
     */
    protected void submit() {
        // The order is updated from the page before checkInput runs, so even a submit that
        // checkInput rejects leaves the page's amount and subject on the shared order.
        order.setAmount(moneyView.getText().toString());
        if (subjectView != null) {
            order.setSubject(subjectView.getText().toString());
        }
        if (payProvider != null && checkInput()) {
            // fragListener is null when the host does not implement FragChangedListener, and it is
            // passed on as it is.
            payProvider.pay(order, fragListener);
        }
    }
}
