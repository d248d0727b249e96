/*
 * Rebuilds a full APK from the installed APK and a downloaded patch with the native applyPatch,
 * then launches the installer. Progress stage 4 is sent before the merge and stage 5 after a
 * successful one. Code 1 means a missing input or an output that cannot be created, and code 2
 * means the native call returned non-zero. Either failure reports onFinished and deletes the
 * output. After success, onFinished is called only if the installer cannot be launched.
 */
package cn.m4399.operate.upgrade;

import android.os.AsyncTask;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.FileUtil;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.UpgradeProgress;

import java.io.File;

class TaskMerge extends AsyncTask<String, Void, ApiResult<Void>> {

    /**
     * Set in doInBackground and read in onPostExecute; it stays null when the input check returns
     * first.
     */
    private String newApk;
    
    UpgradeProgress<Void> mBugreport;
    
    public TaskMerge(final UpgradeProgress<Void> listener) {
        mBugreport = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mBugreport != null) {
            mBugreport.onProgress(4);
        }
    }

    @Override
    protected ApiResult<Void> doInBackground(String... params) {
        // The order is the old APK first, then the patch file, as UpgradeManager.installUpgrade
        // passes them.
        String oldApk = params[0];
        String patch = params[1];
        if (!FileUtil.exists(patch) || !FileUtil.exists(oldApk)) {
            return new ApiResult<>(1, false, ResourceUtil.getStringRes(
                    "m4399_ope_upd_error_file_access"));
        }

        // The output path is the patch path with ".patch" removed, e.g. "dir/N.apk.patch" becomes
        // "dir/N.apk". UpgradeModel.useLocalApk later points at that same path.
        newApk = patch.replace(".patch", "");
        // Any earlier output is removed so the merge writes into a fresh empty file.
        FileUtil.delete(newApk);
        if (!FileUtil.createFile(newApk)) {
            return new ApiResult<>(1, false, ResourceUtil.getStringRes(
                    "m4399_ope_upd_error_merge_io"));
        }

        FileUtil.prepareFile(newApk);
        Logger.debug("%s, %s, %s", patch, oldApk, newApk);

        // Only a native return of 0 counts as success; any other value maps to code 2.
        return applyPatch(patch, oldApk, newApk) == 0 ? ApiResult.SUCCESS
                : new ApiResult<>(2, false,
                ResourceUtil.getStringRes("m4399_ope_upd_error_merge_xdelta3"));
    }

    /**
     * Implemented in native code, so the library that provides it must be loaded before the first
     * call.
     */
    public static native int applyPatch(String patch, String fromFile, String toFile);

    @Override
    protected void onPostExecute(ApiResult<Void> result) {
        if (mBugreport != null) {
            if (result.isSuccess()) {
                mBugreport.onProgress(5);
                if (!AppInfo.installApkFile(new File(newApk))) {
                    mBugreport.onFinished(3, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_upd_error_launch_apk_installer")), null);
                }
            } else {
                mBugreport.onFinished(result.code(), result.message(), null);
                FileUtil.delete(newApk);
            }
        } else {
            Logger.debug("Patch merge finished, bug progress listener is null");
        }
    }
}
