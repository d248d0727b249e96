/*
 * Shows the user's order history from the shared OrderHistory presenter. initData obtains the
 * presenter, onCreateView sets up the nav bar, and initView starts loading with this fragment as
 * the RecordListener. While loading, onProgress moves a progress bar. onRefreshed hides the bar
 * and either fills the list with one row per record or shows the empty state.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.RecordListener;
import cn.m4399.operate.OrderHistory;
import cn.m4399.operate.support.component.progress.SmoothProgressBar;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.widget.OrderRecordRow;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

/**
 * To show the order history.
 */
public class HistoryRecordFragment extends BaseFragment implements RecordListener {

    private OrderHistory presenter;

    /**
     * Filled from presenter.getRecords in onRefreshed; the adapter reads this field on every call.
     */
    private cn.m4399.operate.recharge.model.PayRequest[] orders;

    private SmoothProgressBar progressBar;

    private void initNavBar() {
        navBar = (RechargeNavBarView) rootView.findViewById(ResourceUtil.getIdRes("nav"));
        navBar.setLeftText(ResourceUtil.getStringValue(
                ResourceUtil.getStringRes("m4399_rec_my_order")));
        navBar.setHelpVisible(false);
        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {

            @Override
            public void onLeftClick() {
                getActivity().onBackPressed();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    @Override
    public void onProgress() {
        // Sets a random value from 0 to 99, since no real progress figure is passed in.
        progressBar.setProgress((int) (Math.random() * 100));
    }

    @Override
    protected void initData() {
        presenter = OrderHistory.getInstance();
    }

    @Override
    protected void initView() {
        progressBar = (SmoothProgressBar) rootView.findViewById(ResourceUtil.getIdRes("smooth_progressbar"));
        // Needs presenter from initData and progressBar from the line above before loading starts.
        presenter.load(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (isPageExpired()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_page_history_record"), container,
                false);

        initNavBar();

        initView();

        return rootView;
    }

    @Override
    public void onRefreshed(int count) {
        // The bar is set full and then hidden before the results are shown.
        progressBar.setProgress(100);
        progressBar.setVisibility(View.GONE);
        orders = presenter.getRecords();
        // A null or empty record array shows the no-record text and hides the list container.
        if (orders != null && orders.length > 0) {
            Logger.debug("After refresh, %d record found.", orders.length);
            ListView orderList = (ListView) findView(ResourceUtil.getIdRes("lv_order_list"));
            if (orderList != null) {
                // Old child views are cleared before a new adapter is set over the fresh array.
                orderList.removeAllViewsInLayout();
                ((ListView) findView(ResourceUtil.getIdRes("lv_order_list"))).setAdapter(new OrderRecordAdapter());
            }
        } else {
            ((TextView) findView(ResourceUtil.getIdRes("tv_no_record"))).setVisibility(View.VISIBLE);
            ((LinearLayout) findView(ResourceUtil.getIdRes("ll_record_container"))).setVisibility(View.GONE);
        }

    }

    @Override
    public void onRecordAdded(cn.m4399.operate.recharge.model.PayRequest toBeRecord) {

    }

    private class OrderRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orders.length;
        }

        @Override
        public Object getItem(int i) {
            return orders[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Builds a new row view for each position without reusing the passed view.
            return new OrderRecordRow(getActivity(), orders[i], i);
        }
    }

}
