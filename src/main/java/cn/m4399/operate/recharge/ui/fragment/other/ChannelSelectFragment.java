/*
 * Shows the recharge channels as a list and records the user's choice before closing the activity.
 * onCreateView registers as the activity's back listener, sets up the title bar, starts a Youbi
 * balance request and binds the listeners. The list adapter is only installed when that request
 * answers, by refreshChannels, which filters channels for the order's recharge type. A tap on a
 * usable channel stores its id through ChannelConfigLoader and finishes the activity. Going back
 * stores a fixed id instead; when every condition in onBack holds, it first shows a dialog whose
 * two buttons store either that fixed id or the pro channel id.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.ChannelConfigLoader;
import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.HttpTask;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.OrderTaskTracker;
import cn.m4399.operate.PageGuard;
import cn.m4399.operate.RechargeState;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.YoubiBalanceRequest;
import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.recharge.model.PayIco;

import com.loopj.android.http.RequestParams;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.fragment.concrete.CommonAlertDialog;
import cn.m4399.operate.support.network.BitmapLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.List;

/**
 * Use a list view to show channels.
 */
public class ChannelSelectFragment extends BaseFragment implements CommonActivity.BackListener {

    private ListView channelListView;
    /**
     * Filtered list from ChannelManager, shared by the adapter and the click handler, which both
     * index it by list position.
     */
    private List<PayIco> channels;
    /**
     * The order task's sdk id, used as the filter in refreshChannels.
     */
    private int rechargeType;
    /**
     * Set when the order carries a coupon item; adds coupon labels for channel types 2 and 3.
     */
    private boolean hasCoupon;
    /**
     * Balance text shown on the Youbi row; "-1" marks a failed fetch, and the initial "0" is
     * replaced once the first request answers.
     */
    private String youbiBalance = "0";

    /**
     * navigation bar elements
     */
    protected LinearLayout navLeftLayout;

    private void onNavLeftClicked() {
        onBack();
    }

