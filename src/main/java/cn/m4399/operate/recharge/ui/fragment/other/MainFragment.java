/*
 * Drives the main recharge screen: it shows the account, the order summary and price, the coupon
 * row and a row of payment-channel tags, then sends a pay click to the right payment flow. On a
 * fresh view, onCreateView runs initViews, which sets up the nav bar and views, can restore the
 * best coupon and the last channel, builds the tags and refreshes. The fields selectedChannel and
 * selectedCoupon are the shared state, and refreshAllViews rebuilds every dependent view from
 * them. A pay click goes through onPayClicked: special channels first, then fragment switches,
 * install and permission checks, and finally a payer from PayerFactory. The full channel list
 * opens in another activity, and its choice is read back from ChannelConfigLoader in
 * onActivityResult.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.ChannelConfigLoader;
import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.PayChannelCodes;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.PayerFactory;
import cn.m4399.operate.FragmentHost;
import cn.m4399.operate.RechargeFlow;
import cn.m4399.operate.RechargeState;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.coupon.Coupon;
import cn.m4399.operate.coupon.CouponSelectDialog;
import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.permission.PermissionHelper;
import cn.m4399.operate.recharge.flowlayout.FlowAdapter;
import cn.m4399.operate.recharge.flowlayout.FlowLayout;
import cn.m4399.operate.recharge.flowlayout.FlowTagLayout;
import cn.m4399.operate.recharge.model.ExchangeRate;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayIco;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.fragment.concrete.CommonAlertDialog;
import cn.m4399.operate.recharge.ui.fragment.concrete.confirm.WoCfmFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;
import cn.m4399.operate.support.network.BitmapLoader;
import cn.m4399.operate.support.network.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {

	public static final String OTHER_CHANNEL_ID = "-2";
	/**
	 * Written into the coupon pay's selectedState when the chosen channel has type 2, so no coupon
	 * is applied to that order.
	 */
	public static final String NO_COUPON_ID = "-3";
	public static final int REQUEST_CODE_PAY_RESULT = 0xc9;
	/**
	 * Passed to startActivityForResult in openChannelPage and matched in onActivityResult to pick
	 * up the chosen channel.
	 */
	public static final int REQUEST_CODE_CHANNEL_LIST = 0xca;

	private TextView couponText; // 可用代金券数量
	// 代金券容器
	private LinearLayout couponContainer;
	// 代金券图片
	private View couponView;
	// 账号
	private TextView accountText;
	// 实际支付的金额
	private TextView sumText;
	// 商品描述
	private TextView productNameText;
	// 商品原始金额，用于划线掉，表示折扣
	private TextView originMoneyText;
	// 代金券图标
	private ImageView couponIcon;
	// 支付按钮
	private Button payButton;

	// 选中的支付代金券
	private Coupon.CouponItem selectedCoupon;
	// 选中的支付渠道
	private PayIco selectedChannel;
	// 选项适配器
	private FlowAdapter<PayIco> channelAdapter;
	// 执行支付器
	protected RechargeFlow payer;
	/**
	 * Set when pay is pressed with no channel chosen; onActivityResult then goes on to payment
	 * once a channel comes back, and clears the flag.
	 */
	private boolean payAfterSelect = false;

	/**
	 * 检测是否安装微信
	 *
	 * @return 是否安装了微信
	 */
	private boolean checkWxInstalled() {
		// On failure a long toast is shown and false is returned, so the caller stops the pay
		// flow. It is called only for sdk id 54.
		if (!ActivityStateHelper.isWechatInstalled()) {
			Toast.makeText(getActivity(), ResourceUtil.getStringRes("m4399_rec_wx_install_tips"), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void refreshPayButtonIfChosen() {
		// Guard needed because updatePayButtonText dereferences selectedChannel without a null
		// check.
		if (selectedChannel == null) {
			return;
		}

		updatePayButtonText();
	}

	private void updateCouponView() {
		// With no coupons at all, the container stays enabled so the dialog can still open, but
		// the text is disabled and shows the no-amount message; couponView visibility is not
		// touched in this branch.
		if (!order.getCouponPay().hasCoupons()) {
			couponIcon.setVisibility(View.VISIBLE);
			couponContainer.setEnabled(true);
			couponText.setEnabled(false);
			couponText.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_coupon_no_amount")));
			return;
		}

		couponView.setVisibility(View.VISIBLE);
		// Type 2 channels take no coupon: the icon is hidden, the row cannot be clicked and
		// selectedState is reset to NO_COUPON_ID.
		if (selectedChannel != null && selectedChannel.getType() == 2) {
			couponIcon.setVisibility(View.GONE);

			couponContainer.setEnabled(false);
			couponText.setEnabled(false);
			couponText.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_coupon_unsupport")));

			// 未选中代金券
			order.getCouponPay().selectedState = MainFragment.NO_COUPON_ID;
		} else {
			couponIcon.setVisibility(View.VISIBLE);

			couponContainer.setEnabled(true);
			couponText.setEnabled(true);

			// Shows the chosen coupon's quota if there is one, otherwise the count of usable
			// coupons.
			if (null != selectedCoupon) {
				couponText.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_rec_coupon_choose"), selectedCoupon.quota));
			} else {
				couponText.setText(
						ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_rec_coupon_number"), order.getCouponPay().getUsableCoupons().size()));
			}
		}
	}

	private void updatePriceViews() {
		if (selectedCoupon != null) {
			// The discount is shown only when no channel is chosen or the channel is neither
			// special nor highlighted. Example: amount 100 with a quota 10 coupon shows 90, plus
			// the struck-through original 100.
			if (selectedChannel == null
					|| (!selectedChannel.isSpecial() && !selectedChannel.highlighted)) {

				sumText.setText(order.getAmountValue() - selectedCoupon.quota + "");
				// 有代金券时，显示原价
				originMoneyText.setVisibility(View.VISIBLE);
				originMoneyText.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_rec_origin_money"), order.getAmountValue()));
				// setFlags replaces all paint flags with strike-through plus anti-alias.
				originMoneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				sumText.setText(order.getAmount());
				originMoneyText.setVisibility(View.GONE);
			}
		} else {
			sumText.setText(order.getAmount());
			originMoneyText.setVisibility(View.GONE);
		}

		TextView priceDes = (TextView) findView(ResourceUtil.getIdRes("price_des"));
		// Highlighted channels add a note about the communication fee under the price.
		if (selectedChannel != null && selectedChannel.highlighted) {
			priceDes.setVisibility(View.VISIBLE);
			priceDes.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_without_communication_fee")));
		} else {
			priceDes.setVisibility(View.GONE);
		}
	}

	private void updateAmountText() {
		ExchangeRate exchangeRate = PayConfig.getInstance().getCurrency();
		String orderSummary;
		// A subject order shows its subject text as is; otherwise the amount is converted by the
		// currency rate and the unit is appended, e.g. amount 10 at rate 10 shows 100 followed by
		// the unit.
		if (isSubjectPay()) {
			orderSummary = order.getSubject();
		} else {
			orderSummary = ((order.getAmountValue()) * exchangeRate.getRate()) + exchangeRate.getUnit();
		}

		// For type 3 channels with a coupon, the coupon value is appended in green markup, which
		// Html.fromHtml renders. This summary text is later copied into the order subject by the
		// pay paths.
		if (selectedChannel != null
				&& selectedChannel.getType() == 3
				&& selectedCoupon != null) {
			String couponSummary = (selectedCoupon.quota * exchangeRate.getRate()) + exchangeRate.getUnit();
			orderSummary += "+<font color='#54ba3d'>" + couponSummary + "</font>";
		}
		productNameText.setText(Html.fromHtml(orderSummary));
	}

	private void showSmsConfirmDialog() {
		// Cancel only dismisses. Send dismisses and then starts the normal payment. The phone_tv
		// view opens the dialer with the hotline number, and FLAG_ACTIVITY_NEW_TASK is set on that
		// intent.
		new CommonAlertDialog.Builder(getActivity())
				.setCancelable(true)
				.setCancelButton(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_cancel")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setSureButton(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_sms_send")), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startPayment();
					}
				}).setTheme(ResourceUtil.getStyleRes("hpay_custom_confim_dialog"))
				.setLayout(ResourceUtil.getLayoutRes("m4399_ope_worn_alert_dialog"))
				.setButtonClick(ResourceUtil.getIdRes("phone_tv"), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent phoneCallIntent = new Intent(
								Intent.ACTION_DIAL, Uri.parse("tel:"
										+ ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_hotline_4399"))));
						phoneCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(phoneCallIntent);
					}
				}).create().show();
	}

	private void startSmsPayment() {
		// Unlike startPayment, the order subject is refreshed from the summary text first. If the
		// factory returns null or checkPayable fails, nothing happens and no message is shown.
		payer = PayerFactory.create(getActivity(), selectedChannel.getSdkId());
		order.setSubject(productNameText.getText().toString());
		if (payer != null && checkPayable()) {
			// Both host callbacks route to replaceFragment, so a payer's add and show requests
			// look the same to the activity.
			payer.pay(order, new FragmentHost() {
				@Override
				public void addFragment(BaseFragment fragment, int channelId) {
					fragListener.replaceFragment(fragment, channelId);
				}

				@Override
				public void showFragment(BaseFragment fragment, int channelId) {
					fragListener.replaceFragment(fragment, channelId);
				}
			});
		}
	}

	private void updatePayButtonText() {
		// Precondition: selectedChannel is non-null. Plain channels read as confirm pay;
		// highlighted or special ones read as next step, since they lead to another page.
		if (!selectedChannel.highlighted && !selectedChannel.isSpecial()) {
			payButton.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_confirm_pay")));
		} else {
			payButton.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_next_step")));
		}
	}

	private void refreshAllViews() {
		// Each step reads selectedChannel and selectedCoupon, so call this after changing either
		// field.
		refreshPayButtonIfChosen();
		updateCouponView();
		updateAmountText();
		updatePriceViews();
	}

	private void bindListeners() {
		couponContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragment.this.showCouponDialog(order.getAmount());
			}
		});

		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no channel yet, the full list opens instead; payAfterSelect makes the
				// payment resume once a channel is picked.
				if (selectedChannel == null) {
					payAfterSelect = true;
					openChannelPage();
				} else {
					payAfterSelect = false;
					// 直接启动支付
					onPayClicked();
				}
			}
		});
	}

	private void openChannelPage() {
		// The result comes back through ChannelConfigLoader's last channel id, not through the
		// returned Intent, which onActivityResult ignores.
		Intent intent = new Intent(getActivity(),
				CommonActivity.class);
		Bundle bundle = new Bundle();

		intent.putExtra("fragment_type", 6);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_CHANNEL_LIST);
	}

	private void openHelpPage() {
		HelpFragment helpFragment = new HelpFragment();
		// The help page replaces frag_content and goes on the back stack, so Back returns here;
		// commitAllowingStateLoss avoids an exception if state was already saved.
		FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(ResourceUtil.getIdRes("frag_content"), helpFragment);
		fragmentTransaction.addToBackStack(HelpFragment.class.getName());
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void onPayClicked() {
		// The task and subject are set before any branch, because the special handlers and payers
		// read them from the order.
		order.setTask(selectedChannel);
		order.setSubject(productNameText.getText().toString());

		if (handleSpecialChannel()) {
			// 特殊付费渠道
			return;
		}

		// A highlighted channel whose allowsMoneyText rejects the amount is handed to the host
		// activity via switchChannel.
		if (selectedChannel.highlighted && !selectedChannel.allowsMoneyText(order.getAmount())) {
			switchFragment(selectedChannel.getSdkId());
			return;
		}
		if (selectedChannel.isSpecial()) {
			switchFragment(selectedChannel.getSdkId());
			return;
		}

		// 微信未安装
		if (selectedChannel.getSdkId() == 54 && !checkWxInstalled()) {
			return;
		}

		// Channels in intChannelsA need the SEND_SMS permission; payment continues from the
		// permission callback, not here.
		if (PayChannelCodes.intChannelsA
				.contains(selectedChannel.getSdkId())) {
			requestSmsPermission();
			return;
		}

		// QQ钱包未安装
		if (selectedChannel.getSdkId() == 39 && !isQqWalletInstalled()) {
			Toast.makeText(getActivity(), ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_qq_wallet_not_support")), Toast.LENGTH_SHORT).show();
			return;
		}

		// Reached only when no earlier check consumed the click.
		startPayment();
	}

	private void startPayment() {
		// payer is assigned inside the condition; a null payer or a failed checkPayable ends the
		// click silently.
		if ((payer = PayerFactory.create(getActivity(), selectedChannel.getSdkId())) != null && checkPayable()) {
			payer.pay(order, new FragmentHost() {
				@Override
				public void addFragment(BaseFragment fragment, int channelId) {
					fragListener.replaceFragment(fragment, channelId);
				}

				@Override
				public void showFragment(BaseFragment fragment, int channelId) {
					fragListener.replaceFragment(fragment, channelId);
				}
			});
		}
	}

	private boolean handleSpecialChannel() {
		// Returns true when this method has taken the click. The bundle is used only by the id 80
		// branch. For ids 80 and 149, an amount rejected by allowsMoneyText returns false, so
		// onPayClicked goes on to its other checks.
		boolean ret = false;
		Bundle bundle = new Bundle();
		bundle.putString("money", order.getAmount());
		bundle.putString("subject", productNameText.getText()
				.toString());

		if (selectedChannel.getSdkId() == 79
				|| selectedChannel.getSdkId() == PayChannelCodes.lastChannel) {
			showSmsConfirmDialog();
			ret = true;
		} else if (selectedChannel.getSdkId() == 80
				&& selectedChannel.allowsMoneyText(order.getAmount())) {
			WoCfmFragment fragment = new WoCfmFragment();
			fragment.setArguments(bundle);

			fragListener.addFragment(fragment, selectedChannel.getSdkId());
			ret = true;
		} else if (selectedChannel.getSdkId() == 149
				&& selectedChannel.allowsMoneyText(order.getAmount())) {
			new SmsRechargeDialog(getActivity(), new SmsRechargeDialog.ConfirmListener() {
				@Override
				public void onConfirmed() {
					startSmsPayment();
				}
			}).show();
			ret = true;
		}

		return ret;
	}

	private void selectDefaultCoupon() {
		// Picks the status 1 coupon with the largest quota; the strict greater-than keeps the
		// earliest on ties. Example: quotas 5 (status 1), 10 (status 0), 8 (status 1) select index
		// 2, quota 8. No match leaves selectedCoupon as it was.
		ArrayList<Coupon.CouponItem> coupons = order.getCouponPay().getUsableCoupons();
		int bestIndex = -1;
		for (int i = 0; i < coupons.size(); i++) {
			Coupon.CouponItem current = coupons.get(i);
			if (current.status == 1
					&& (bestIndex == -1 || current.quota > coupons.get(bestIndex).quota)) {
				bestIndex = i;
			}
		}

		if (bestIndex > -1) {
			selectedCoupon = coupons.get(bestIndex);
			// 使用最优代金券的ID
			order.getCouponPay().selectedState = selectedCoupon.id;
		}
	}

	private void loadChannels() {
		// Tags are built in this order: cached channels with sdk id 77 or 54, in SparseArray key
		// order; then the current selection if it is some other channel; then the synthetic other
		// entry, always last.
		final FlowTagLayout flowTagLayout = (FlowTagLayout) findView(ResourceUtil.getIdRes("m4399_ope_id_fl_channel"));
		SparseArray<PayIco> cachedChannels = ChannelConfigLoader.getChannels();
		List<PayIco> channels = new ArrayList<>();

		for (int i = 0; i < cachedChannels.size(); i++) {
			PayIco channel = cachedChannels.valueAt(i);

			if (channel.getSdkId() == 77 ||
					channel.getSdkId() == 54) {
				channels.add(channel);
			}
		}

		// Shows a channel picked from the full list as a tag so it can be highlighted.
		if (selectedChannel != null
				&& selectedChannel.getSdkId() != 77
				&& selectedChannel.getSdkId() != 54
		) {
			channels.add(selectedChannel);
		}

		// The id -2 entry is not selectable; tapping it opens the full channel page, and the
		// adapter draws a local image for it.
		PayIco other = new PayIco(-2, ResourceUtil
				.getStringValue(ResourceUtil
						.getStringRes("m4399_ope_pay_channel_other")));
		channels.add(other);

		setChannelAdapter(flowTagLayout, channels);
		ensureSelectedChannel(channels);
		bindTagClick(flowTagLayout, channels);
	}

	private void restoreSelectedChannel() {
		// A remembered channel is restored only if it is neither special nor highlighted.
		// Otherwise the last id is set to -10086, the value onActivityResult treats as no choice.
		PayIco historyChannel = ChannelConfigLoader.getChannel(RechargeState.getType());

		if (historyChannel != null
				&& !historyChannel.isSpecial()
				&& !historyChannel.highlighted) {
			selectedChannel = historyChannel;
			order.setTask(historyChannel);
		} else {
			// 首次使用或者无效支付方式
			ChannelConfigLoader.setLastChannelId(-10086);
		}
	}

	private void initNavBar() {
		// setup NavBar
		navBar = (RechargeNavBarView)
				findView(ResourceUtil.getIdRes("nav"));
		navBar.setLeftText(ResourceUtil.getStringValue(ResourceUtil
				.getStringRes("m4399_rec_main_title")));
		navBar.setRightText(ResourceUtil.getStringValue(ResourceUtil
				.getStringRes("m4399_rec_help_title")));
		navBar.setHelpVisible(true);

		// Right opens help; left finishes the whole activity.
		navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {
			@Override
			public void onRightClick() {
				openHelpPage();
			}

			@Override
			public void onLeftClick() {
				// 关闭支付
				getActivity().finish();
			}
		});
	}

	private void findViews() {
		// Requires rootView to be inflated already; these lookups must run before any refresh
		// touches the views.
		couponText = (TextView) rootView.findViewById(ResourceUtil.getIdRes("tv_coupon_url"));
		couponContainer = (LinearLayout) rootView.findViewById(ResourceUtil.getIdRes("ll_coupon_container"));
		couponView = rootView.findViewById(ResourceUtil.getIdRes("coupon_view"));
		accountText = (TextView) findView(ResourceUtil.getIdRes("rec_account"));
		sumText = (TextView) findView(ResourceUtil.getIdRes("sum"));
		productNameText = (TextView) findView(ResourceUtil.getIdRes("product_name"));
		originMoneyText = (TextView) findView(ResourceUtil.getIdRes("origin_money"));
		couponIcon = (ImageView) findView(ResourceUtil
				.getIdRes("main_coupon_icon"));
		payButton = (Button) findView(ResourceUtil.getIdRes("goto_pay"));
	}

	private boolean isQqWalletInstalled() {
		// Only checks whether some installed app resolves this mqqapi ACTION_VIEW intent; nothing
		// is launched.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://forward/url?src_type=web&style=default&=1&version=1&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI="));
		return intent.resolveActivity(getActivity().getPackageManager()) != null;
	}

	private void requestSmsPermission() {
		new PermissionHelper().requestPermission(getActivity(), new ResultCallback<Void>() {
			@Override
			public void onComplete(ApiResult<Void> result) {
				// Only result code 16 continues to startPayment; any other code shows the SMS
				// rationale toast.
				if (result.getCode() == 16) {
					startPayment();
				} else {
					NoticeToast.show(ResourceUtil.getStringRes("m4399_rationale_sms_pay"));
				}
			}
		}, ResourceUtil.getStringRes("m4399_rationale_sms_permission"), "android.permission.SEND_SMS");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode and data are ignored. The choice comes from the loader, where -10086 means
		// nothing was picked. The tags are rebuilt afterwards so the new channel shows up
		// highlighted.
		if (requestCode == REQUEST_CODE_CHANNEL_LIST) {
			int chosenChannelId = ChannelConfigLoader.getLastChannelId();
			if (chosenChannelId != -10086) {
				selectedChannel = ChannelConfigLoader.getChannel(chosenChannelId);

				refreshAllViews();
				if (payAfterSelect) {
					onPayClicked();
					payAfterSelect = false;
				}
				loadChannels();
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement FragChangedListener; otherwise a ClassCastException
		// naming the activity is thrown. switchTime is reset on each attach.
		try {
			fragListener = (FragChangedListener) activity;
			switchTime = 0L;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement FragChangedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// A cached view is returned as is, skipping initViews and bindListeners, so the coupon and
		// channel choices survive.
		if (hasCachedView()) {
			return super
					.onCreateView(inflater, container, savedInstanceState);
		}

		rootView = inflater.inflate(
				ResourceUtil.getLayoutRes("m4399_rec_page_main"),
				container, false);
		initViews();
		bindListeners();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Important: save the chosen pay channel.
		order.setTask(selectedChannel);
		super.onStop();
	}

	private void ensureSelectedChannel(List<PayIco> channels) {
		if (channels.size() < 1) {
			return;
		}

		if (selectedChannel == null) {
			selectedChannel = channels.get(0);
			// Highlight the first one.
			channelAdapter.setSelected(new int[]{0});
		} else {
			// Highlight the selected channel.
			highlightSelectedChannel(channels);
		}
	}

	private void showCouponDialog(String money) {
		CouponSelectDialog couponSelectDialog = new CouponSelectDialog(
				getActivity(), money, Order.getInstance().getCouponPay().selectedState);
		couponSelectDialog.show();
		couponSelectDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 代金券选择结果
						selectedCoupon = order.getCouponPay().getSelectedCoupon();

						refreshAllViews();
					}
				});
	}

	private void switchFragment(int sdkId) {
		fragListener.switchChannel(sdkId);
	}

	@Override
	protected void initOrder() {
		// Binds order to the shared Order instance and initializes ChannelManager with its amount.
		ChannelManager.init((order = Order.getInstance()).getAmount());
	}

	@Override
	protected void initViews() {
		initNavBar();
		findViews();
		accountText.setText(order == null ? "" : order.getUname());

		// 恢复代金券和历史支付渠道
		if (fragListener.shouldRestore()) {
			selectDefaultCoupon();
			restoreSelectedChannel();
		}

		loadChannels();
		refreshAllViews();
	}

	private void setChannelAdapter(FlowTagLayout flowTagLayout, List<PayIco> channels) {
		channelAdapter = new FlowAdapter<PayIco>(channels) {
			@Override
			public View getView(FlowLayout parent, int position, PayIco channel) {
				View view = LayoutInflater.from(parent.getContext()).inflate(
						ResourceUtil.getLayoutRes("m4399_ope_pay_channel_item"),
						parent, false);
				NetworkImageView iconView = (NetworkImageView) view
						.findViewById(ResourceUtil.getIdRes("m4399_ope_id_niv_pay_channel"));
				TextView nameView = (TextView) view
						.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_pay_channel"));
				ImageView imageView = (ImageView) view
						.findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_pay_channel"));
				// The other entry shows its local image; real channels load their icon over the
				// network with a referer header and a placeholder.
				if (channel.getSdkId() == -2) {
					imageView.setVisibility(View.VISIBLE);
					iconView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.GONE);
					// Load network images.
					BitmapLoader.with(3).load(channel.icoUrl).header("referer", "4399")
							.placeholder(ResourceUtil.getDrawableId("m4399_ope_img_default")).into(iconView);
				}
				nameView.setText(channel.name);
				return view;
			}
		};

		flowTagLayout.setAdapter(channelAdapter);
	}

	private void bindTagClick(FlowTagLayout flowTagLayout, final List<PayIco> items) {
		flowTagLayout.setOnTagClickListener(new FlowTagLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				PayIco channel = items.get(position);
				// Tapping the other tag opens the full list without changing the selection. The
				// highlight is reapplied in both cases so the adapter marks the current
				// selectedChannel.
				if (channel.getSdkId() == -2) {
					openChannelPage();
				} else {
					selectedChannel = channel;
					refreshAllViews();
				}

				highlightSelectedChannel(items);
				return true;
			}
		});
	}

	private void highlightSelectedChannel(List<PayIco> channels) {
		// Matches by sdk id and marks only the first match; if nothing matches, the adapter's
		// selection is left unchanged.
		for (int i = 0; i < channels.size(); i++) {
			if (selectedChannel.getSdkId() == channels.get(i).getSdkId()) {
				channelAdapter.setSelected(new int[]{i});
				break;
			}
		}
	}
}
