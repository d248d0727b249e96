/*
 * Parses a denomination rule that is either a comma list of amounts or a hyphen range, and answers
 * questions about amounts against it. The constructor computes min and max once. bucketOf,
 * ceilingOf and isExactAmount split the text again on each call. They check for a comma first, so
 * a comma takes priority over a hyphen.
 */
package cn.m4399.operate.recharge.model;

import android.text.TextUtils;

import cn.m4399.operate.SettingsStore;

public class Money {

    public static final int NO_VALUE = -1;

    private final String expression;

    private final int min;
    private final int max;

    public Money(String expression) {
        if (TextUtils.isEmpty(expression)) {
            throw new IllegalArgumentException("Cannot create Money using empty string");
        }

        // Spaces are removed, so "10, 50" and "10,50" act the same. toString returns the text
        // without spaces.
        this.expression = expression.replace(" ", "");
        // The text is split on both separators so min and max work for lists and ranges. For
        // example, "10-500" gives min 10 and max 500.
        String[] vagueAmount = this.expression.split(",|-");
        // The upper bound is seeded with 1, so "0" gives max 1. The lower bound is the smallest part.
        // Parts that are not numbers parse as 0.
        int min = Integer.MAX_VALUE;
        int max = 1;

        for (String money : vagueAmount) {
            int m = SettingsStore.parseIntOr(money, 0);

            if (m < min) min = m;
            if (m > max) max = m;
        }

        this.min = min;
        this.max = max;
    }

    /**
     * 获取面额中的最大值
     */
    public final int getMax() {
        return max;
    }

    /**
     * 获取面额中的最小值
     */
    public final int getMin() {
        return min;
    }

    /**
     * 是否是区间表示的支付限额
     */
    public boolean isRange() {
        return expression.contains("-");
    }

    @Override
    public String toString() {
        return expression;
    }

    /**
     * 获取面额分桶
     *
     * @return 金额不在桶中返回 -1
     */
    public final int bucketOf(int amount) {
        // Each entry is the top of its bucket, the first with a lower bound of 0. For "10,50,100",
        // amount 5 gives 10, 60 gives 100, 50 gives 50, and 101 gives -1.
        if (expression.contains(",")) {
            String[] vagueAmount = expression.split(",");

            for (int i = 0, up = 0; i < vagueAmount.length; i++) {
                int nextUp = SettingsStore.parseIntOr(vagueAmount[i], 0);

                if (amount > up && amount <= nextUp) return nextUp;

                up = nextUp;
            }
        } else if (expression.contains("-")) {
            // For a range, any amount within min..max is its own bucket.
            if (amount >= min && amount <= max) return amount;
        }

        return NO_VALUE;
    }

    /**
     * 向上取整。
     */
    public final int ceilingOf(int amount) {
        if (expression.contains(",")) {
            String[] vagueAmount = expression.split(",");

            for (int i = 0; i < vagueAmount.length; i++) {
                int nextUp = SettingsStore.parseIntOr(vagueAmount[i], 0);

                if (amount >= min && amount <= nextUp) return nextUp;
            }
        } else if (expression.contains("-")) {
            if (amount >= min && amount <= max) return amount;
        }

        return NO_VALUE;
    }

    /**
     * 精确匹配的面额。
     */
    public final boolean isExactAmount(int amount) {
        if (expression.contains(",")) {
            String[] vagueAmount = expression.split(",");

            for (int i = 0; i < vagueAmount.length; i++) {
                int nextUp = SettingsStore.parseIntOr(vagueAmount[i], 0);

                if (amount == nextUp) return true;
            }
        } else if (expression.contains("-")) {
            if (amount >= min && amount <= max) return true;
        }

        return false;
    }

}
