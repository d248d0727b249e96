/*
 * Fetches the texts of the minor-ID warning shown before binding. requestOkTips posts the login
 * state, device info and a fixed label key to the label endpoint and lets RequestBuilder parse the
 * reply into UnderAgeTipResult through its isSuccess and parse methods.
 */
package cn.m4399.operate.aga.auth;

import cn.m4399.operate.OperateContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResultParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class ConfirmTipRequest {
    private static final String LABEL_INDEX_URL = "https://m.gameapi.example/openapiv2/label-index.html";


    static void requestOkTips(ResultCallback<UnderAgeTipResult> callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Reads the current login result without a check, so a user must be logged in first.
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("key", "sdk_smrz_window_ok");

        RequestBuilder.post()
                .setUrl(LABEL_INDEX_URL)
                .addBodyParams(params)
                .executeAsync(UnderAgeTipResult.class, callback);
    }

    static class ButtonAction {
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

    static class UnderAgeTipResult implements ResultParser {

        String title;
        String underAgeTip;
        ButtonAction okButton;
        ButtonAction cancelButton;

        @Override
        public boolean isSuccess(int code, JSONObject jsonResult) {
            // Success depends only on a "result" object being present; the code is not consulted.
            return jsonResult.optJSONObject("result") != null;
        }

        @Override
        public void parse(JSONObject data) {
            title = data.optString("title");
            underAgeTip = data.optString("under_age_tip");


            // Both buttons are always created, so callers can read their names even when keys are
            // missing; a missing button's name and func stay null, while a present one lacking
            // them gets empty strings.
            okButton = new ButtonAction();
            okButton.parseButton(data.optJSONObject("btn_ok"));
            cancelButton = new ButtonAction();
            cancelButton.parseButton(data.optJSONObject("btn_cancel"));
        }
    }

}
