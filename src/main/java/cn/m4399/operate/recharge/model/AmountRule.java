/*
 * Parses a channel's amount text into either a closed range or a sorted list of fixed values. It
 * answers whether an amount is allowed and which amount to suggest for a reference amount.
 */
package cn.m4399.operate.recharge.model;

import cn.m4399.operate.SettingsStore;

/**
 * 渠道的可充金额: "min-max" 为区间 (区间内任意金额), "v0,v1,..." 为固定面额
 */
public class AmountRule {

    private final boolean range;
    private final int[] values;

    public AmountRule(String amounts) {
        String text = amounts == null ? "" : amounts.trim();
        // Any hyphen makes the text a range: "10-500" gives values [10, 500], while "50,10,100"
        // gives the sorted list [10, 50, 100].
        range = text.contains("-");
        // Null or empty input still gives one element, because "".split yields [""], so min and
        // max never index an empty array.
        String[] items = text.split(range ? "-" : ",");
        values = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each part goes through SettingsStore.parseIntOr with 0 as the fallback value.
            values[i] = SettingsStore.parseIntOr(items[i].trim(), 0);
        }
        // Sorting puts the smallest value first and the largest last, which min and max rely on;
        // for a range it also sets a reversed "500-10" right.
        java.util.Arrays.sort(values);
    }

    /**
     * 区间可充任意金额
     */
    public boolean isUnlimited() {
        return range;
    }

    public int min() {
        return values[0];
    }

    public int max() {
        return values[values.length - 1];
    }

    public boolean accepts(int amount) {
        if (range) {
            return amount >= min() && amount <= max();
        }
        for (int value : values) {
            if (value == amount) {
                return true;
            }
        }
        return false;
    }

    /**
     * 不少于 refer 的最小可充金额, 没有时为 -1
     */
    public int minFor(int refer) {
        if (range) {
            // With the range 10-500, refer 5 gives 10, refer 80 gives 80 and refer 600 gives -1.
            return refer <= max() ? Math.max(refer, min()) : -1;
        }
        // values is sorted, so the first value not below refer is the smallest one; with [10, 50,
        // 100], refer 60 gives 100.
        for (int value : values) {
            if (value >= refer) {
                return value;
            }
        }
        return -1;
    }

    /**
     * 固定面额时建议的金额: 不少于 refer 的最小面额; 区间时为 refer 与上限中的较小者
     */
    public int maxFor(int refer) {
        // With the range 10-500, refer 600 gives 500 and refer 5 gives 10. Fixed values go through
        // minFor, so they may return -1.
        return range ? Math.min(Math.max(refer, min()), max()) : minFor(refer);
    }
}
