/*
 * Immutable label and icon resource id for one share target.
 */
package cn.m4399.operate.screenshot;

/**
 * An app the screenshot can be shared to: its label and icon.
 */
class ShareChannel {
    final String label;
    final int iconRes;

    ShareChannel(String label, int iconRes) {
        this.label = label;
        this.iconRes = iconRes;
    }
}
