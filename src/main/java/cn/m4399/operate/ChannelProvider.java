/*
 * Finds the installer package of the game on init and keeps it. The value is "" for an unknown
 * installer or any failure. getChannel returns "" until init has run.
 */
package cn.m4399.operate;

/**
 * The channel the game was installed from: the installer's package name, "" when unknown.
 */
class ChannelProvider {
    private String channel = "";

    void init() {
        try {
            String installer = AppContext.getAppContext().getPackageManager()
                    .getInstallerPackageName(AppContext.getAppContext().getPackageName());
            channel = installer == null ? "" : installer;
        } catch (Exception e) {
            channel = "";
        }
    }

    String getChannel() {
        return channel;
    }
}
