/*
 * Wraps one payment channel: its name, whose integer value becomes id, and its PayType config. It
 * answers whether an entry code or an amount is allowed by the config's allowMoney list and
 * whether the channel is currently usable, based on its status flag and time window. Every method
 * except toString, getType and findType reads config directly, so config must be set before those
 * methods are called.
 */
package cn.m4399.operate.recharge.model;

import cn.m4399.operate.SettingsStore;
import cn.m4399.operate.TimeUtils;

import org.json.JSONObject;

public class PayType2 {

    public int id;
    public String name;
    public boolean enabled;
    public PayType config;
    private static final int FLAG_OFF = 0;
    private static final int FLAG_ON = 1;

    public PayType2() {
        enabled = true;
    }

    public PayType2(String name, PayType config) {
        this.name = name;
        // id becomes -1 when the name is not numeric.
        this.id = SettingsStore.parseIntOr(name, -1);
        this.enabled = true;
        this.config = config;
    }

    public PayType2(String name, JSONObject config) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 检查code是否在支付配置的code列表中
     *
     * @param code 充值面板入口代码
     * @return true - 在列表中
     */
    public boolean isListed(String code) {
        return SettingsStore.inRange(code, config.allowMoney);
    }

    /**
     * 检查数字code是否在支付配置的code列表中
     *
     * @param codeUc 充值面板入口代码
     * @return true - 在列表中
     */
    public boolean isCodeListed(int codeUc) {
        return SettingsStore.inRange(String.valueOf(codeUc), config.allowMoney);
    }

    /**
     * Status 1 always means unusable. Status 0 with both times set checks the window, and with
     * only a start time it uses isAfterNow. Status 0 without a start time, or any other status,
     * gives false.
     */
    public boolean isUsable() {
        if (config.status == FLAG_ON) {
            return false;
        } else if (config.status == FLAG_OFF) {
            boolean hasStart = !SettingsStore.isEmpty(config.startTime);
            boolean hasEnd = !SettingsStore.isEmpty(config.endTime);
            if (hasStart && hasEnd) {
                return TimeUtils.isWithin(config.startTime, config.endTime);
            } else if (hasStart && !hasEnd) {
                return TimeUtils.isAfterNow(config.startTime);
            }
        }
        return false;
    }

    /**
     * allowMoney is split on commas and hyphens, so list items and range bounds both count, and
     * the largest number is the limit; pieces that do not parse count as 0. Example: "10,50-200"
     * gives 10, 50 and 200, so the max is 200; "150" is within and "300" is not. A null allowMoney
     * gives false.
     */
    public boolean isWithinMax(String amount) {
        boolean within = false;
        if (config.allowMoney != null) {
            String maxLimits[] = config.allowMoney.split(",|-");
            int max = -1;
            for (int i = maxLimits.length; i > 0; i--) {
                int current = SettingsStore.parseIntOr(maxLimits[i - 1], 0);
                max = max > current ? max : current;
            }

            int amountValue = SettingsStore.parseIntOr(amount, 0);
            within = amountValue <= max;
        }

        return within;
    }

    /**
     * 按页面类型取渠道配置; 渠道没有配置时抛出
     */
    public PayType getType(int type) throws PayType.InvalidTypeException {
        if (config == null) {
            throw new PayType.InvalidTypeException("no config for channel " + id + ", type " + type);
        }
        return config;
    }

    /**
     * 同 getType, 类型为文本; 不是数字时用默认类型
     */
    public PayType findType(String type) throws PayType.InvalidTypeException {
        // A non-numeric type falls back to config.payType, or to 0 when config is null, in which
        // case getType then throws.
        return getType(SettingsStore.parseIntOr(type, config == null ? 0 : config.payType));
    }

    @Override
    public String toString() {
        return "PayType: [" + id + ", " + name + ", " + enabled + ", " + config + "]";
    }
}
