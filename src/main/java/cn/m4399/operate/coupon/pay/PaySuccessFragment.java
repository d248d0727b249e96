/*
 * Shows the result page after a payment and lets the user claim a coupon tied to it. The mark read
 * from the arguments is sent through CouponPayApi.fetchPayInfo. On success the reply's tip, quota,
 * condition and period fill text views; the coupon frame appears only when quota is non-empty, and
 * the claim button only when couponState is 1. Pressing the button disables it and calls
 * claimCoupon. On success the button stays disabled with a new label; on failure it is enabled
 * again. The nav bar leaves through finishRecharge or opens a help page.
 */
package cn.m4399.operate.coupon.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.fragment.other.HelpFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

public class PaySuccessFragment extends BaseFragment {

    /**
     * Bundle key under which the caller passes the mark; parseArguments reads it with "" as the
     * default.
     */
    public static String ARG_MARK = "pay_success_mark";

    private String mark;

    private void initNavBar() {
        navBar = (RechargeNavBarView) findView(ResourceUtil.getIdRes("m4399_ope_id_nav"));

        navBar.setLeftText(
                ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_ope_usercenter_back_to_game")
                ));

        navBar.setRightText(
                ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_rec_help_title")
                ));
        navBar.setHelpVisible(true);
        // Right click opens help over the current content; left click leaves the whole recharge
        // flow.
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {

            // Help
            @Override
            public void onRightClick() {
                HelpFragment helpFragment = new HelpFragment();

                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // add rather than replace keeps this fragment underneath, and the back stack entry
                // lets Back pop the help page and return here.
                ft.add(ResourceUtil.getIdRes("frag_content"), helpFragment);
                ft.addToBackStack(HelpFragment.class.getName());
                ft.commitAllowingStateLoss();
            }

            // Back
            @Override
            public void onLeftClick() {
                finishRecharge();
            }
        });
    }

    @Override
    protected void parseArguments() {
        // A missing mark becomes the empty string, which is still sent to the server as it is.
        this.mark = getArguments().getString(ARG_MARK, "");
    }

    @Override
    protected void loadData() {
        initNavBar();

        CouponPayApi.fetchPayInfo(getActivity(), mark, new ResultCallback<PayInfo>() {
            @Override
            public void onComplete(ApiResult<PayInfo> result) {
                // On failure nothing is filled in, so every view keeps the visibility set in the
                // layout.
                if (result.isSuccess()) {
                    final PayInfo info = result.getData();

                    showText(ResourceUtil.getIdRes("m4399_ope_id_tv_tip"), info.tip);
                    showText(ResourceUtil.getIdRes("m4399_ope_id_tv_quota"), info.quota);
                    showText(
                            ResourceUtil.getIdRes("m4399_ope_id_tv_condition"),
                            ResourceUtil.getFormattedStringById(
                                    ResourceUtil.getStringRes("m4399_ope_message_pay_success_condition"),
                                    info.conditionValue
                            )
                    );
                    showText(
                            ResourceUtil.getIdRes("m4399_ope_id_tv_period"),
                            ResourceUtil.getFormattedStringById(
                                    ResourceUtil.getStringRes("m4399_ope_message_pay_success_period"),
                                    info.period
                            )
                    );
                    // Example: quota "" hides the coupon frame, while quota "10" shows it next to
                    // the quota text set above.
                    findView(ResourceUtil.getIdRes("m4399_ope_id_fl_coupon")).setVisibility(
                            TextUtils.isEmpty(info.quota) ? View.GONE : View.VISIBLE
                    );

                    final Button button = (Button) findView(ResourceUtil.getIdRes("m4399_ope_id_btn_get_coupon"));
                    // Any couponState other than 1 hides the claim button, so no claim can start.
                    button.setVisibility(info.couponState == 1 ? View.VISIBLE : View.GONE);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling before the request stops repeated taps from sending
                            // several claims while one is in flight.
                            button.setEnabled(false);
                            CouponPayApi.claimCoupon(
                                    getActivity(),
                                    info.couponId,
                                    new ResultCallback<RedDotResponse>() {

                                        @Override
                                        public void onComplete(ApiResult<RedDotResponse> result) {
                                            if (result.isSuccess()) {
                                                NoticeToast.show(
                                                        ResourceUtil.getStringRes("m4399_ope_message_pay_success_get_coupon_success")
                                                );
                                                // After a successful claim the button stays disabled
                                                // and only its text changes to show that the coupon
                                                // was taken.
                                                button.setText(ResourceUtil.getStringValue(
                                                        ResourceUtil.getStringRes("m4399_ope_action_pay_success_get_coupon_success")));

                                            } else {
                                                NoticeToast.show(result.getMessage());
                                                // The button is enabled again only on failure, so
                                                // the user can retry after reading the server's
                                                // message.
                                                button.setEnabled(true);
                                            }
                                        }
                                    }
                            );
                        }
                    });
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation comes before loadData because loadData looks up the nav bar and the text views
        // through findView.
        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_ope_fragment_pay_success"), container, false);
        loadData();
        return rootView;
    }

    private void showText(int tv, String text) {
        // Empty or null text leaves the view untouched, so a field missing from the reply keeps
        // its layout visibility instead of showing blank.
        if (!TextUtils.isEmpty(text)) {
            TextView textView = (TextView) findView(tv);
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
