package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.sp.sdk.logic.Tips;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 通用工具: 账号格式, 屏幕尺寸, 安装包
 */
public class CommonUtil {

    /**
     * 账号 6-20 位字母、数字或下划线, 密码 6-20 位非空白字符; 不符合时提示并返回 false
     */
    public static boolean checkFormat(Context context, String username, String password) {
        if (TextUtils.isEmpty(username) || !username.matches("[A-Za-z0-9_]{6,20}")) {
            ToastUtils.clientToastShort(context, Tips.TIPS_ERR_NOT_USERNAME + "(6-20位字母、数字或下划线)");
            return false;
        }
        if (TextUtils.isEmpty(password) || !password.matches("\\S{6,20}")) {
            ToastUtils.clientToastShort(context, Tips.TIPS_ERR_NOT_PSD + "(6-20位)");
            return false;
        }
        return true;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getDip(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }

    public static int getWidthMetrics(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightMetrics(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕实际宽度 (含导航栏)
     */
    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE
     */
    public static int getScreenDirection(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isInstallApk(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 把 assets 中的文件复制到目录 dir, 返回可安装的 Uri; 失败时返回 null
     */
    public static Uri copyAssetsFile(Context context, String assetName, String dir) {
        File file = new File(dir, assetName);
        try {
            file.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(assetName);
            OutputStream out = new FileOutputStream(file);
            IOUtils.in2out(in, out);
            in.close();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void installApk(Context context, Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
