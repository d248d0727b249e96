/*
 * A fluent settings object for the one-key login screen. Each setter stores a value and returns
 * this, and a matching getter reads it back. The layout ids and the default app-name id are
 * resolved by name when an instance is created. The animations and the logo start at 0 until set.
 * The app name can be given as a resource id or as text, and each form is kept in its own field.
 */
package cn.m4399.operate.account.onekey.api;

import android.view.View;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResourceUtil;

public class LoginUiModel {
    /**
     * Null until appName(String) is called. It is kept apart from appNameRes, which still holds
     * its default or the last id set.
     */
    private String appNameText;
    /**
     * These defaults are looked up through ResourceUtil each time an instance is built. The
     * setters overwrite them with any int, unchecked.
     */
    private int appNameRes = ResourceUtil.getStringRes("ct_account_default_app_name");
    private int loginActivityLayout = ResourceUtil.getLayoutRes("ct_account_auth_activity");
    private int privacyConfirmDialogLayout = ResourceUtil.getLayoutRes("ct_account_privacy_dialog");
    private int privacyContentActivityLayout = ResourceUtil.getLayoutRes("ct_account_privacy_webview_activity");

    /**
     * Zero until startActivityAnimation, finishActivityAnimation or finishEnterAnimation(int, int)
     * sets them.
     */
    private int startEnterAnimation;
    private int startExitAnimation;
    private int finishEnterAnimation;
    private int finishExitAnimation;

    private int appLogo;

    /**
     * Null until extendView is called.
     */
    private ExtendViewHolder[] extendViewHolders;

    public LoginUiModel appLogo(int appLogo) {
        this.appLogo = appLogo;
        return this;
    }

    /**
     * 需要显示的文案资源 ID。
     */
    public LoginUiModel appName(int appNameRes) {
        this.appNameRes = appNameRes;
        return this;
    }

    public int appNameRes() {
        return appNameRes;
    }

    public String appNameText() {
        return appNameText;
    }

    /**
     * 设置显示在界面上的扩展视图，最多支持3个。
     *
     * @param extendViewHolders 视图 holder 列表。
     */
    public LoginUiModel extendView(ExtendViewHolder... extendViewHolders) {
        // Calling with no arguments yields an empty array, and an explicit null array is also
        // accepted and stored.
        if (null != extendViewHolders &&
            extendViewHolders.length > 3) {
            Logger.error("Only 3 extended view supported, ignore the excess");
        }
        this.extendViewHolders = extendViewHolders;
        return this;
    }

    public ExtendViewHolder[] extendViewHolders() {
        return extendViewHolders;
    }

    /**
     * 登录结束时 activity 退出的 transition animation。
     *
     * @param enter transition animation of entering.
     * @param exit transition animation of exiting.
     */
    public LoginUiModel finishActivityAnimation(int enter, int exit) {
        finishEnterAnimation = enter;
        finishExitAnimation = exit;
        return this;
    }

    /**
     * 同 {@link #finishActivityAnimation(int, int)}.
     */
    public LoginUiModel finishEnterAnimation(int enter, int exit) {
        finishEnterAnimation = enter;
        finishExitAnimation = exit;
        return this;
    }

    public int finishExitAnimation() {
        return finishExitAnimation;
    }

    /**
     * 一键登录主界面。
     */
    public LoginUiModel loginActivityLayout(int loginActivityLayout) {
        this.loginActivityLayout = loginActivityLayout;
        return this;
    }

    /**
     * 一键登录的隐私协议弹窗界面。
     */
    public LoginUiModel privacyConfirmDialogLayout(int privacyConfirmDialogLayout) {
        this.privacyConfirmDialogLayout = privacyConfirmDialogLayout;
        return this;
    }

    /**
     * 一键登录的隐私协议详情页面界面。
     */
    public int privacyContentActivityLayout() {
        return privacyContentActivityLayout;
    }

    /**
     * 拉起登录界面时 activity 创建的 transition animation。
     *
     * @param enter transition animation of entering.
     * @param exit transition animation of exiting.
     */
    public LoginUiModel startActivityAnimation(int enter, int exit) {
        startEnterAnimation = enter;
        startExitAnimation = exit;
        return this;
    }

    public int startEnterAnimation() {
        return startEnterAnimation;
    }

    public int startExitAnimation() {
        return startExitAnimation;
    }

    public int appLogo() {
        return appLogo;
    }

    /**
     * Sets only the text form. appNameRes is unchanged, so appNameRes() still returns the default
     * or the last id set.
     */
    public LoginUiModel appName(String appName) {
        this.appNameText = appName;
        return this;
    }

    public int loginActivityLayout() {
        return loginActivityLayout;
    }

    public int privacyConfirmDialogLayout() {
        return privacyConfirmDialogLayout;
    }

    public int finishEnterAnimation() {
        return finishEnterAnimation;
    }

    /**
     * 添加到一键登录界面的视图实体定义。
     */
    public final static class ExtendViewHolder {
        /**
         * Both fields are public and final, so a holder cannot change after it is built.
         */
        public final int view;
        public final View.OnClickListener listener;

        public ExtendViewHolder(int view, View.OnClickListener listener) {
            this.view = view;
            this.listener = listener;
        }
    }
}
