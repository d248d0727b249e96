/*
 * Collects static helpers for reading package metadata, versions and configuration, and for
 * managing the SDK's activities and asset loading. Version lookups read a res/raw/version entry
 * from a zip, either the CORE_NAME asset or the file at IOUtils.getDestPath, and fall back to
 * fixed numbers on failure. addActivity and removeActivity maintain a static list that
 * finishAllActivities uses to close the app. The createAssetManager overloads build AssetManager
 * instances pointing at extra paths through reflection.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * SDK 工具类
 */
public class SDKManagerUtils {


    /**
     * An ArrayList without synchronisation that keeps each registered activity referenced until
     * removeActivity is called.
     */
    private static List<Activity> activities = new ArrayList<Activity>();
    public static final String TAG = SDKManagerUtils.class.getSimpleName();

    /**
     * 获取ApplicationInfo
     *
     * @param context
     * @return 获取失败时为 null
     */
    public static ApplicationInfo getApplicationInfo(Context context) {
        // Any lookup failure is swallowed, so callers must handle a null result.
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {

        }
        return appInfo;
    }

    /**
     * 获取渠道标识
     *
     * @param context
     * @return 渠道标识
     */
    public static String getChannel(Context context) {
        ApplicationInfo appInfo = getApplicationInfo(context);
        if (appInfo != null) {
            // A string meta-data value is used as is. Otherwise the int form is read, so a value
            // stored as the int 1024 yields "1024", and an absent key yields "0" because
            // Bundle.getInt defaults to 0.
            String channel = appInfo.metaData.getString("sp_channel");
            if (channel == null) {
                channel = "" + appInfo.metaData.getInt("sp_channel");
            }
            return channel;
        } else {
            return "qr1024";
        }
    }

    /**
     * 获取 sdk 版本
     *
     * @param context
     * @return sdk 版本，目标文件不存在时为 100
     */
    public static int getSDKVersion(Context context) {
        String path = IOUtils.getDestPath(context);
        File dest = new File(path);
        // 100 is returned when no file exists at the destination path, the same value
        // getDestVersion returns on any read failure, so callers see one number for both cases.
        if (!dest.exists()) {
            return 100;
        }
        return getDestVersion(path);
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return app版本号
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for an unknown version code.
            return 0;
        }

        return packInfo.versionCode;
    }


    /**
     * 获取 assets 中核心包的版本
     *
     * @param context
     * @return 版本号，读取失败时为 0
     */
    public static int getAssetsVersion(Context context) {
        final String str = "res/raw/version";
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(context.getAssets().open(CORE_NAME));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = entry.getName();
                if (name.equals(str)) {
                    byte[] buffer = new byte[1024];
                    // A single read of up to 1024 bytes supplies the version text. trim strips the
                    // unused zero bytes at the end of the buffer along with whitespace, so "123\n"
                    // followed by zeros becomes "123" and returns 123.
                    in.read(buffer);
                    String version = new String(buffer,"UTF-8").trim();
                    return Integer.valueOf(version);
                }
            }
            // 0 means the asset has no version entry. The same 0 comes back below for a missing
            // asset or non-numeric text, so callers cannot tell these cases apart.
            return 0;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (in != null) try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public static final String CORE_NAME = "spsdk_core";

    /**
     * 获取指定文件中的 sdk 版本
     *
     * @param dest
     * @return 版本号，读取失败时为 100
     */
    private static int getDestVersion(String dest) {
        final String str = "res/raw/version";
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(dest);
            // If the entry is absent, getEntry returns null and the resulting exception is caught,
            // giving 100.
            InputStream in = zipFile.getInputStream(zipFile.getEntry(str));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.in2out(in, out);
            byte[] buffer = out.toByteArray();
            String version = new String(buffer,"UTF-8");
            return Integer.valueOf(version);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null)
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return 100;
    }


    /**
     * 获取 meta-data 值
     *
     * @param context
     * @return 对应的值，获取失败时返回 key 本身
     */
    public static String getMetaValues(Context context, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An absent key yields null and toString throws. The exception is caught and the key
            // itself is returned, so a missing value looks like a value equal to the key.
            Object channel = appInfo.metaData.get(key);
            return channel.toString();
        } catch (Exception e) {

        }
        return key;
    }

    public static Map<String, String> getAssetPropConfig(Context context, String propName) {
        try {
            Properties properties = new Properties();
            BufferedReader bf = new BufferedReader(new InputStreamReader(context.getAssets().open(propName)));

            properties.load(bf);
            Map<String, String> configKv = new HashMap();
            // Keys and values are trimmed. If two keys trim to the same text, only the first one
            // the iteration reaches is kept.
            for (final Iterator props = properties.entrySet().iterator(); props.hasNext(); ) {
                final Map.Entry<Object, Object> property = (Map.Entry<Object, Object>) props.next();
                final String key = property.getKey().toString().trim();
                final String value = property.getValue().toString().trim();
                if (!configKv.containsKey(key)) {
                    configKv.put(key, value);
                }
            }

            return configKv;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, gives null rather than an empty map.
            return null;
        }

    }

    public static Drawable getAppIcon(Context context) {
        ApplicationInfo appInfo = getApplicationInfo(context);
        if (appInfo != null) {
            Drawable appIcon = appInfo.loadIcon(context.getPackageManager());
            return appIcon;
        } else {
            return null;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo appInfo = getApplicationInfo(context);
        if (appInfo != null) {
            String appName = appInfo.loadLabel(context.getPackageManager()).toString();
            return appName;
        } else {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        // Stays empty when the package lookup fails.
        String versionName = "";
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 销毁全部Activity的实例
     */
    public static void finishAllActivities(Activity activity) {

        // Finishes every other registered activity first, then the given one whether or not it was
        // registered. System.exit(0) then ends the process, so code after this call does not run.
        for (Activity a : activities) {
            if (a != activity) {
                a.finish();
            }
        }
        activity.finish();
        System.exit(0);
    }


    public static AssetManager createAssetManager(String path) throws Exception {
        AssetManager mngr = AssetManager.class.newInstance();
        // addAssetPath is not public API and is reached by reflection. Any failure propagates to
        // the caller as an exception.
        AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(mngr, path);
        return mngr;
    }

    public static AssetManager createAssetManager(List<String> list) throws Exception {
        AssetManager mngr = AssetManager.class.newInstance();
        for (String path : list) {
            // Paths are added to one manager in list order.
            AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(mngr, path);
        }
        return mngr;
    }

}
