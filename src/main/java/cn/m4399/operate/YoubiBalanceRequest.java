/*
 * Asks the balance address for the platform-coin balance and returns the "balance" field as text,
 * or empty text when the response lacks it.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 平台币余额, 结果如 "120.00"
 */
public class YoubiBalanceRequest extends HttpTask.Request<String> {

    public YoubiBalanceRequest(RequestParams params) {
        super(params);
    }

    @Override
    protected String url() {
        return UrlConfig.youbiBalanceUrl;
    }

    @Override
    protected String parse(JSONObject result) {
        return result.optString("balance");
    }
}
