/*
 * Posts the given params to UrlConfig.payOrderUrl and returns the response JSON as it came,
 * without mapping it to a model.
 */
package cn.m4399.operate;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 渠道下单, 结果为订单 JSON (order, url 等)
 */
public class OrderRequest extends HttpTask.Request<JSONObject> {

    public OrderRequest(RequestParams params) {
        super(params);
    }

    @Override
    protected String url() {
        return UrlConfig.payOrderUrl;
    }

    @Override
    protected JSONObject parse(JSONObject result) {
        return result;
    }
}
