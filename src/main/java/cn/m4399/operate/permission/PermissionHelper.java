package cn.m4399.operate.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * A helper to handle permission logic on android M and above, and ignore other android platform.
 * <p/>
 * Permissions are not checked on the android platform before M; the result is delivered via
 * the callback(`ResultCallback<Void>`) provided.
 */
@SuppressWarnings("WeakerAccess")
public class PermissionHelper {
    // Wrapper of permission request result.
    public static final int CODE_GRANTED = 16;
    /**
     * These codes are compared with ApiResult.getCode() in PermissionFragment, so the values must
     * stay distinct.
     */
    public static final int CODE_DENIED = 17;
    public static final int CODE_SYSTEM_DENIED = 18;

    /**
     * Only one request can be in flight at a time. A second request before the first completes
     * replaces this callback, and the first result is then lost.
     */
    static ResultCallback<Void> callback;

    /**
     * Check the permissions is granted by user.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android M, permissions are granted at install, so this method always returns true.
        if (needsRuntimeCheck()) {
            for (String perm : permissions) {
                // Only PERMISSION_DENIED fails the check. An empty permissions list returns true.
                if (ContextCompat.checkSelfPermission(context, perm)
                        == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Will go on silently once user denied the permission anyway by `cancel` option.
     *
     * @param activity The current activity.
     * @param callback The callback to receive the result of permission requesting.
     * @param explain  Why need this permission.
     * @param perm1    The permission to be handled.
     */
    public void requestPermission(Activity activity, ResultCallback<Void> callback,
                                  int explain, String perm1) {
        // When the permission is already held, the callback runs synchronously and no activity is
        // started.
        if (hasPermissions(activity, perm1)) {
            callback.onResult(new ApiResult<Void>(CODE_GRANTED, true, "User granted"));
            return;
        }

        // This is stored statically for PermissionFragment.deliverResult, since the callback
        // cannot travel through the intent extras.
        PermissionHelper.callback = callback;

        startPermissionActivity(activity, explain, perm1, false);
    }

    /**
     * Treats the permission as requisite: the user is offered the `quit game` option when denying.
     *
     * @param activity The current activity.
     * @param callback The callback to receive the result of permission requesting.
     * @param explain  Why need this permission.
     * @param perm1    The permission to be handled.
     */
    public void requestPermissionWithRationale(Activity activity, ResultCallback<Void> callback,
                                               int explain, String perm1) {
        if (hasPermissions(activity, perm1)) {
            callback.onResult(new ApiResult<Void>(CODE_GRANTED, true, "User granted"));
            return;
        }

        PermissionHelper.callback = callback;

        // Passing true makes PermissionFragment repeat the rationale after each considered denial
        // until the user grants or quits.
        startPermissionActivity(activity, explain, perm1, true);
    }

    private void startPermissionActivity(Activity activity, int rationale,
                                         String permission, boolean requisite) {
        AbsActivity.builder(activity, PermissionActivity.class)
                .setEntryFragment(PermissionFragment.class)
                .putString(PermissionFragment.keyPermission, permission)
                .putInt(PermissionFragment.keyRationale, rationale)
                .putBoolean(PermissionFragment.keyRequisite, requisite)
                .start();
    }

    private static boolean needsRuntimeCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
