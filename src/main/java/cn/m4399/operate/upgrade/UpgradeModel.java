/*
 * Holds one upgrade offer and the local file state around it. parse fills the offer fields from
 * server JSON whose top level isSuccess has accepted. prepareFiles must then run with a download
 * directory before tempFilePath, metaFilePath or the local-file flags mean anything.
 * markDownloaded and useLocalApk update that state as downloads and merges finish. The setters
 * return this so they can be chained.
 */
package cn.m4399.operate.upgrade;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.FileUtil;
import cn.m4399.operate.Md5Util;
import cn.m4399.operate.JsonChecker;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.support.network.ResultParser;

import java.io.File;

import org.json.JSONObject;

public class UpgradeModel extends UpgradeInfo implements ResultParser {

    /**
     * Sets the code of the checking result.
     * 
     * @param code
     *            Code of checking result.
     * @return This model.
     */
    public UpgradeModel setCode(int code) {
        this.code = code;
        return this;
    }

    public UpgradeModel setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * The installed APK path, used by installUpgrade as the old file a patch is applied to.
     */
    public UpgradeModel setSourceDir(String dir) {
        sourceDir = dir;
        return this;
    }

    public UpgradeModel setSourceMd5(String md5) {
        sourceMd5 = md5;
        return this;
    }

    /**
     * Called after a merge succeeds and points tempFilePath at the merged APK; upgradeType is left
     * as it was.
     */
    void useLocalApk() {
        haveLocalApk = true;
        tempFilePath = downloadDir + File.separator + packageFileName() + ".apk";
    }

    /**
     * The last path segment of apkPackage; a null apkPackage gives null.
     */
    private String packageFileName() {
        return apkPackage == null ? null : new File(apkPackage).getName();
    }

    /**
     * Get the path of the installed apk
     *
     * @return Apk path
     */
    String getSourceDir() {
        return sourceDir;
    }

    /**
     * Whether to upgrade as a patch
     * 
     * @return Whether to update patches
     */
    public boolean isPatchUpgrade() {
        // upgradeType is set by prepareFiles: 1 for a patch, 0 for a full APK.
        return upgradeType == 1;
    }

    public boolean isOk() {
        return code == 200;
    }

    boolean hasLocalPatch() {
        return haveLocalPatch;
    }

    boolean hasLocalApk() {
        return haveLocalApk;
    }

    @Override
    public boolean isSuccess(int code, JSONObject js) {
        // The code argument is not used. Success needs a JSON "code" of 200 and a "result" entry.
        return new JsonChecker()
                .requireValue(200, "code")
                .requireExists("result").check(js);
    }

    @Override
    public void parse(JSONObject js) {
        id = js.optString("id");
        versionName = js.optString("version");
        versionCode = js.optInt("versioncode");
        // The server sends seconds; multiplying by 1000 gives milliseconds for Date.
        dateline = js.optLong("dateline") * 1000;
        // A missing is_compel defaults to "1", so the upgrade is compulsory unless the server says
        // otherwise.
        isCompel = "1".equals(js.optString("is_compel", "1"));
        upgradeMsg = js.optString("applog");
        apkPackage = js.optString("packag");
        apkMd5 = js.optString("md5_file");
        apkSize = js.optString("size");
        apkSizeByte = js.optLong("size_byte");
        apkUrl = js.optString("downurl");
        patchUrl = js.optString("patch");
        patchSize = js.optString("patchSize");
        patchSizeByte = js.optLong("patchSizeByte");
        patchMd5 = js.optString("patchMd5");
    }

    @Override
    public String toString() {
        return "UpgradeModel{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", id='" + id + '\'' +
                ", dateline=" + dateline +
                ", upgradeMsg='" + upgradeMsg + '\'' +
                ", isCompel=" + isCompel +
                ", apkPackage='" + apkPackage + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", apkMd5='" + apkMd5 + '\'' +
                ", apkSize=" + apkSize +
                ", apkSizeByte=" + apkSizeByte +
                ", apkUrl='" + apkUrl + '\'' +
                ", patchMd5='" + patchMd5 + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                ", patchSize=" + patchSize +
                ", sourceDir='" + sourceDir + '\'' +
                ", sourceMd5='" + sourceMd5 + '\'' +
                ", downloadDir='" + downloadDir + '\'' +
                ", haveLocalApk=" + haveLocalApk +
                ", haveLocalPatch=" + haveLocalPatch +
                ", tempFilePath='" + tempFilePath + '\'' +
                ", upgradeType=" + upgradeType +
                '}';
    }

    /**
     * Whether local apk file is valid
     *
     * @param path apk file path
     * @return Is the local package file valid
     */
    boolean isLocalFileValid(String path) {
        // The file counts as valid only if it exists, parses as a package archive, has the offered
        // versionCode and matches apkMd5. Any other case returns false.
        File local = new File(path);
        if (local.exists()) {
            PackageManager pm = AppContext.getAppContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(path, 0);
            if (packageInfo != null) {
                if (packageInfo.versionCode == versionCode) {
                    return Md5Util.verifyFileMd5(local.getAbsolutePath(), apkMd5);
                }
            }
        }
        return false;
    }

    void prepareFiles(String path) {
        downloadDir = path;
        String apkPath = downloadDir + File.separator + packageFileName() + ".apk"; // apk file path
        String patchPath = downloadDir + File.separator + packageFileName() + ".apk.patch"; // patch file path
        // A valid full APK wins even when a patch is offered.
        haveLocalApk = isLocalFileValid(apkPath);
        if (haveLocalApk) {
            upgradeType = 0; // apk upgrade
            tempFilePath = apkPath;
        } else {
            // The meta file stores the MD5 of the file last targeted in this directory. If it
            // differs from the current target, the file at the target path is deleted and the new
            // MD5 is written.
            String meta = FileUtil.readText(metaFilePath());
            // optString returns "" for a missing key, so an absent patch URL selects a full APK
            // upgrade.
            if (!TextUtils.isEmpty(patchUrl)) {
                upgradeType = 1; // patch upgrade
                haveLocalPatch = Md5Util.verifyFileMd5(patchPath, patchMd5);
                // The patch route removes whatever sits at apkPath, since that file already failed
                // validation.
                FileUtil.delete(apkPath);
                tempFilePath = patchPath;
                if (!patchMd5.equals(meta)) {
                    FileUtil.delete(patchPath);
                    FileUtil.writeText(metaFilePath(), patchMd5);
                }
            } else {
                upgradeType = 0; // apk upgrade
                FileUtil.delete(patchPath);
                tempFilePath = apkPath;
                if (!apkMd5.equals(meta)) {
                    FileUtil.delete(apkPath);
                    FileUtil.writeText(metaFilePath(), apkMd5);
                }
            }
        }
    }

    /**
     * The sidecar path, e.g. "dir/N.meta" next to "dir/N.apk".
     */
    String metaFilePath() {
        return downloadDir + File.separator + packageFileName() + ".meta";
    }

    void markDownloaded() {
        // upgradeType decides which flag the finished download sets, so it must already be set by
        // prepareFiles.
        if (upgradeType == 1) {
            haveLocalPatch = true;
        } else {
            haveLocalApk = true;
        }
    }
}
