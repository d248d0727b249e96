/*
 * Gives the recharge pages a shared lifecycle. The host activity is taken as FragChangedListener
 * when it implements that interface, every page uses the singleton Order, and onDestroy calls
 * onLeavePage for cleanup. Subclasses override the empty hooks. The helpers read the pay id
 * argument, find views inside rootView and check whether the order can be paid.
 */
package cn.m4399.operate.recharge.ui.fragment.abs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.operate.PageGuard;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.model.PayResult;
import cn.m4399.operate.recharge.ui.fragment.other.FragChangedListener;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

/**
 * 充值页面基类. onCreate 依次调用 parseArguments, initOrder, initData; 子类在 onCreateView 里
 * 生成 rootView 后自行调用 initView / initViews. 已有 rootView 时 onCreateView 直接返回它.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 页面参数: 所属渠道 id
     */
    public static final String ARG_PAY_ID = "pay_id";

    protected View rootView;
    protected RechargeNavBarView navBar;
    protected Order order;
    protected long switchTime;
    protected FragChangedListener fragListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // fragListener stays null when the host does not implement FragChangedListener.
        if (activity instanceof FragChangedListener) {
            fragListener = (FragChangedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();
        initOrder();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained rootView may still sit in the previous container; it is detached because a
        // View cannot be added to a second parent.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Returns null when no subclass has set rootView, which leaves the fragment without a
        // view.
        return rootView;
    }

    @Override
    public void onDestroy() {
        // onLeavePage runs before super.onDestroy, while the fragment's fields are still set.
        onLeavePage();
        super.onDestroy();
    }

    protected void parseArguments() {
    }

    protected void initOrder() {
        // All pages share the one Order, so an amount set on one page is seen by the others.
        order = Order.getInstance();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void loadData() {
    }

    /**
     * 页面销毁时调用
     */
    protected void onLeavePage() {
    }

    protected View findView(int id) {
        // Returns null instead of throwing when called before rootView exists.
        return rootView == null ? null : rootView.findViewById(id);
    }

    protected boolean isPageExpired() {
        return PageGuard.isPageExpired(getActivity());
    }

    protected boolean hasCachedView() {
        return rootView != null;
    }

    protected int getPayId() {
        // Gives 0 when there are no arguments or the key is absent, as Bundle.getInt does.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_PAY_ID);
    }

    protected String getResultMessage(int code) {
        return PayResult.getMessageForCode(code);
    }

    /**
     * 结束整个充值
     */
    protected void finishRecharge() {
        // getActivity is null once the fragment is detached, and then nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 订单有效且金额大于 0
     */
    protected boolean checkPayable() {
        // A valid order with an amount value of 0 is still not payable.
        return order != null && order.isValid() && order.getAmountValue() > 0;
    }

    /**
     * 游戏给了商品名
     */
    protected boolean isSubjectPay() {
        return order != null && !TextUtils.isEmpty(order.getSubject());
    }
}
