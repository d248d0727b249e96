/*
 * Immutable holder of how many units of game currency one yuan buys and the unit's label;
 * TypeFragment multiplies an amount by getRate to show the price.
 */
package cn.m4399.operate.recharge.model;

/**
 * 游戏货币与人民币的兑换: 1 元 = rate 个 unit
 */
public class ExchangeRate {

    private final int rate;
    private final String unit;

    public ExchangeRate(int rate, String unit) {
        this.rate = rate;
        this.unit = unit;
    }

    public int getRate() {
        return rate;
    }

    public String getUnit() {
        return unit;
    }
}
