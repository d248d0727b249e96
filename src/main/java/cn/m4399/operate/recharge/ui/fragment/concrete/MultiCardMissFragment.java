/*
 * Shows a grid of the payment card channels that accept the current order amount, lets the user
 * pick one, and pays through the chosen channel after a confirmation dialog. onCreate builds the
 * card list and takes its first entry as channelId, so both exist before onCreateView builds the
 * grid adapter from them. Picking a cell updates the shared channelId, tells fragListener and
 * refreshes the inherited channel views. submit asks for confirmation, then hands the filled order
 * to the pay provider, and every fragment the provider produces is routed to fragListener.
 */
package cn.m4399.operate.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ChannelManager;
import cn.m4399.operate.FragmentHost;
import cn.m4399.operate.PayChannelCodes;
import cn.m4399.operate.PayerFactory;
import cn.m4399.operate.RechargeSettings;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.recharge.model.CardType;
import cn.m4399.operate.recharge.model.PayType2;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.recharge.ui.fragment.abs.BaseFragment;

import java.util.ArrayList;

public class MultiCardMissFragment extends SingleCardMissFragment {

    // grid of card.
    private GridView cardGridView;
    // cards.
    private ArrayList<CardType> cardList;

    /**
     * Rebuilds cardList from PayChannelCodes.channelArray in array order. A channel is kept only
     * when ChannelManager returns it and it accepts the order amount: isListed is the test when
     * excess payment is off, and isWithinMax is the test when RechargeSettings supports excess.
     */
    private void loadCards() {
        boolean supportExcess = RechargeSettings.getInstance().isSupportExcess();
        String option = Order.getInstance().getAmount();
        cardList = new ArrayList<>();

        // i always equals cardList.size(), so each add(i, ...) appends and the cards keep the
        // channel array order.
        int i = 0;
        for (int c = 0; c < PayChannelCodes.channelArray.length; c++) {
            final int channelCode = PayChannelCodes.channelArray[c];
            final PayType2 channel = ChannelManager.getChannel(channelCode);

            if (!supportExcess) {
                // 判断渠道显示有效就添加到显示List里面
                if (channel != null && channel.isListed(option)) {
                    cardList.add(i, new CardType(
                            channelCode, channel.config.name));
                    i++;
                }
            }

            if (supportExcess) {
                if (null != channel && channel.isWithinMax(option)) {
                    cardList.add(i, new CardType(
                            channelCode, channel.config.name));
                    i++;
                }
            }
        }

        // default channel, when a card is listed for the amount.
        if (!cardList.isEmpty()) channelId = cardList.get(0).channelId;
    }

    /**
     * offset is a grid position into cardList. channelId is set first, so the listener call,
     * refreshChannel and loadNumberGrid all run after the field already holds the picked card.
     */
    private void selectCard(int offset) {
        channelId = cardList.get(offset).channelId;
        fragListener.onChannelChanged(channelId);

        super.refreshChannel();

        loadNumberGrid();
    }

    /**
     * This can run more than once. The old grid's children are dropped before a fresh adapter is
     * set, and the new adapter reads its marked position again from channelId.
     */
    protected void initCardGrid() {
        if (null != cardGridView) {
            cardGridView.removeAllViewsInLayout();
        }

        cardGridView = (GridView) findView(ResourceUtil
                .getIdRes("card_type_gridview"));
        cardGridView.setAdapter(new MultiCardMissFragment.CardAdapter());
    }

    protected void submitOrder() {
        // The input texts are copied into the order before validation, so the order keeps them
        // even when checkInput fails or there is no pay provider.
        order.setExtra(serialInput.getText().toString());
        order.setChannel(passwordInput.getText().toString());
        order.setAmount(moneyView.getText().toString());
        order.setSubject(subjectView.getText().toString());

        // Nothing is paid when onCreate produced no pay provider or when the inputs fail
        // checkInput.
        if (null == payProvider || !checkInput()) {
            return;
        }
        // Both host callbacks go to fragListener.showFragment, so a fragment the provider adds is
        // shown the same way as one it shows.
        payProvider.pay(order, new FragmentHost() {

            @Override
            public void addFragment(BaseFragment fragment, int code) {
                fragListener.showFragment(fragment, code);
            }

            @Override
            public void showFragment(BaseFragment fragment, int code) {
                fragListener.showFragment(fragment, code);
            }
        });
    }

