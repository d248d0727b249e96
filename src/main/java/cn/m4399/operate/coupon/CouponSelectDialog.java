/*
 * Lets the user pick a coupon for the current payment, or tap the separate "use" row. The dialog
 * first shows the list already held by Order's coupon pay object. The refresh button reloads that
 * list through requestPayList. A choice is written to
 * Order.getInstance().getCouponPay().selectedState, and then the dialog is cancelled. The static
 * selectedCouponId is how CouponItemView knows which row to mark as chosen.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.CheckableListAdapter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ViewHolderFactory;
import cn.m4399.operate.recharge.model.Order;
import cn.m4399.operate.support.app.AbsDialog;

import java.util.ArrayList;

/**
 * 可选的优惠券 Dialog。
 *
 */
@SuppressWarnings("WeakerAccess")
public class CouponSelectDialog extends AbsDialog {
    private final String couponGameId;
    /**
     * This field is static so the static CouponItemView can read it, and each new dialog
     * overwrites it. It must not be null, since equals is called on it.
     */
    private static String selectedCouponId;

    public CouponSelectDialog(Activity activity, String couponGameId, String selectedCouponId) {
        super(activity,
                new DialogBuilder()
                        .setLayout(ResourceUtil.getLayoutRes("m4399_ope_dialog_coupon_select"))
                        .setWidth(ResourceUtil.getDimenRes("m4399_ope_coupon_select_width"))
                        .setTheme(ResourceUtil.getStyleRes("m4399.Operate.Theme.Dialog.Content.Translucent"))
        );
        // Setting the owner activity lets getOwnerActivity() work for the "get coupon" row.
        this.setOwnerActivity(activity);
        this.couponGameId = couponGameId;
        CouponSelectDialog.selectedCouponId = selectedCouponId;
    }

    @Override
    protected void initViews() {
        // Back and outside taps cancel the dialog, and applyWidth uses the width set in the
        // builder.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.applyWidth();
    }

