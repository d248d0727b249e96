/*
 * Holds the SDK settings, built through the nested Builder. Builder starts from defaults:
 * landscape, left popup position, first logo style, a placeholder game key, SM enabled, debug and
 * excess support off. Its setters return the builder for chaining, and build copies each builder
 * field into this object. The two orientation setters accept only four ActivityInfo orientation
 * values and silently keep the previous value otherwise. The login orientation falls back to the
 * general orientation while it is still -1.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * Use Builder to generate 'OperateCenterConfig' object. <br/>
 *
 * <br/>
 * Example: <br/>
 *
 * Context appContext = getApplicationContext(); <br/>
 * OperateCenterConfig config = new Builder(appContext).setOrientation(<br/>
 * SCREEN_ORIENTATION_PORTRAIT).setPopWinPosition(POS_RIGHT).setDebugEnabled(
 * true).build();<br/>
 */
public class OperateCenterConfig {

    /**
     * Set the user login activity display in portrait.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    /**
     * Set the user login activity display in landscape.
     */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    /**
     * Holds the application context, not an activity, because Builder converts whatever context it
     * is given.
     */
    private final Context appContext;
    private final boolean debugEnabled;
    private final int orientation;
    private final boolean supportExcess;
    private final String gameKey;
    private final PopLogoStyle popLogoStyle;
    private final PopWinPosition popWinPosition;
    private final boolean smEnable;
    /**
     * -1 means unset; the constructor overwrites it with the builder's value, which is also -1
     * unless setLoginOrientation accepted a value.
     */
    private int loginOrientation = -1;

    /**
     * Values are copied once, so changing the builder after build does not affect this object.
     */
    public OperateCenterConfig(Builder builder) {
        appContext = builder.context;
        debugEnabled = builder.debugEnabled;
        orientation = builder.orientation;
        loginOrientation = builder.loginOrientation;
        supportExcess = builder.supportExcess;
        gameKey = builder.gameKey;
        popLogoStyle = builder.popLogoStyle;
        popWinPosition = builder.popWinPosition;
        smEnable = builder.smEnable;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getGameKey() {
        return gameKey;
    }

    public int getLoginOrientation() {
        // Example: orientation PORTRAIT (1) with no login orientation set returns 1; after
        // setLoginOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE) that value is returned instead.
        return loginOrientation == -1 ? orientation : loginOrientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPopLogoStyle() {
        // Maps the enum to an index: TWO gives 1, THREE gives 2, FOUR gives 3, and ONE falls to
        // the default 0.
        switch (popLogoStyle) {
            case POPLOGOSTYLE_TWO:
                return 1;
            case POPLOGOSTYLE_THREE:
                return 2;
            case POPLOGOSTYLE_FOUR:
                return 3;
            default:
                return 0;
        }
    }

    public PopWinPosition getPopWinPosition() {
        return popWinPosition;
    }

    public boolean getSMEnable() {
        return smEnable;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isSupporExcess() {
        return supportExcess;
    }

    @Override
    public String toString() {
        return "OperateCenterConfig [mDebugEnabled=" + debugEnabled
                + ", mOrientation=" + orientation + ", mSupportExcess="
                + supportExcess + ", mGameKey=" + gameKey
                + ", mPopLogoStyle=" + popLogoStyle + ", mPopWinPosition="
                + popWinPosition + "]";
    }

    /**
     * The Builder builds <code>OperateCenterConfig</code> instance.
     */
    public static class Builder {
        Context context;
        boolean debugEnabled, supportExcess, smEnable;
        /**
         * resetDefaults does not touch loginOrientation, so its -1 default comes only from this
         * initializer.
         */
        int loginOrientation = -1, orientation;
        String gameKey;
        PopLogoStyle popLogoStyle;
        PopWinPosition popWinPosition;

        public Builder(Context ctx) {
            // initialize the default values.
            resetDefaults();
            // Taking the application context keeps the built config from referencing the caller's
            // activity.
            context = ctx.getApplicationContext();
        }

        private void resetDefaults() {
            debugEnabled = false;
            orientation = SCREEN_ORIENTATION_LANDSCAPE;
            supportExcess = false;
            // Placeholder value; a real key has to be supplied through setGameKey.
            gameKey = "YOUR_GAME_KEY";
            popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
            popWinPosition = PopWinPosition.POS_LEFT;
            smEnable = true;
        }

        public OperateCenterConfig build() {
            return new OperateCenterConfig(this);
        }

        public Builder setDebugEnabled(boolean bo) {
            debugEnabled = bo;
            return this;
        }

        public Builder setGameKey(String str) {
            gameKey = str;
            return this;
        }

        public Builder setLoginOrientation(int orientation) {
            // Only these four ActivityInfo values are stored; for example,
            // SCREEN_ORIENTATION_UNSPECIFIED is ignored, leaving -1, so getLoginOrientation keeps
            // returning the general orientation.
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    loginOrientation = orientation;
                    break;
                default:
                    break; // DO-NOTHING
            }

            return this;
        }

        public Builder setOrientation(int orientation) {
            // Same filter as setLoginOrientation; the class's own PORTRAIT (1) and LANDSCAPE (0)
            // constants equal the ActivityInfo values, so they pass.
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    this.orientation = orientation;
                    break;
                default:
                    break; // DO-NOTHING
            }
            return this;
        }

        public Builder setPopLogoStyle(PopLogoStyle pls) {
            popLogoStyle = pls;
            return this;
        }

        public Builder setPopWinPosition(PopWinPosition pwn) {
            popWinPosition = pwn;
            return this;
        }

        public Builder setSMEnable(boolean bo) {
            smEnable = bo;
            return this;
        }

        public Builder setSupportExcess(boolean bo) {
            supportExcess = bo;
            return this;
        }
    }

    /**
     * Main popup window show tendency.
     */
    public enum PopWinPosition {
        POS_LEFT, POS_BOTTOM, POS_RIGHT, POS_TOP
    }

    /**
     * Logo style of the popup window.
     */
    public enum PopLogoStyle {
        /**
         * getPopLogoStyle maps these by name in a switch, so adding a constant needs a matching
         * case or it reports 0.
         */
        POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
    }
}
