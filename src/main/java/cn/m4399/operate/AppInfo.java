/*
 * Wraps PackageManager, ActivityManager and intent calls in static helpers that all read the
 * shared application context from AppContext, so AppContext must be set up before any of them run.
 * Package lookups go through getPackageInfo2 and getApplicationInfo2, which log a missing package
 * and return null. isPackageInstalled and isPackageAtLeast turn that null into false. installApk
 * builds a view intent for an apk file and picks a FileProvider content Uri or a plain file Uri by
 * SDK level. isAppForeground finds the running process named after this package and maps its
 * importance to a boolean.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * App information utilities.
 */
public class AppInfo {

    public static ApplicationInfo getAppInfo() {
        Context context = AppContext.getAppContext();
        return context.getApplicationInfo();
    }

    public static PackageInfo getArchivePackageInfo(String archiveFilePath) {
        PackageManager pm = AppContext.getAppContext().getPackageManager();
        // GET_ACTIVITIES makes the returned info include the archive's activities; the
        // PackageManager result is returned unchanged, including null when the archive cannot be
        // parsed.
        return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
    }

    public static boolean installApk(String apk) {
        File file = new File(apk);
        // A missing file returns false before any intent is built, so no activity is started.
        if (!file.exists()) {
            return false;
        }

        Context context = AppContext.getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // From Android 7.0 on, the apk is shared through a FileProvider content Uri.
            if (Build.VERSION.SDK_INT >= 24) {
                String hostName = context.getApplicationInfo().packageName;
                // For example, package "com.example.game" with options authority "sdk" gives
                // "com.example.game.sdk.FileProvider". This must match a provider declared by the
                // app, or getUriForFile throws and the catch below returns false.
                String authority = hostName + "." + AppContext.getOptions().authority + ".FileProvider";
                Logger.verbose("Target apk path: %s, hostName: %s, authority: %s", apk, hostName, authority);

                Uri contentUri = FileProvider.getUriForFile(context, authority, file);
                // Without the read grant the installer could not open the content Uri.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                Logger.verbose("Target apk path: %s, apk exists? %s", apk, file.exists());
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android"
                        + ".package-archive");
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a bad authority or no activity to handle the intent, is logged
            // with the SDK levels, and the method falls through to return false.
            Logger.error("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, " +
                            "system version: %s", e.getMessage(), apk,
                    context.getApplicationInfo().targetSdkVersion, Build.VERSION.SDK_INT);
        }
        return false;
    }

    private static PackageInfo getOwnPackageInfo() {
        Context appContext = AppContext.getAppContext();
        return getPackageInfo2(appContext.getPackageName());
    }

    public static long getAppVersionCode() {
        try {
            // getOwnPackageInfo yields null when the lookup fails, so -1 stands for an unknown
            // version.
            PackageInfo appInfo = getOwnPackageInfo();
            if (appInfo != null) {
                return appInfo.versionCode;
            }
        } catch (Exception e) {
            Logger.error("Get app version failed: %s", e.getMessage());
        }
        return -1;
    }

    public static String getAppVersionName() {
        try {
            PackageInfo appInfo = getOwnPackageInfo();
            if (appInfo != null) {
                // versionName may itself be null and is returned as is; only a failed lookup gives
                // the empty string.
                return appInfo.versionName;
            }
        } catch (Exception e) {
            Logger.error("Get app version failed: %s", e.getMessage());
        }
        return "";
    }

    public static ApplicationInfo getApplicationInfo2(String packageName) {
        try {
            return AppContext.getAppContext().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return null;
    }

    /**
     * Only a process whose name equals the package name exactly is matched. Any error, a null list
     * or no match gives 0.
     */
    private static int getProcessImportance() {
        try {
            ActivityManager am = (ActivityManager) AppContext.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

                if (processes != null && processes.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.processName.equals(AppContext.getAppContext().getPackageName())) {
                            return info.importance;
                        }
                    }
                }
            }
        } catch (Throwable e) {

        }

        // 0 equals none of the three importance constants checked in isAppForeground, so a failed
        // lookup reads as not in the foreground.
        return 0;
    }

    public static boolean isPackageInstalled(String packageName) {
        PackageInfo info = getPackageInfo2(packageName);
        return info != null;
    }

    public static boolean isPackageAtLeast(String packageName, int minVersionCode) {
        PackageInfo info = getPackageInfo2(packageName);
        // A package that is not installed gives false whatever minVersionCode is.
        return info != null && info.versionCode >= minVersionCode;
    }

    public static PackageInfo getPackageInfo2(String packageName) {
        try {
            return AppContext.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Package '%s' not found, %s", packageName, e.getMessage());
        }
        return null;
    }

    public static boolean installApkFile(File apkFile) {
        return installApk(apkFile.getAbsolutePath());
    }

    /**
     * Launch app by it's package name.
     *
     * @param context     Host
     * @param packageName The package name of app
     * @return true if success
     */
    public static boolean launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            try {
                // Clears the package field on the launch intent before it is started.
                intent.setPackage(null);
                // Non-Activity contexts cannot start an activity without NEW_TASK.
                // RESET_TASK_IF_NEEDED is added along with it.
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Finishes the activity only if it is still alive, then kills this process in every case.
     */
    public static void exitApp(Activity activity) {
        if (ActivityStateHelper.isAlive(activity)) {
            activity.finish();
        }

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppForeground() {
        int processImportance = getProcessImportance();
        // Foreground, visible and perceptible importance all count as foreground.
        return processImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || processImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                || processImportance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE;
    }

}
