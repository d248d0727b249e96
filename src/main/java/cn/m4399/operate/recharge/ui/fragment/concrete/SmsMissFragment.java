/*
 * Base recharge page for SMS-style channels. It shows an optional coupon line and a grid of amount
 * options built from the channel's allowed amounts, and routes submit by channelId. initViews
 * binds the coupon and calls loadNumberGrid, which rebuilds numbers before attaching a new
 * NumberAdapter; tapping an option calls selectMoney and updatePrice. On submit, channels 79 and
 * lastChannel get a confirmation dialog, 80 opens WoCfmFragment, 149 opens SmsRechargeDialog, and
 * all others go straight to TypeFragment.submit. Subclasses override buildNumberList and submit to
 * change the offered amounts and what is written into the order.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayChannelCodes;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.recharge.model.ExchangeRate;
import cn.m4399.operate.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.operate.recharge.ui.fragment.concrete.confirm.WoCfmFragment;
import cn.m4399.operate.recharge.ui.fragment.other.SmsRechargeDialog;

public class SmsMissFragment extends TypeFragment {

    // View array of number, grid.
    protected GridView numberGrid;
    // Numbers array.
    protected String[] numbers;

    // Coupon view
    protected View couponView;
    protected ImageView couponIcon;

    private void setNextStepText() {
        final Button submitBtn = (Button) findView(ResourceUtil
                .getIdRes("goto_pay"));
        // The pay button is relabelled only when the layout contains it.
        if (null != submitBtn) {
            submitBtn.setText(ResourceUtil
                    .getStringValue(ResourceUtil
                            .getStringRes("m4399_rec_next_step")));
        }
    }

    private void showSmsConfirmDialog() {
        // Cancel and send each dismiss the dialog themselves, because dismissOnClick is left
        // false. Send then calls submitAfterSms.
        new CommonAlertDialog
                .Builder(getActivity())
                .setCancelable(true)
                .setCancelButton(ResourceUtil
                        .getStringValue(ResourceUtil
                                .getStringRes("m4399_rec_cancel")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setSureButton(ResourceUtil
                        .getStringValue(ResourceUtil
                                .getStringRes("m4399_rec_sms_send")), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitAfterSms();
                    }
                })
                .setTheme(ResourceUtil
                        .getStyleRes("hpay_custom_confim_dialog"))
                .setLayout(ResourceUtil
                        .getLayoutRes("m4399_ope_worn_alert_dialog"))
                .setButtonClick(ResourceUtil
                        .getIdRes("phone_tv"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the hotline number filled in but does
                        // not place the call. FLAG_ACTIVITY_NEW_TASK is set on the intent.
                        final Intent intent = new Intent("android.intent.action.DIAL",
                                Uri.parse("tel:" + ResourceUtil
                                        .getStringValue(ResourceUtil
                                                .getStringRes("m4399_rec_hotline_4399"))));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }

    private void submitWithoutConfirm() {
        // Calls TypeFragment.submit directly, so the SmsRechargeDialog callback does not re-enter
        // this class's routing and reopen a dialog.
        super.submit();
    }

    private void showCommunicationFee() {
        final TextView priceDes = (TextView) findView(ResourceUtil
                .getIdRes("price_des"));
        if (priceDes != null) {
            priceDes.setVisibility(View.VISIBLE);
            priceDes.setText(ResourceUtil
                    .getStringValue(ResourceUtil
                            .getStringRes("m4399_rec_without_communication_fee")));
        }
    }

    private void submitAfterSms() {
        // The same bypass for the SMS confirmation dialog's send button; any subclass submit
        // override is skipped as well.
        super.submit();
    }

    private void bindCoupon() {
        couponView = findView(ResourceUtil.getIdRes("coupon_view"));
        couponIcon = (ImageView) findView(ResourceUtil.getIdRes("main_coupon_icon"));
        final TextView couponName = (TextView) findView(ResourceUtil.getIdRes("tv_coupon_url"));

        // The coupon icon is always hidden, and the whole coupon row is hidden when the order has
        // no coupon.
        couponIcon.setVisibility(View.GONE);

        if (order.getCouponItem() == null) {
            couponView.setVisibility(View.GONE);
        } else {
            final ExchangeRate price = PayConfig.getInstance().getCurrency();
            final int rmbPrice = order.getCouponItem().quota;
            // Converts the quota with the currency rate. For example, quota 5 at rate 10 gives 50,
            // shown with the currency unit beside the raw quota.
            final int displayPrice = rmbPrice * price.getRate();
            couponName.setText(ResourceUtil.getFormattedStringById(ResourceUtil
                            .getStringRes("m4399_rec_coupon_choose_change"),
                    new Object[]{order.getCouponItem().quota, displayPrice + price.getUnit()}));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        bindCoupon();

        // Runs after bindCoupon. The adapter's default position calls selectMoney and updatePrice
        // when it is drawn.
        loadNumberGrid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (hasCachedView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil
                .getLayoutRes("m4399_rec_page_sup_sms_miss"), container, false);

        initViews();
        // The fee label and the next-step text are applied only on a fresh inflate; a cached view
        // keeps what it had.
        showCommunicationFee();

        setNextStepText();

        return rootView;
    }

    @Override
    protected void submit() {
        // The subject is written before routing, so every branch below sees it in the order. The
        // bundle is passed only to WoCfmFragment.
        order.setSubject(subjectView.getText().toString());

        Bundle bundle = new Bundle();
        bundle.putString("money", moneyView.getText().toString());
        bundle.putString("subject", subjectView.getText().toString());

        // 79 and lastChannel fall to the else branch and its SMS confirmation dialog; every other
        // id is handled here.
        if (channelId != 79 && channelId != PayChannelCodes.lastChannel) {
            if (channelId == 80) {
                final WoCfmFragment wof = new WoCfmFragment();
                wof.setArguments(bundle);
                fragListener.showFragment(wof, channelId);
            } else if (channelId == 149) {
                new SmsRechargeDialog(getActivity(), new SmsRechargeDialog.ConfirmListener() {
                    @Override
                    public void onConfirmed() {
                        SmsMissFragment.this.submitWithoutConfirm();
                    }
                }).show();
            } else {
                super.submit();
            }
        } else {
            showSmsConfirmDialog();
        }
    }

    protected void loadNumberGrid() {
        // numbers is rebuilt before the adapter is created, since NumberAdapter's constructor
        // reads it. Children of the previous grid are removed first.
        buildNumberList();
        if (numberGrid != null) {
            numberGrid.removeAllViewsInLayout();
        }

        numberGrid = (GridView) findView(ResourceUtil.getIdRes("rmd_gridview"));
        numberGrid.setAdapter(new SmsMissFragment.NumberAdapter());
    }

    protected void buildNumberList() {
        // 获取中间需要列出的组合数字选项
        final String[] array = channel.config.allowMoney
                .split(",");
        String result = "";
        // Keeps the allowed amounts that are at least the order amount, in list order, capped at
        // six. Example: allowMoney "10,20,30,50,100,200,300,500" with amount 25 builds
        // ",30,50,100,200,300,500". Splitting that gives seven parts, counting the leading empty
        // one, so the loop stops after 500 and numbers holds the six values from 30 to 500.
        for (String s : array) {
            // Each entry must parse as an int; spaces or other text make parseInt throw
            // NumberFormatException.
            int number = Integer.parseInt(s);
            if (number >= order.getAmountValue()) {
                result += "," + number;
            }
            // The length of line must less than 7.
            if (result.split(",").length > 6) {
                break;
            }
        }
        // replaceFirst drops the leading comma. If no amount qualified, result is empty and
        // numbers becomes a single empty string.
        numbers = result.replaceFirst(",", "").split(",");
    }

    protected class NumberAdapter extends BaseAdapter {
        private int selectedPosition;

        public NumberAdapter() {
            // The starting selection is the index that SettingsStore.indexOfClosest returns for
            // the order amount among numbers.
            selectedPosition = SettingsStore.indexOfClosest(
                    order.getAmount(), numbers);
        }

        @Override
        public int getCount() {
            return numbers.length;
        }

        @Override
        public Object getItem(int position) {
            return numbers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(ResourceUtil
                                .getLayoutRes("m4399_rec_item_rmd"), null);
            }

            final Button rmdButton = (Button) convertView
                    .findViewById(ResourceUtil
                            .getIdRes("rmd_item"));
            rmdButton.setText(numbers[position] + currencyUnit);

            // init the default selected rmd
            if (position == selectedPosition) {
                rmdButton.setSelected(true);
                // Each time the default position is bound, it re-applies selectMoney and
                // updatePrice with that option's amount.
                selectMoney(numbers[position]);
                updatePrice(numbers[position]);
            }

            rmdButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the option that is already selected does nothing.
                            if (selectedPosition == position) {
                                return;
                            }

                            // The old highlight is the grid child at selectedPosition. It is
                            // cleared before the tapped button is selected and selectedPosition
                            // moves.
                            final Button selected = (Button) parent
                                    .getChildAt(selectedPosition)
                                    .findViewById(
                                            ResourceUtil
                                                    .getIdRes("rmd_item"));
                            if (selected != null) {
                                selected.setSelected(false);
                            }

                            rmdButton.setSelected(true);

                            selectMoney(numbers[position]);
                            updatePrice(numbers[position]);

                            selectedPosition = position;
                        }
                    });

            return convertView;
        }
    }
}