    @Override
    protected void bindContent() {
        findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageView imgUse = (ImageView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_use"));
        // The "use" row shows as chosen only when the current selection is "-2".
        imgUse.setImageResource(ResourceUtil.getDrawableId(selectedCouponId.equals("-2") ? "m4399_rec_coupon_chosed" : "m4399_rec_coupon_unchosed"));
        final View viewUse = findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_use"));
        viewUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "use" row records "-2" as the selection and cancels.
                Order.getInstance().getCouponPay().selectedState = "-2";
                cancel();
            }
        });
        findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_empty_get_coupon")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the full coupon list so the user can obtain coupons.
                CouponListDialog dialog = new CouponListDialog(getOwnerActivity(), OperateContext.getInstance().getUserDetail().myCouponUrl);
                dialog.show();
            }
        });

        final View viewEmpty = findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_empty"));
        final ImageView imgEmpty = (ImageView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_empty"));
        final TextView tvEmpty = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_empty"));
        final ListView4ScrollView listView = (ListView4ScrollView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_lv"));

        final View reloadView = findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_update"));
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCoupons(viewUse, reloadView, viewEmpty, imgEmpty, tvEmpty, listView);
            }
        });

        // 加载已请求过的数据
        showCoupons(Order.getInstance().getCouponPay().clone().getPayCoupons(), viewUse, viewEmpty, listView, imgEmpty, tvEmpty);
    }

    /**
     * The spinner is cleared on every outcome. On success the new list is shown. On failure the
     * use row is hidden and the network error image and text appear. A successful result is
     * expected to carry data.
     */
    private void loadCoupons(final View viewUse, final View reloadView, final View viewEmpty, final ImageView imgEmpty,
                             final TextView tvEmpty, final ListView4ScrollView listView) {
        //刷新按钮旋转
        reloadView.startAnimation(AnimationUtils.loadAnimation(reloadView.getContext(), ResourceUtil.getAnimRes("m4399_rec_loading_anim")));

        Order.getInstance().getCouponPay().requestPayList(couponGameId, new ResultCallback<Coupon>() {
            @Override
            public void onComplete(ApiResult<Coupon> msg) {
                //清除动画
                reloadView.clearAnimation();

                if (msg.isSuccess()) {
                    final ArrayList<Coupon.CouponItem> items = msg.getData().items;
                    // 显示优惠券列表
                    showCoupons(items, viewUse, viewEmpty, listView, imgEmpty, tvEmpty);
                } else {
                    viewUse.setVisibility(View.GONE);
                    viewEmpty.setVisibility(View.VISIBLE);
                    imgEmpty.setImageResource(ResourceUtil.getDrawableId("m4399_rec_coupon_network_error"));
                    tvEmpty.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes(
                            "m4399_ope_coupon_network_failure")));
                }
            }
        });
    }

    private void showCoupons(final ArrayList<Coupon.CouponItem> items, final View viewUse,
                             final View viewEmpty, final ListView4ScrollView listView,
                             final ImageView imgEmpty, final TextView tvEmpty) {

        // The list must not be null. A non-empty list shows the use row and the coupons, while an
        // empty one shows the "no coupon" state.
        if (items.size() > 0) {
            viewUse.setVisibility(View.VISIBLE);
            viewEmpty.setVisibility(View.GONE);

            CheckableListAdapter adapter = new CheckableListAdapter(
                    listView,
                    items,
                    CouponItemView.class,
                    ResourceUtil.getLayoutRes("m4399_ope_coupon_select_item"));
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only coupons with status 1 respond to taps; their id becomes the selection.
                    if (items.get(position).status == 1) {
                        Order.getInstance().getCouponPay().selectedState = items.get(position).id;
                        cancel();
                    }
                }
            });
        } else {
            viewUse.setVisibility(View.GONE);
            viewEmpty.setVisibility(View.VISIBLE);
            imgEmpty.setImageResource(ResourceUtil.getDrawableId("m4399_rec_no_coupon"));
            tvEmpty.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_coupon_empty")));
        }
    }

    /**
     * Binds one coupon row. initViews finds the views once per row, and bindItem fills them for
     * each coupon.
     */
    public static class CouponItemView extends ViewHolderFactory<Coupon.CouponItem> {
        TextView quotaText; //优惠券额度
        TextView unitText; //优惠券单位
        TextView conditionText; //优惠券满减说明

        ImageView selectIcon; // 选中区域
        TextView nameText; //优惠券标题

        TextView periodText; // 有效期
        TextView limitText; // 适用范围

        // shown when the coupon can't be used
        ImageView unUseIcon;
        TextView unUseText;
        View dashLine;

        @Override
        protected void bindItem(int position, final Coupon.CouponItem couponItem) {
            // setTextIfNotEmpty leaves a view's current text and visibility unchanged when the
            // value is empty.
            setTextIfNotEmpty(quotaText, couponItem.quota + "");
            setTextIfNotEmpty(conditionText, ResourceUtil.getFormattedStringById(ResourceUtil
                    .getStringRes("m4399_ope_message_pay_success_condition"), couponItem.condition + ""));

            // The check icon is shown when the static selectedCouponId equals this coupon's id.
            selectIcon.setImageResource(selectedCouponId.equals(couponItem.id) ?
                    ResourceUtil.getDrawableId("m4399_rec_coupon_chosed") :
                    ResourceUtil.getDrawableId("m4399_rec_coupon_unchosed"));

            setTextIfNotEmpty(nameText, couponItem.name);
            setTextIfNotEmpty(periodText,
                    ResourceUtil.getFormattedStringById(ResourceUtil
                            .getStringRes("m4399_ope_message_coupon_period"), couponItem.period));
            setTextIfNotEmpty(limitText,
                    ResourceUtil.getFormattedStringById(ResourceUtil
                            .getStringRes("m4399_ope_message_coupon_range"), couponItem.range));

            // Status 1 means usable and hides the unusable markers; every other status shows them.
            if (couponItem.status == 1) {
                applyUsableState(View.GONE, couponItem);
            } else {
                applyUsableState(View.VISIBLE, couponItem);
            }
        }

        private void applyUsableState(int visibility, Coupon.CouponItem couponItem) {
            dashLine.setVisibility(visibility);
            unUseIcon.setVisibility(visibility);
            unUseText.setVisibility(visibility);
            // Status 5 shows the amount warning with the condition, and other non-1 statuses show
            // the game-range warning. The text is set even when it is hidden.
            unUseText.setText(couponItem.status == 5
                    ? ResourceUtil.getFormattedStringById(ResourceUtil
                    .getStringRes("m4399_ope_warning_coupon_money_range"), couponItem.condition + "")
                    : ResourceUtil.getStringValue(ResourceUtil
                    .getStringRes("m4399_ope_warning_coupon_game_range")));
            // Usable rows get opaque colours, and unusable rows get the same colour with alpha
            // 0x80, about half. For example, "#FF2C2C" becomes "#80FF2C2C".
            quotaText.setTextColor(Color.parseColor(visibility == View.GONE ? "#FF2C2C" : "#80FF2C2C"));
            // This line tests != GONE with its branches swapped, which gives the same result as
            // the other lines.
            unitText.setTextColor(Color.parseColor(visibility != View.GONE ? "#80FF2C2C" : "#FF2C2C"));
            conditionText.setTextColor(Color.parseColor(visibility == View.GONE ? "#aaaaaa" : "#80AAAAAA"));
            nameText.setTextColor(Color.parseColor(visibility == View.GONE ? "#333333" : "#80333333"));
            periodText.setTextColor(Color.parseColor(visibility == View.GONE ? "#666666" : "#80666666"));
            limitText.setTextColor(Color.parseColor(visibility != View.GONE ? "#80666666" : "#666666"));
        }

        @Override
        protected void initViews(View convertView) {
            quotaText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_coupon_quota"));
            unitText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_coupon_unit"));
            conditionText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_coupon_condition"));

            selectIcon = (ImageView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_img_select"));
            nameText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_name"));
            periodText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_period"));
            limitText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_limit"));

            dashLine = convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_view_dash_line"));
            unUseIcon = (ImageView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_img_un_use"));
            unUseText = (TextView) convertView.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_un_use"));
        }

        /**
         * The view is shown and updated only for a non-empty string.
         */
        private void setTextIfNotEmpty(TextView textView, String s) {
            if (!TextUtils.isEmpty(s)) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(s);
            }
        }
    }
}
