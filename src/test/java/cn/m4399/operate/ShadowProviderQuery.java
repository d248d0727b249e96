/*
 * Replaces ApplicationPackageManager.queryContentProviders under Robolectric with a version that
 * returns this test application's declared providers that run in the named process. It reads the
 * application's own package info with GET_PROVIDERS and filters it by process name. uid and flags
 * are ignored.
 */
package cn.m4399.operate;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's package manager answers queryContentProviders with null; a device answers with the
 * providers its manifest declares in that process, which ManifestChecker looks for at init.
 */
@Implements(ApplicationPackageManager.class)
public class ShadowProviderQuery extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        List<ProviderInfo> found = new ArrayList<>();
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                // A provider with no process of its own runs in its application's process, so that
                // name is compared instead.
                String process = provider.processName != null ? provider.processName : provider.applicationInfo.processName;
                if (processName.equals(process)) {
                    found.add(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // When the package is not found, the list comes back empty rather than null.
        return found;
    }
}
