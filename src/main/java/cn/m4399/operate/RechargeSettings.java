package cn.m4399.operate;

import android.content.pm.ActivityInfo;

/**
 * The recharge center configs.
 */
public class RechargeSettings {
    /**
     * @see #getOrientation()
     */
    public static final int MODE_DEFAULT = 0;
    /**
     * @see #getOrientation()
     */
    public static final int MODE_ALTERNATE = 1;

    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static RechargeSettings instance;
    private RechargeConfig.RechargeOptions config;

    private RechargeSettings() {
    }

    public static synchronized RechargeSettings getInstance() {
        if (instance == null) {
            instance = new RechargeSettings();
        }
        return instance;
    }

    /**
     * Get the game name
     *
     * @return the game name
     */
    public final String getGameName() {
        // All getters and setSupportExcess read config, which stays null until a Builder has run
        // build(), so check isConfigured() first.
        return config.getGameName();
    }

    /**
     * Get the game union.
     *
     * @return the game union string
     */
    public final String getGameUnion() {
        return config.getGameUnion();
    }

    /**
     * Get the recharge orientation.
     *
     * @return the orientation mode
     */
    public final int getOrientation() {
        return config.getOrientation();
    }

    /**
     * Get the server id.
     *
     * @return the server id
     */
    public final String getServerId() {
        return config.getServerId();
    }

    /**
     * Whether the settings is configured by builder or not.
     *
     * @return if settings have been configured
     */
    public final boolean isConfigured() {
        return this.config != null;
    }

    /**
     * Whether need to keep excess transaction. The default value is {@code false}.
     *
     * @return true if support excess transaction
     */
    public final boolean isSupportExcess() {
        return config.isSupportExcess();
    }

    @Override
    public String toString() {
        // Calls every getter, so it also needs config to be set.
        return "RechargeSettings: {gameUnion: " + getGameUnion()
                + ", gameName" + getGameName()
                + ", orientation: " + getOrientation()
                + ", supportExcess: " + isSupportExcess()
                + ", serverId: " + getServerId() + "}";
    }

    /**
     * Set whether to support excess transaction. The default value false.
     *
     * @param supported true if keep excess transaction
     */
    public void setSupportExcess(boolean supported) {
        config.setSupportExcess(supported);
    }

    public void setConfig(RechargeConfig.RechargeOptions options) {
        config = options;
    }

    /**
     * Each Builder starts from fresh default options. build() replaces the whole global config, so
     * options not set here go back to their defaults.
     */
    public static class Builder {
        private RechargeConfig rechargeConfig = new RechargeConfig();
        private RechargeConfig.RechargeOptions options = new RechargeConfig.RechargeOptions();

        /**
         * Set whether the recharge center logs its requests.
         */
        public Builder setDebugEnabled(boolean enabled) {
            options.setDebugEnabled(enabled);
            return this;
        }

        /**
         * Set game union.
         *
         * @param gameUnion the game union
         */
        public Builder setGameUnion(String gameUnion) {
            options.setGameUnion(gameUnion);
            return this;
        }

        /**
         * Set whether to support excess transaction, true means it can be
         * overpaid or false is not allowed.
         *
         * @param yes true if keep excess transaction
         */
        public Builder setSupportExcess(boolean yes) {
            options.setSupportExcess(yes);
            return this;
        }

        /**
         * Set game name.
         *
         * @param gameName the game name
         */
        public Builder setGameName(String gameName) {
            options.setGameName(gameName);
            return this;
        }

        /**
         * Set the server id.
         */
        public Builder setServerId(String serverId) {
            options.setServerId(serverId);
            return this;
        }

        /**
         * Set recharge entry mode.
         */
        public Builder setEntryMode(boolean mode) {
            options.setEntryMode(mode);
            return this;
        }

        /**
         * Set recharge center orientation mode. Other values are ignored.
         *
         * @param orientation The recharge panel horizontal or vertical position. Valid values:
         *                    {@link RechargeSettings#MODE_DEFAULT},
         *                    {@link RechargeSettings#MODE_ALTERNATE},
         *                    {@link ActivityInfo#SCREEN_ORIENTATION_SENSOR_LANDSCAPE},
         *                    {@link ActivityInfo#SCREEN_ORIENTATION_SENSOR_PORTRAIT}
         */
        public Builder setOrientation(int orientation) {
            // Any other value leaves the orientation as it was, which is 0, MODE_DEFAULT, unless
            // set earlier.
            if (orientation == MODE_DEFAULT
                    || orientation == MODE_ALTERNATE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                options.setOrientation(orientation);
            }
            return this;
        }

        /**
         * Build the recharge settings.
         */
        public void build() {
            // The options object is shared rather than copied, so calling setters on this Builder
            // after build() still changes the live settings.
            rechargeConfig.applyOptions(options);

            Logger.verboseObject("After RechargeSettings created: " + RechargeSettings.getInstance());
        }
    }
}
