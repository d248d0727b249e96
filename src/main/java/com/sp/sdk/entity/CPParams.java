/*
 * Pairs a fixed channel name with one mutable JSONObject that callers fill in place through
 * getCPData.
 */
package com.sp.sdk.entity;

import org.json.JSONObject;

/**
 * 渠道参数: 渠道名和渠道登录/支付时上报的数据
 */
public class CPParams {

    private final String cpName;
    private final JSONObject cpData = new JSONObject();

    public CPParams(String cpName) {
        this.cpName = cpName;
    }

    public String getCpName() {
        return cpName;
    }

    /**
     * 渠道适配层把登录/支付需要的数据放进这里
     */
    public JSONObject getCPData() {
        return cpData;
    }
}
