/*
 * Reads an anti-addiction page as an identity page plus its own fields. AuthConfig.parse fills the
 * inherited texts and items first, then the first-install flag and the two extra buttons are read.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A full anti-addiction page: an identity page with a close and a switch-account button.
 */
public class AntiPage extends AuthConfig {
    public boolean firstInstallOnly;
    public ButtonConfig closeButton;
    public ButtonConfig switchAccountButton;

    static AntiPage parsePage(JSONObject json) {
        if (json == null) {
            return null;
        }
        AntiPage page = new AntiPage();
        page.parse(json);
        page.firstInstallOnly = json.optBoolean("first_install_only");
        // A missing close_button or switch_account_button leaves that field null.
        page.closeButton = ButtonConfig.parse(json.optJSONObject("close_button"));
        page.switchAccountButton = ButtonConfig.parse(json.optJSONObject("switch_account_button"));
        return page;
    }
}
