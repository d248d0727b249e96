/*
 * Posts label requests to one endpoint, for the real-name form texts and for the warning shown
 * when that form is cancelled, parsing replies into AuthParams or CancelTipResult. Each request
 * sends the login state, device info and a fixed key that selects which texts come back.
 */
package cn.m4399.operate.aga.auth;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResultParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NameAuthTipRequest {
    private static final String LABEL_INDEX_URL = "https://m.gameapi.example/openapiv2/label-index.html";

    static void requestCancelTips(ResultCallback<CancelTipResult> callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("key", "sdk_smrz_window_cancle");

        RequestBuilder.post()
                .setUrl(LABEL_INDEX_URL)
                .addBodyParams(params)
                .executeAsync(CancelTipResult.class, callback);
    }

    public static void requestNameAuthTips(ResultCallback<AuthParams> callback) {
        // When real-name auth is not allowed for the logged-in account, a toast shows and the
        // callback is called synchronously with a failed result of code 3 before any request;
        // NameAuthController then reports onCancel.
        if (!OperateContext.getInstance().getLoginResult().nameAuthAllowed) {
            NoticeToast.show(ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_name_auth_warn")));
            callback.onComplete(new ApiResult<AuthParams>(
                    3, false, "failed"
            ));
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("key", "sdk_smrz_window");

        RequestBuilder.post()
                .setUrl(LABEL_INDEX_URL)
                .addBodyParams(params)
                .executeAsync(AuthParams.class, callback);
    }

    /**
     * Holds the warning's single button; without a "btn_ok" object both fields stay null.
     */
    static class OkAction {
        String name;
        String func;

        private void parseButton(JSONObject data) {
            if (data == null) {
                return;
            }
            name = data.optString("name", "");
            func = data.optString("func", "");
        }
    }

    static class CancelTipResult implements ResultParser {

        String title;
        String cancelTip;
        OkAction okButton;

        @Override
        public boolean isSuccess(int code, JSONObject jsonResult) {
            // Success needs only a "result" object; the status code is ignored.
            return jsonResult.optJSONObject("result") != null;
        }

        @Override
        public void parse(JSONObject data) {
            title = data.optString("title");
            cancelTip = data.optString("cancel_tip");

            // okButton is always created, since CancelTipDialog reads its name without a check.
            okButton = new OkAction();
            okButton.parseButton(data.optJSONObject("btn_ok"));
        }
    }
}
