/*
 * Answers quick questions about the device through the application context that AppContext holds.
 * It checks whether a context is still usable, whether given packages are installed or can handle
 * an action, whether the screen is tablet-sized and whether a network is connected. Every method
 * except isAlive and isTablet reads AppContext.getAppContext(), so AppContext.init must have run
 * first.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether an activity can still be used, and what the device can do: installed apps, the network,
 * the screen size.
 */
public class ActivityStateHelper {
    private static final String GAME_BOX = "com.m4399.gamecenter";

    /**
     * False for a null context and for an activity that is finishing or destroyed.
     */
    public static boolean isAlive(Context context) {
        if (context == null) {
            return false;
        }
        // An activity counts as dead once it is finishing, even before onDestroy has run.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Application and service contexts have no finishing state, so any non-null one counts as
        // alive.
        return true;
    }

    /**
     * Whether an activity of the package answers the action.
     */
    public static boolean canResolve(String action, String pkg) {
        Intent intent = new Intent(action).setPackage(pkg);
        // queryIntentActivities returns an empty list when no activity in the package matches the
        // action, so an empty list means false.
        return !AppContext.getAppContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isGameBoxInstalled() {
        return isInstalled(GAME_BOX);
    }

    public static boolean isWechatInstalled() {
        return isInstalled("com.tencent.mm");
    }

    public static boolean isQqInstalled() {
        return isInstalled("com.tencent.mobileqq");
    }

    public static boolean isWeiboInstalled() {
        return isInstalled("com.sina.weibo");
    }

    private static boolean isInstalled(String pkg) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed. The
            // returned info is not needed.
            AppContext.getAppContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isTablet(Activity activity) {
        // The size bits of screenLayout are masked out and compared as a number. LARGE and XLARGE
        // both count as a tablet, while NORMAL and SMALL do not.
        return (activity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false, with no exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