    @Override
    protected void initViews() {
        // The inherited views are set up first, and the card grid is built after them.
        super.initViews();

        initCardGrid();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // loadCards must run before the channel and provider lookups, because it sets channelId to
        // the first listed card. When no card qualifies, channelId keeps its inherited value.
        loadCards();

        channel = ChannelManager.getChannel(channelId);
        payProvider = PayerFactory.create(getActivity(), channelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A cached view is reused through the parent, which skips inflation, input binding and the
        // grid rebuild.
        if (hasCachedView()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        rootView = inflater.inflate(ResourceUtil
                .getLayoutRes("m4399_rec_page_sup_multi_card"), container, false);

        bindInputs();
        initViews();

        return rootView;
    }

    @Override
    protected void submit() {
        // Only the right-hand confirm button leads to submitOrder. The left-hand cancel button
        // just closes the dialog.
        final DialogCommon dialog = new DialogCommon(getActivity());
        final DialogCommon.DialogParams params = new DialogCommon.DialogParams();
        params.title = ResourceUtil.getStringValue(ResourceUtil
                .getStringRes("m4399_ope_warnning"));
        params.message = ResourceUtil.getStringValue(ResourceUtil
                .getStringRes("m4399_rec_card_warm_tip"));
        params.buttons = new String[]{ResourceUtil
                .getStringValue(ResourceUtil.getStringRes("m4399_ope_cancel")),
                ResourceUtil.getStringValue(ResourceUtil
                        .getStringRes("m4399_ope_confirm"))};
        dialog.init(params, new DialogCommon.RightClickListener() {
            @Override
            public void onRightClick() {
                dialog.dismiss();

                submitOrder();
            }
        }, new DialogCommon.LeftClickListener() {
            @Override
            public void onLeftClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private class CardAdapter extends BaseAdapter {

        /**
         * Grid position of the marked card. It stays 0 when channelId matches no card in the list.
         */
        private int selectedIndex;

        public CardAdapter() {
            // Caches the selected card.
            for (int i = 0; i < cardList.size(); ++i) {
                if (cardList.get(i).channelId == channelId) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return cardList.size();
        }

        @Override
        public Object getItem(int position) {
            return cardList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            // Cells are recycled, so the text, the mark and the click listener are set again on
            // every call.
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getActivity())
                        .inflate(
                                ResourceUtil.getLayoutRes("m4399_rec_item_card"),
                                null);
            }

            TextView cardTv = (TextView) convertView
                    .findViewById(ResourceUtil
                            .getIdRes("card_tv"));
            ImageView selectedImg = (ImageView) convertView
                    .findViewById(ResourceUtil
                            .getIdRes("card_img"));
            cardTv.setText(cardList.get(position).name);

            // A recycled cell may carry another card's mark.
            selectedImg.setSelected(position == selectedIndex);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Children are the visible cells only, counted from the first visible position.
                    View selectedCell = parent.getChildAt(selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                    // Example: with selectedIndex 7 and first visible position 4, the old cell is
                    // child 3. If the old card has scrolled out of view, the index falls outside
                    // the children and getChildAt returns null. Its mark is then cleared by the
                    // next getView call for it.
                    if (selectedIndex != position && selectedCell != null) {
                        ImageView selected = (ImageView) selectedCell.findViewById(
                                        ResourceUtil
                                                .getIdRes("card_img"));
                        if (selected != null) {
                            selected.setSelected(false);
                        }
                    }

                    ((ImageView) v.findViewById(
                            ResourceUtil.getIdRes("card_img"))).setSelected(true);
                    // selectedIndex changes only after selectCard, so cells that getView builds
                    // later mark the newly picked card.
                    selectCard(position);

                    selectedIndex = position;
                }
            });

            return convertView;
        }
    }
}