    private void bindListeners() {
        navLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavLeftClicked();
            }
        });

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {

                // Position maps straight into channels because the adapter is built from the same
                // list.
                PayIco channel = channels.get(pos);

                // Channels that can't be recharged ignore clicks
                if (channel.getType() == -1 || channel.getType() == -2 || !channel.allChannelsReady()) {
                    return;
                }

                // Tapping the channel with sdk id 0 while the balance fetch has failed retries the
                // fetch instead of choosing the channel.
                if (channel.getSdkId() == 0 && youbiBalance.equals("-1")) {
                    loadYoubiBalance();
                    return;
                }

                // The choice is passed on only through the stored last channel id; the activity
                // finishes right after.
                ChannelConfigLoader.setLastChannelId(channel.getSdkId());

                getActivity().finish();
            }
        });
    }

    /**
     * Filtering runs before the list is read, and a fresh adapter replaces the old one so rows
     * pick up the latest youbiBalance.
     */
    private void refreshChannels() {
        ChannelManager.filterChannels(rechargeType);
        channels = ChannelManager.getChannels();
        channelListView.setAdapter(new ChannelAdapter(channels));
    }

    /**
     * Get remaining Youbi number by HTTP API.
     */
    private void loadYoubiBalance() {
        // Uid, token and game union come from the logged-in state in OperateContext.
        RequestParams params = new RequestParams();
        params.put("uid", OperateContext.getInstance().getLoginResult().uid);
        params.put("token", OperateContext.getInstance().getLoginResult().token);
        params.put("game_union", OperateContext.getInstance().getUserDetail().gameUnion);

        HttpTask<String> task = new HttpTask<String>(getActivity(),
                new YoubiBalanceRequest(
                        params), new HttpTask.Callback<String>() {
            @Override
            public void onResult(boolean ok, int responseCode, String msg, String data) {
                if (ok) {

                    // Example: data "120.00" becomes "120"; any other decimal part, such as
                    // "120.50", is kept as sent.
                    youbiBalance = data.replace(".00", "");
                } else {
                    youbiBalance = "-1";
                }

                // Runs on both success and failure, so the list appears even when the balance
                // cannot be read.
                refreshChannels();
            }
        });
        task.start(ResourceUtil
                .getStringValue(ResourceUtil.getStringRes("m4399_rec_fetching_youbi_balance")));
    }

    private void initTitleBar() {
        View couponUpdate = findView(ResourceUtil.getIdRes("coupon_update"));
        // The coupon update control from the title layout is hidden on this page.
        couponUpdate.setVisibility(View.GONE);

        TextView title = (TextView) findView(ResourceUtil.getIdRes("title"));
        title.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_choose_channel_title")));
    }

    private void showProDialog() {
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
        // Cancelable dialog with two lines of text; each button stores a last channel id,
        // dismisses the dialog and finishes the activity.
        builder.setCancelable(true)
                .setLineSpacing((float) ResourceUtil.dpToPx(8.0F))
                .setTitle(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_pro_dialog_msg_rowa"))
                        + "\n"
                        + ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_pro_dialog_msg_rowb")))
                .setCancelButton(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_ins_close")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the same value the plain back path in onBack stores.
                                ChannelConfigLoader.setLastChannelId(-10086);
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        }
                ).setSureButton(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_pro_dialog_pay")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Paying stores the pro channel id from ChannelManager as the chosen
                        // channel.
                        ChannelConfigLoader.setLastChannelId(ChannelManager.getProChannelId());
                        dialog.dismiss();
                        getActivity().finish();
                    }
                });

        builder.create().show();

        RechargeState.init(getActivity());
    }

    @Override
    protected void initData() {
        order = Order.getInstance();

        rechargeType = order.getTask().getSdkId();
        hasCoupon = order.getCouponItem() != null;
    }

    @Override
    protected void initView() {
    }

    protected void onSubmit() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // An expired page returns the base view without registering the back listener or loading
        // anything.
        if (PageGuard.isPageExpired(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_channel_select_fragment"),
                container, false);
        ((CommonActivity) getActivity()).setBackListener(this);

        RechargeSettings.getInstance().isSupportExcess();

        navLeftLayout = (LinearLayout) rootView.findViewById(ResourceUtil.getIdRes("navigation_left"));
        channelListView = (ListView) findView(ResourceUtil.getIdRes("channel_lv"));

        RechargeState.init(getActivity());


        initTitleBar();

        // The list stays empty until this request answers, since its callback installs the
        // adapter.
        loadYoubiBalance();

        bindListeners();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack() {
        // The pro dialog appears only when all five checks hold: the stored last channel id equals
        // the fixed value, the user is logged in, pro info exists, the pro channel is known with a
        // non-negative type, and the order task status is not -1.
        boolean clickedPayOnPro = ChannelConfigLoader.getLastChannelId() == -10086;
        boolean loggedIn = OperateContext.getInstance().isLoggedIn();
        boolean proInfoExist = ChannelManager.hasProInfo();
        PayIco proChannel = ChannelConfigLoader.getChannel(ChannelManager.getProChannelId());
        boolean proPayReady = proChannel != null
                && proChannel.getType() >= 0;
        boolean orderTaskQualified = OrderTaskTracker.getInstance().getStatus() != -1;

        boolean needPro = clickedPayOnPro
                && loggedIn
                && proInfoExist
                && proPayReady
                && orderTaskQualified;

        if (needPro) {
            showProDialog();
        } else {
            // Otherwise the fixed id is stored and the activity closes directly.
            ChannelConfigLoader.setLastChannelId(-10086);
            getActivity().finish();
        }
    }

    /**
     * Adapter for this fragment.
     */
    class ChannelAdapter extends BaseAdapter {
        /**
         * Keeps a reference to the list passed in, so it shows that list's contents at render
         * time.
         */
        private List<PayIco> items;

        public ChannelAdapter(List<PayIco> itmes) {
            this.items = itmes;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            PayIco item = items.get(position);

            // Rows are recycled, so every property set below is set again on each call rather than
            // only on first inflation.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        ResourceUtil.getLayoutRes("m4399_rec_channel_item"), null);
            }

            NetworkImageView itemImage = (NetworkImageView) convertView
                    .findViewById(ResourceUtil.getIdRes("item_image"));
            // The icon request adds a referer header and uses the default image both while loading
            // and on error.
            BitmapLoader.getInstance().load(item.icoUrl)
                    .header("referer", "4399")
                    .placeholder(ResourceUtil.getDrawableId("m4399_ope_img_default"))
                    .error(ResourceUtil.getDrawableId("m4399_ope_img_default"))
                    .into(itemImage);

            TextView remainMoney = (TextView) convertView.findViewById(ResourceUtil.getIdRes("item_remaind_money"));

            TextView itemText = (TextView) convertView
                    .findViewById(ResourceUtil.getIdRes("item_text"));
            itemText.setText(item.name);

            TextView itemLabel = (TextView) convertView
                    .findViewById(ResourceUtil.getIdRes("item_label"));

            View arrow = convertView
                    .findViewById(ResourceUtil.getIdRes("item_arrow"));

            // Made visible first because a recycled row may have had its label hidden by the last
            // branch below.
            itemLabel.setVisibility(View.VISIBLE);
            // The Youbi row is found by its name containing the localized Youbi string; only that
            // row shows the balance line.
            if (item.name.contains(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_channel_youbi")))) {
                remainMoney.setVisibility(View.VISIBLE);
                // A failed fetch shows a refresh hint; otherwise the balance and unit are wrapped
                // in a coloured font tag between the prefix and suffix strings, e.g. "120" plus
                // the unit.
                if (youbiBalance.equals("-1")) {
                    remainMoney.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_inquiry_refresh")));
                } else {
                    remainMoney.setText(Html.fromHtml(
                            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_remaind_money_pre"))
                                    + "<font color='#FD9615'>"
                                    + youbiBalance
                                    + ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_unit_youbi"))
                                    + "</font>"
                                    + ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_remaind_money_after"))
                    ));
                }
            } else {
                remainMoney.setVisibility(View.GONE);
            }

            // Row states in priority order: a row whose channels are not all ready shows the
            // maintenance label, and type -1 shows the unsupported label, both dimmed to half
            // opacity; the rest are drawn at full opacity.
            if (!item.allChannelsReady()) {
                arrow.setAlpha(0.5f);
                itemImage.setAlpha(0.5f);
                itemText.setAlpha(0.5f);
                itemText.setTextColor(ResourceUtil.getColorById(
                        ResourceUtil.getColorRes("m4399_rec_color_gray_bbbbbb")));
                itemLabel.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_in_maintained")));
                itemLabel.setBackgroundResource(ResourceUtil.getDrawableId("m4399_rec_channel_label_gray_bg"));

            } else if (item.getType() == -1) {
                arrow.setAlpha(0.5f);
                itemImage.setAlpha(0.5f);
                itemText.setAlpha(0.5f);
                itemText.setTextColor(ResourceUtil.getColorById(ResourceUtil.getColorRes("m4399_rec_color_gray_bbbbbb")));
                itemLabel.setText(ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_rec_unsupport_money_recharge")));
                itemLabel.setBackgroundResource(ResourceUtil.getDrawableId("m4399_rec_channel_label_gray_bg"));

            } else {
                // Opacity and colour are restored explicitly for rows recycled from a dimmed
                // state.
                arrow.setAlpha(1.0f);
                itemImage.setAlpha(1.0f);
                itemText.setAlpha(1.0f);
                itemText.setTextColor(ResourceUtil.getColorById(
                        ResourceUtil.getColorRes("m4399_rec_color_black_333333")));
                // With a coupon, types 2 and 3 get their own coupon labels; otherwise the label
                // shows the channel's introduction, or is hidden when that is empty.
                if (hasCoupon && item.getType() == 2) {
                    itemLabel.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_unsupport_coupon")));
                    itemLabel.setBackgroundResource(
                            ResourceUtil.getDrawableId("m4399_rec_channel_label_green_bg"));

                } else if (hasCoupon && item.getType() == 3) {
                    itemLabel.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_transform_coupon")));
                    itemLabel.setBackgroundResource(
                            ResourceUtil.getDrawableId("m4399_rec_channel_label_green_bg"));
                } else {

                    if (!TextUtils.isEmpty(item.getIntroduction())) {
                        itemLabel.setText(item.getIntroduction());
                        itemLabel.setBackgroundResource(
                                ResourceUtil.getDrawableId("m4399_rec_channel_label_bg"));
                    } else {
                        itemLabel.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }

    }
}
