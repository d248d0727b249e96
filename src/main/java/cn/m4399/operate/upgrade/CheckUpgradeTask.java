/*
 * Runs the upgrade check off the main thread and reports it through one UpgradeProgress listener.
 * onStart fires before the work and onFinished after it, and AsyncTask runs both on the UI thread.
 * In between, the background step finds the installed APK, picks a working directory and hashes
 * the APK. It passes all three to UpgradeChecker.fetchUpgrade. If no ApplicationInfo is available
 * it stops early with code 3 and an error string.
 */
package cn.m4399.operate.upgrade;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.FileUtil;
import cn.m4399.operate.Md5Util;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;

import java.io.File;

class CheckUpgradeTask extends AsyncTask<Void, Void, ApiResult<UpgradeModel>> {

    private final UpgradeProgress<UpgradeInfo> listener;
    
    CheckUpgradeTask(UpgradeProgress<UpgradeInfo> callback) {
        listener = callback;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected ApiResult<UpgradeModel> doInBackground(Void... nothing) {
        final String sourceDir = getSourceDir();
        if (null == sourceDir) {
            // Code 3 with success false; the hash and directory steps are skipped.
            return new ApiResult<>(3, false,
                    ResourceUtil.getStringRes("m4399_ope_upd_check_source_error"));
        }
        String tempPaths = getTempDir(sourceDir);

        // get md5 of current apk
        String localMd5 = Md5Util.fileMd5(new File(sourceDir));

        return UpgradeChecker.fetchUpgrade(sourceDir, localMd5, tempPaths);
    }

    @Override
    protected void onPostExecute(ApiResult<UpgradeModel> result) {
        listener.onFinished(result.code(), result.message(), result.data());
    }

    private String getSourceDir() {
        ApplicationInfo app = AppInfo.getAppInfo();
        return null != app ? app.sourceDir : null;
    }

    /**
     * The directory is the external files dir plus tempDirName when external storage is mounted,
     * the dir exists and free space beats 1.5 times the APK size in megabytes. Otherwise it is the
     * cache dir plus tempDirName, and only that branch runs prepareDir and prepareFile.
     */
    private String getTempDir(String sourceDir) {
        String dir = AppContext.getOptions().tempDirName;
        Context context = AppContext.getAppContext();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File externalDir = context.getExternalFilesDir(null);
            if (externalDir != null && externalDir.exists()) {
                StatFs statFs = new StatFs(externalDir.getPath());
                // Both size figures use whole-number division before the doubles are formed. A
                // 41,000,000-byte APK gives 39 MB and so needs 58.5. 500,000 free blocks of 4096
                // bytes give 488 × 4 = 1952 MB.
                long apkSize = new File(sourceDir).length();
                // 1.5 times the original APK size
                double needSpaceInMegaByte = 1.5 * (apkSize / (1024 * 1024));
                double availableMegaBytes =
                        (statFs.getAvailableBlocks() / 1024) * (statFs.getBlockSize() / 1024);
                if (availableMegaBytes > needSpaceInMegaByte) {
                    return externalDir.getAbsolutePath() + File.separator + dir;
                }
            }
        }
        dir = context.getCacheDir().getAbsolutePath() + File.separator + dir;
        FileUtil.prepareDir(dir);
        FileUtil.prepareFile(dir);

        return dir;
    }
}
