/*
 * Records whether an app is installed and its version code; these default to false and 0 until
 * set.
 */
package com.sp.sdk.entity;

/**
 * 应用安装信息
 */
public class InstallAppInfo {

    private boolean install;
    private int versionCode;

    public boolean isInstall() {
        return install;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
