/*
 * Holds two lists of configuration entries: one of level values and one of money values. Each
 * value is a string inside a small nested bean, and getters and setters are the only access.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * 待领取的红包
 */
public class RepackData {

    /**
     * Underscored names are kept as they are, so field-name-based JSON mapping such as Gson's
     * default reads keys spelled the same way.
     */
    private List<LevelConfigBean> level_config;
    private List<PayConfigBean> pay_config;

    public List<LevelConfigBean> getLevel_config() {
        return level_config;
    }

    public List<PayConfigBean> getPay_config() {
        return pay_config;
    }

    public void setLevel_config(List<LevelConfigBean> level_config) {
        this.level_config = level_config;
    }

    public void setPay_config(List<PayConfigBean> pay_config) {
        this.pay_config = pay_config;
    }

    public static class LevelConfigBean {
        private String level;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }
    }

    public static class PayConfigBean {
        private String money;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }
}
