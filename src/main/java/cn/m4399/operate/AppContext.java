/*
 * Holds the process-wide SDK state in static fields. init stores the application context and
 * copies the game key and the debug flag into the shared options. Other classes then read the
 * context, the options, the current user and the image loader through static getters. Nothing here
 * resets state, and every getter returns the same instance for the life of the process.
 */
package cn.m4399.operate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.m4399.operate.support.network.BitmapLoader;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The application context and the options the SDK runs with, set once at init.
 */
public class AppContext {
    /**
     * Stays null until init runs. Code that calls getAppContext earlier gets null.
     */
    private static Context appContext;
    private static final ThemeStyle options = new ThemeStyle();
    private static final UserInfo userInfo = new UserInfo();

    public static void init(Context context, OperateCenterConfig config) {
        // Only the application context is kept, so a static field never holds on to the activity
        // passed in.
        appContext = context.getApplicationContext();
        options.gameKey = config.getGameKey();
        options.debug = config.isDebugEnabled();
        // buildType is derived only from the debug flag: "debug" when debug is enabled, otherwise
        // "release".
        options.buildType = config.isDebugEnabled() ? "debug" : "release";
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ThemeStyle getOptions() {
        return options;
    }

    public static View inflateLayout(int layoutId) {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // until the view is added somewhere.
        return LayoutInflater.from(appContext).inflate(layoutId, null);
    }

    /**
     * The account logged in now; empty fields without one.
     */
    public static UserInfo getUserInfo() {
        // Always the same object, changed in place by update, so a reference kept by a caller sees
        // later logins.
        return userInfo;
    }

    public static ImageLoader imageLoader() {
        return BitmapLoader.getInstance();
    }

    /**
     * The theme of the SDK's activities and full-screen pages; 0 keeps the default one.
     */
    public static int getThemeRes() {
        return options.themeRes;
    }

    public static class UserInfo {
        public String userId = "";
        public String userName = "";
        public String userState = "";

        /**
         * Replaces all three fields together, so the values always come from a single update call.
         */
        void update(String userId, String userName, String userState) {
            this.userId = userId;
            this.userName = userName;
            this.userState = userState;
        }
    }

    /**
     * The options; anim and theme fields hold 0 for "none".
     */
    public static class ThemeStyle {
        /** The FileProvider authority is "<package>.<authority>.FileProvider". */
        public String authority = "operate";
        public String buildType = "release";
        public boolean debug;
        public String gameKey;
        public String sdkVersion = "2.36.2.197";
        public String sdkName = "m4399_operate";
        public String userAgentSuffix = "m4399_operate/2.36.2.197";
        public String userAgent = "m4399_operate/2.36.2.197";
        public boolean ignoreSslErrors;
        public String tempDirName = "upgrade";
        public int themeRes;
        public int animStyleRes;
        public int dialogAnim;
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;

        /**
         * Uses the external files directory, or internal storage when that is unavailable. For
         * example, "/data/data/pkg/files" becomes "/data/data/pkg/files/m4399".
         */
        public String getStorageDir() {
            File dir = appContext.getExternalFilesDir(null);
            return (dir != null ? dir : appContext.getFilesDir()).getAbsolutePath() + File.separator + "m4399";
        }
    }
}
