/*
 * Result parser that accepts any HTTP 200 reply carrying a JSON body and keeps that JSON object
 * unchanged for getJson.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.support.network.ResultParser;

/** 保存原始 JSON 的请求结果 */
public class RedDotResponse implements ResultParser {

    private JSONObject json;

    /** 获得结果中的 JSON 对象 */
    public JSONObject getJson() {
        return json;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject jsonResult) {
        return statusCode == 200 && jsonResult != null;
    }

    @Override
    public void parse(JSONObject jsonRaw) {
        this.json = jsonRaw;
    }
}
