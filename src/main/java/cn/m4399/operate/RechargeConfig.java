/*
 * Holds recharge-center options set one by one and hands the whole object to the RechargeSettings
 * singleton through applyOptions. RechargeOptions is a plain mutable holder with no checks of its
 * own.
 */
package cn.m4399.operate;

import cn.m4399.operate.recharge.model.RechargeEntry;

/**
 * The recharge center settings.
 */
public final class RechargeConfig {

    /**
     * Stores this exact options object in the singleton, so setters called on it later also change
     * what RechargeSettings returns. Calling again replaces the earlier options.
     */
    public void applyOptions(RechargeOptions options) {
        RechargeSettings.getInstance().setConfig(options);
    }

    public static class RechargeOptions {
        private String gameName;
        private String gameUnion;
        /**
         * 0 matches RechargeSettings.MODE_DEFAULT; supportExcess and entryMode likewise start
         * false.
         */
        private int orientation = 0;
        private int extra;
        /**
         * Stays null until setServerId is called, and RechargeSettings.getServerId passes that
         * null on.
         */
        private String serverId;
        private boolean supportExcess = false;
        private RechargeEntry rechargeEntry;
        private boolean entryMode = false;
        private boolean debugEnabled;

        public void setDebugEnabled(boolean z) {
            debugEnabled = z;
        }

        public void setEntryMode(boolean z) {
            entryMode = z;
        }

        public void setExtra(int i) {
            extra = i;
        }

        public void setGameName(String str) {
            gameName = str;
        }

        public void setGameUnion(String str) {
            gameUnion = str;
        }

        public String getGameUnion() {
            return gameUnion;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getExtra() {
            return extra;
        }

        /**
         * 获取区服id
         */
        public String getServerId() {
            return serverId;
        }

        public boolean isEntryMode() {
            return entryMode;
        }

        /**
         * 是否开启超额充值模式 对应{@link RechargeSettings#isSupportExcess()}
         */
        public boolean isSupportExcess() {
            return supportExcess;
        }

        /**
         * 设置区服id
         */
        public void setServerId(String str) {
            serverId = str;
        }

        /**
         * 设置充值入口参数
         */
        public void setRechargeEntry(RechargeEntry entry) {
            rechargeEntry = entry;
        }

        /**
         * 获取游戏名称
         */
        public String getGameName() {
            return gameName;
        }

        /**
         * 获取充值入口参数
         */
        public RechargeEntry getRechargeEntry() {
            return rechargeEntry;
        }

        /**
         * 设置是否开启超额充值模式
         */
        public void setSupportExcess(boolean z) {
            supportExcess = z;
        }

        /**
         * Takes any int. Only RechargeSettings.Builder limits values to the four accepted modes,
         * so a direct call can store others.
         */
        public void setOrientation(int i) {
            orientation = i;
        }
    }
}
