/*
 * A singleton that holds recharge settings with built-in defaults until load reads the config
 * JSON. Each run of load replaces every value.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.ExchangeRate;

import org.json.JSONObject;

/**
 * 充值配置 (游戏配置的 recharge_config): 货币兑换, 首选短信渠道, 本地订单保留时长
 */
public class PayConfig {

    private static final PayConfig INSTANCE = new PayConfig();

    /**
     * Starts at rate 1 with the yuan unit string read from resources.
     */
    private ExchangeRate currency = new ExchangeRate(1, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_unit_yuan")));
    private int primarySms;
    private int payOrderLifetime = 24;

    public static PayConfig getInstance() {
        return INSTANCE;
    }

    void load(JSONObject config) {
        JSONObject currencyJson = config.optJSONObject("currency");
        if (currencyJson != null) {
            // A missing rate becomes 1, and a missing unit keeps the unit that was there before.
            currency = new ExchangeRate(currencyJson.optInt("rate", 1), currencyJson.optString("unit", currency.getUnit()));
        }
        primarySms = config.optInt("primary_sms", 0);
        // Missing keys reset these values to 0 and 24, not to the values they held before.
        payOrderLifetime = config.optInt("order_lifetime", 24);
    }

    public ExchangeRate getCurrency() {
        return currency;
    }

    /**
     * 首选短信渠道; -1 表示不用短信渠道
     */
    public int getPrimarySms() {
        return primarySms;
    }

    /**
     * 本地订单记录保留的小时数
     */
    public int getPayOrderLifetime() {
        return payOrderLifetime;
    }
}
