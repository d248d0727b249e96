/*
 * Checks at startup that the host app's manifest declares what the SDK needs, and throws
 * ExceptionInInitializerError on the first missing item. check first shows a debug warning. It
 * then requires the file provider with the expected class and authority, then
 * REQUEST_INSTALL_PACKAGES, then the storage and phone-state permissions; a failing step stops the
 * later ones. Both permission steps use getRequestedPermissions, which reads the requested list
 * from the package info.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Process;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ManifestChecker {
    private static final String PROVIDER_CLASS = "cn.m4399.operate.OpeFileProvider";
    private static final String INSTALL_PERMISSION =
            "android.permission.REQUEST_INSTALL_PACKAGES";
    private static final String[] REQUIRED_PERMISSIONS = {
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"
    };

    void check(Activity activity, boolean inDebug) {
        showDebugWarning(activity, inDebug);
        checkProvider(activity);
        checkInstallPermission(activity);
        checkPermissions(activity);
    }

    private void checkProvider(Context context) {
        String pkgName = context.getPackageName();
        String authAppendix = ".operate.FileProvider";
        // Example: package com.example.game expects authority
        // com.example.game.operate.FileProvider, matched exactly together with the provider class
        // name.
        String authority = pkgName + authAppendix;

        int uid = Process.myUid();

        // Lists providers for this package under this process's uid. A null or empty list, or an
        // exception inside the loop, falls through to the throw.
        List<ProviderInfo> providerInfos =
                context.getPackageManager().queryContentProviders(pkgName, uid, 0);
        if (providerInfos != null && providerInfos.size() > 0) {
            try {
                for (ProviderInfo pi : providerInfos) {
                    if (PROVIDER_CLASS.equals(pi.name) && authority.equals(pi.authority)) {
                        return;
                    }
                }
            } catch (Exception ignored) {
            }
        }
        throw new ExceptionInInitializerError(
                OperateContext.MODULE_NAME
                        + ": Unexpected "
                        + PROVIDER_CLASS
                        + ", check its existence and its authority matched with '"
                        + authority
                        + "'");
    }

    private void checkPermissions(Context context) {
        List<String> required = Arrays.asList(REQUIRED_PERMISSIONS);
        List<String> requested = getRequestedPermissions(context);
        // Both entries of REQUIRED_PERMISSIONS must be requested; declaring only one still throws.
        if (!requested.containsAll(required)) {
            throw new ExceptionInInitializerError(
                    OperateContext.MODULE_NAME
                            + ": All these permissions must be registered in AndroidManifest \n"
                            + Arrays.toString(REQUIRED_PERMISSIONS));
        }
    }

    private void checkInstallPermission(Context context) {
        List<String> requested = getRequestedPermissions(context);

        // Only checks that the manifest requests the permission; whether the user has allowed
        // installs is not checked.
        if (!requested.contains(INSTALL_PERMISSION)) {
            throw new ExceptionInInitializerError(
                    "Permission '"
                            + INSTALL_PERMISSION
                            + "' not registered in AndroidManifest.xml may cause "
                            + "compatibility issue on Android 8.0+");
        }
    }

    private void showDebugWarning(Activity activity, boolean inDebug) {
        // Only logs and shows a toast; a debug build still goes on to the other checks.
        if (inDebug) {
            String warnMsg = OperateContext.MODULE_NAME
                    + ": WARNING, please disable debug flag when App released";
            Logger.error(warnMsg);
            Toast.makeText(activity, warnMsg, Toast.LENGTH_LONG).show();
        }
    }

    private List<String> getRequestedPermissions(Context context) {
        try {
            PackageInfo pi =
                    context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            return Arrays.asList(pi.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
