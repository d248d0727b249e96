/*
 * Asks the server for a newly granted coupon and, when the reply counts as a success, shows a
 * dialog with the amount, the minimum recharge and the expiry. NewCouponInfo decides what counts
 * as a success and reads the coupon fields. The dialog can only be closed with its two buttons.
 * The "get" button shows a toast and closes, and the close icon just closes.
 */
package cn.m4399.operate.coupon;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResultParser;

import java.util.HashMap;

import org.json.JSONObject;

public class NewCouponFetcher {
    private static final String GET_NEW_URL = "https://api.example/openapiv2/gbcoupon-getNew.html";

    public static void fetchNewCoupon() {
        // Only the state and device are sent; this request carries no sign or time.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("state", OperateContext.getInstance().getLoginResult().state);
        parameters.put("device", OperateContext.getInstance().getDeviceInfo());
        RequestBuilder.post().setUrl(GET_NEW_URL).addBodyParams(parameters).executeAsync(NewCouponInfo.class, new ResultCallback<NewCouponInfo>() {
            @Override
            public void onComplete(ApiResult<NewCouponInfo> msg) {
                // Failed or rejected replies are dropped without showing anything.
                if (msg.isSuccess()) {
                    new NewCouponDialog(msg.getData()).show();
                }
            }
        });
    }

    private static class NewCouponDialog extends Dialog implements View.OnClickListener {
        private final NewCouponInfo coupon;

        private NewCouponDialog(NewCouponInfo coupon) {
            // The dialog is attached to the activity currently held by OperateContext.
            super(OperateContext.getInstance().getActivity(), ResourceUtil.getStyleRes("m4399.Operate.Theme.Dialog.Content.Translucent"));
            // Back presses and outside taps are ignored, so only the two buttons dismiss the
            // dialog.
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            this.coupon = coupon;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(ResourceUtil.getLayoutRes("m4399_ope_coupon_main"));
            Button btnGet = (Button) findViewById(ResourceUtil.getIdRes("m4399_ope_id_btn_get"));
            ImageView imgClose = (ImageView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_base_dialog_iv_close"));
            TextView tvTitle = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_base_dialog_tv_title"));
            TextView tvMoney = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_money"));
            TextView tvMessage = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_message"));
            TextView tvValidity = (TextView) findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_validity"));

            tvTitle.setText(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_coupon_dialog_title")));
            tvMoney.setText(String.valueOf(coupon.quota));
            // minRecharge and expireTime are inserted as text into their format resources.
            tvMessage.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_coupon_pay_success_can_use"), coupon.minRecharge));
            tvValidity.setText(ResourceUtil.getFormattedStringById(ResourceUtil.getStringRes("m4399_ope_coupon_expire_time"), coupon.expireTime));

            btnGet.setOnClickListener(this);
            imgClose.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // View ids are compared with resource ids looked up at click time. The "get" path
            // makes no request; it only shows a toast and dismisses.
            if (v.getId() == ResourceUtil.getIdRes("m4399_ope_id_btn_get")) {
                NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_coupon_dialog_get_success"));
                dismiss();
            } else if (v.getId() == ResourceUtil.getIdRes("m4399_ope_id_base_dialog_iv_close")) {
                dismiss();
            }
        }
    }

    private static class NewCouponInfo implements ResultParser {
        int couponId;
        int quota;
        String name;
        String minRecharge;
        String expireTime;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            // A success needs both code 200 and a non-null "result".
            return json.optInt("code") == 200 && !json.isNull("result");
        }

        @Override
        public void parse(JSONObject jsonObject) {
            // Missing fields become 0 for the ints and "" for the strings.
            couponId = jsonObject.optInt("id");
            quota = jsonObject.optInt("quota");
            name = jsonObject.optString("name");
            minRecharge = jsonObject.optString("min_recharge");
            expireTime = jsonObject.optString("expire_time");
        }
    }
}
