/*
 * Read-only red packet configuration with no setters. reward_status gates the feature, and the
 * total and the player's own reward are strings. Two lists give per-level and per-payment reward
 * tiers, each tier with its own claim status. Either list stays null if never filled.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * 红包配置
 */
public class RepackBean {

    private int status;
    private int reward_status; // 1开启
    /**
     * Amounts stay as strings, so parse them before comparing.
     */
    private String total_reward;
    private String my_reward;
    private String description;
    private String cash_description;
    private long end_time;
    private List<LevelConfigBean> level_config;
    private List<PayConfigBean> pay_config;

    public int getStatus() {
        return status;
    }

    public int getReward_status() {
        return reward_status;
    }

    public String getTotal_reward() {
        return total_reward;
    }

    public String getMy_reward() {
        return my_reward;
    }

    public String getDescription() {
        return description;
    }

    public String getCash_description() {
        return cash_description;
    }

    public long getEnd_time() {
        return end_time;
    }

    public List<LevelConfigBean> getLevel_config() {
        return level_config;
    }

    public List<PayConfigBean> getPay_config() {
        return pay_config;
    }

    /**
     * One level-based tier: level, day and amount strings plus its own claim status.
     */
    public static class LevelConfigBean {
        private String level;
        private String day;
        private String amount;
        private int status; // 0未达成,1可领取,2已领取

        public String getLevel() {
            return level;
        }

        public String getDay() {
            return day;
        }

        public String getAmount() {
            return amount;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * One payment-based tier: money and amount strings plus its own claim status.
     */
    public static class PayConfigBean {
        private String money;
        private String amount;
        private int status; // 0未达成,1可领取,2已领取

        public String getMoney() {
            return money;
        }

        public String getAmount() {
            return amount;
        }

        public int getStatus() {
            return status;
        }
    }
}
