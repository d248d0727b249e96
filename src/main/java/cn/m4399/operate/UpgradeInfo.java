/*
 * Carries the result of an upgrade check for a subclass to fill: the version, the APK and patch
 * addresses, their sizes and checksums, and whether a matching file is already on disk.
 * upgradeType picks the variant. upgradeSize and havePreparedFile read the patch fields when it is
 * 1 and the APK fields for any other value.
 */
package cn.m4399.operate;

/**
 * What an upgrade check found: the new version, its APK or patch, and the local files that can be
 * reused.
 */
public abstract class UpgradeInfo {
    protected int code;
    protected String message;
    protected String id;
    protected String versionName;
    protected int versionCode;
    /** Release time in milliseconds. */
    protected long dateline;
    protected boolean isCompel;
    protected String upgradeMsg;
    protected String apkPackage;
    protected String apkMd5;
    protected String apkSize;
    /**
     * Returned by upgradeSize whenever upgradeType is not 1.
     */
    protected long apkSizeByte;
    protected String apkUrl;
    protected String patchUrl;
    protected String patchSize;
    protected long patchSizeByte;
    protected String patchMd5;
    protected String sourceDir;
    protected String sourceMd5;
    protected String tempFilePath;
    protected String downloadDir;
    /**
     * Read by havePreparedFile only for a whole-APK upgrade, just as haveLocalPatch is read only
     * for a patch one.
     */
    protected boolean haveLocalApk;
    protected boolean haveLocalPatch;
    /** 1 for a patch upgrade, 0 for a whole APK. */
    protected int upgradeType;

    public String tempFilePath() {
        return tempFilePath;
    }

    public String apkUrl() {
        return apkUrl;
    }

    public String apkMd5() {
        return apkMd5;
    }

    public String patchUrl() {
        return patchUrl;
    }

    public String patchMd5() {
        return patchMd5;
    }

    public boolean isCompel() {
        return isCompel;
    }

    public String upgradeMsg() {
        return upgradeMsg;
    }

    public long dateline() {
        return dateline;
    }

    public String apkVersionName() {
        return versionName;
    }

    public long apkSizeByte() {
        return apkSizeByte;
    }

    public long patchSizeByte() {
        return patchSizeByte;
    }

    /**
     * The bytes to download: the patch for a patch upgrade, else the APK.
     */
    public long upgradeSize() {
        // Example: upgradeType 1 with patchSizeByte 2048 gives 2048, while upgradeType 0, or any
        // other value, gives apkSizeByte.
        return upgradeType == 1 ? patchSizeByte : apkSizeByte;
    }

    /**
     * Whether the file of this upgrade is already downloaded.
     */
    public boolean havePreparedFile() {
        return upgradeType == 1 ? haveLocalPatch : haveLocalApk;
    }
}
