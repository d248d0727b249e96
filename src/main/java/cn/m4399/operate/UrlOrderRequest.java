/*
 * Posts an order to the pay-order address and returns the response's "url" field, or empty text
 * when that field is absent.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 网页支付的下单, 结果为支付页地址 (带 order=订单号)
 */
public class UrlOrderRequest extends HttpTask.Request<String> {

    public UrlOrderRequest(RequestParams params) {
        super(params);
    }

    @Override
    protected String url() {
        return UrlConfig.payOrderUrl;
    }

    @Override
    protected String parse(JSONObject result) {
        return result.optString("url");
    }
}
