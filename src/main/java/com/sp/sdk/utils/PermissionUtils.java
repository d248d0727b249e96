/*
 * Checks and requests Android runtime permissions through the support-library compat helpers.
 * cheackPermission is the single check that the batch methods build on. The request methods hand
 * the chosen permissions to ActivityCompat.requestPermissions, whose answer arrives asynchronously
 * in the activity's onRequestPermissionsResult under the request code passed here. The REQUEST_*
 * constants give callers distinct codes to tell those answers apart.
 */
package com.sp.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Order matters here: cheackAllPermissionAndRequest walks this array front to back and asks
     * for the first entry not yet granted.
     */
    public static final String[] PERMISSIONS = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.CALL_PHONE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_LOGS",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.READ_CONTACTS",
            "android.permission.CAMERA",
            "android.permission.CHANGE_NETWORK_STATE",
            "android.permission.RECORD_AUDIO",
            "android.permission.WAKE_LOCK",
            "android.permission.WRITE_SETTINGS",
            "android.permission.RECEIVE_BOOT_COMPLETED",
    };

    /**
     * These codes are only labels passed to requestPermissions and echoed back to the result
     * callback.
     */
    public static final int REQUEST_LOCATION = 101;
    public static final int REQUEST_EXTERNAL_STORAGE = 102;
    public static final int REQUEST_CALL_PHONE = 103;
    public static final int REQUEST_CAMERA = 104;
    public static final int REQUEST_READ_CONTACTS = 105;
    public static final int REQUEST_RECORD_AUDIO = 106;
    public static final int REQUEST_READ_PHONE_STATE = 107;
    public static final int REQUEST_MORE_PERMISSIONS_CODE_VIDEO = 108; //多权限请求码
    public static final int REQUEST_ASK_AGAIN_STATE = 109; //再次请求
    /**
     * 110 is a local code, unrelated to PackageManager.PERMISSION_GRANTED, which is 0.
     */
    public static final int PERMISSION_GRANTED = 110; //权限被允许


    /**
     * 是否已获取指定权限
     *
     * @param context
     * @param permission
     * @return true已获取该权限、false没有该权限
     */
    public static boolean cheackPermission(Context context, String permission) {

        // Any result other than granted, such as denied, gives false.
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }


    /**
     * 依次检查 PERMISSIONS，申请第一个未获取的权限
     *
     * @param context
     * @param requestCode
     */
    public static void cheackAllPermissionAndRequest(Activity context, final int requestCode) {

        // Each call requests at most one permission, returning right after the first missing one,
        // so covering the whole list takes repeated calls. When everything is granted, it does
        // nothing.
        for (String permission : PERMISSIONS) {
            if (cheackPermission(context, permission)) {

            } else {
                requestPermissions(context, permission, requestCode);
                return;
            }
        }
    }

    /**
     * 检查或者申请权限
     *
     * @param context
     * @param permission
     * @param requestCode
     * @return true已获取该权限、false已发起申请
     */
    public static boolean cheackPermissionAndRequest(final Activity context, String permission, final int requestCode) {

        // Wraps the single permission in a one-element array so both paths share one
        // implementation.
        return cheackMorePermissionAndRequest(context, new String[]{permission}, requestCode);
    }

    /**
     * 检查或者申请权限
     *
     * @param context
     * @param permissions
     * @param requestCode
     * @return true已获取全部权限、false已发起申请
     */
    public static boolean cheackMorePermissionAndRequest(final Activity context, String[] permissions, final int requestCode) {

        // Only missing permissions are requested. For {CAMERA, RECORD_AUDIO} with CAMERA already
        // granted, the list holds just RECORD_AUDIO and false is returned. An empty input array
        // requests nothing and returns true.
        List<String> permissionsList = new ArrayList<>();
        for (String permission : permissions) {

            if (!cheackPermission(context, permission)) {
                permissionsList.add(permission);
            }
        }

        if (permissionsList.size() == 0) {
            return true;
        } else {
            // toArray fills the one-slot array when exactly one permission is missing and
            // allocates a correctly sized array otherwise.
            requestPermissions(context, permissionsList.toArray(new String[1]), requestCode);
        }

        return false;
    }

    public static void requestPermissions(Activity context, String permission, int requestCode) {
        // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
        ActivityCompat.requestPermissions(context, new String[]{permission},
                requestCode);
    }

    public static void requestPermissions(Activity context, String[] permission, int requestCode) {
        // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
        ActivityCompat.requestPermissions(context, permission,
                requestCode);
    }
}
