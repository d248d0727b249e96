/*
 * Shows a help page with a navigation bar, a six-entry help list and two contact views.
 * onCreateView inflates the layout, and initView sets up the nav bar, finds the contact views and
 * attaches the list adapter. bindClickListeners then wires the contact views, so it must run after
 * initView. The phone view opens the dialer on the hotline, and the QQ view copies its own text to
 * the clipboard. The nav bar's right button swaps in the order history page on the back stack.
 */
package cn.m4399.operate.recharge.ui.fragment.other;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.TextUtil;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.operate.recharge.ui.widget.RechargeNavBarView;

/**
 * To show the help of the recharge.
 */
public class HelpFragment extends BaseFragment {

    private TextView clientPhone;
    private TextView customerQq;

    private void bindClickListeners() {
        clientPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dial string is the hotline resource with ",3" appended; a comma in a tel
                // number is commonly read by dialers as a pause before the digit that follows.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ResourceUtil.
                                getStringValue(ResourceUtil.getStringRes("m4399_rec_hotline_4399")) + ",3"));
                // Starts the dialer as a new task; ACTION_DIAL only fills in the number and does
                // not place the call.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        customerQq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever text the view currently shows, then confirms with a notice.
                TextUtil.copyToClipboard(customerQq.getText().toString());
                NoticeToast.show(ResourceUtil.getStringValue(
                        ResourceUtil.getStringRes("m4399_ope_copy_qq_success")));
            }
        });
    }

    private void initNavBar() {
        navBar = (RechargeNavBarView) rootView.findViewById(
                ResourceUtil.getIdRes("nav"));
        navBar.setLeftText(ResourceUtil.getStringValue(
                ResourceUtil.getStringRes("m4399_rec_help_title")));
        navBar.setRightText(ResourceUtil.getStringValue(
                ResourceUtil.getStringRes("m4399_rec_my_order")));
        // The nav bar's help button is hidden on this page.
        navBar.setHelpVisible(false);

        navBar.setOnClickListener(new RechargeNavBarView.NavBarListener() {

            @Override
            public void onRightClick() {

                // Replaces the content container with the history page and adds it to the back
                // stack under its class name, so back returns here; commitAllowingStateLoss lets
                // the commit run even after state has been saved, though that change may then be
                // lost on restore.
                HistoryRecordFragment fragment = new HistoryRecordFragment();

                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                ft.replace(ResourceUtil.getIdRes("frag_content"), fragment);
                ft.addToBackStack(HistoryRecordFragment.class.getName());
                ft.commitAllowingStateLoss();
            }

            @Override
            public void onLeftClick() {
                // Left click defers to the activity's back handling.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        initNavBar();

        // Both views must be found here, before bindClickListeners runs in onCreateView.
        clientPhone = (TextView) rootView.findViewById(ResourceUtil.getIdRes("client_phone"));
        customerQq = (TextView) rootView.findViewById(ResourceUtil.getIdRes("rec_customer_qq"));

        ListView lv = (ListView) rootView.findViewById(ResourceUtil.getIdRes("lv"));
        HelpItemAdapter adapter = new HelpItemAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // An expired page returns the base view without inflating or wiring anything.
        if (isPageExpired()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil.getLayoutRes("m4399_rec_help_layout"),
                container, false);

        initView();

        bindClickListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fixed six-row adapter; getCount must match the six cases in getView, since any other
     * position would leave the texts unset.
     */
    class HelpItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            View item_view = LayoutInflater.from(getActivity()).inflate(
                    ResourceUtil.getLayoutRes("m4399_rec_help_item"), null);
            TextView textView_tit = (TextView) item_view.findViewById(ResourceUtil.getIdRes("title"));
            TextView textView_content = (TextView) item_view.findViewById(ResourceUtil.getIdRes("content"));

            // Each position picks a title and content string pair from resources.
            switch (position) {
                case 0:
                    textView_tit.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_one_card_pass")));
                    textView_content.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_one_card_pass_content")));
                    break;
                case 1:
                    textView_tit.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_yidong_recharge")));
                    textView_content.setText(ResourceUtil.getStringValue
                            (ResourceUtil.getStringRes("m4399_rec_yidong_recharge_content")));
                    break;
                case 2:
                    textView_tit.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_liantong_recharge")));
                    textView_content.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_liantong_recharge_content")));
                    break;
                case 3:
                    textView_tit.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_dianxin_recharge")));
                    textView_content.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_dianxin_recharge_content")));
                    break;
                case 4:
                    textView_tit.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_junka_recharge")));
                    textView_content.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_junka_recharge_content")));
                    break;
                case 5:
                    textView_tit.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_youbi_recahrge")));
                    textView_content.setText(ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_rec_youbi_recahrge_content")));
                    break;
            }

            return item_view;
        }
    }
}
