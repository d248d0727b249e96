/*
 * Parses one anti-addiction dialog from JSON. Absent strings become "" and absent booleans become
 * false, while a missing buttons array leaves buttons null. firstInstallOnly and timeout are
 * copied straight from the JSON flags.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * An anti-addiction dialog: its text, tips, buttons and detail link. A timeout dialog ends the
 * play-time watch.
 */
public class AntiDialog {
    public String content;
    public String tips;
    public ButtonConfig[] buttons;
    public LinkConfig link;
    public boolean firstInstallOnly;
    public boolean timeout;

    /**
     * A null JSON object gives a null dialog, so callers must check the result.
     */
    static AntiDialog parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AntiDialog dialog = new AntiDialog();
        dialog.content = json.optString("content");
        dialog.tips = json.optString("tips");
        dialog.buttons = ButtonConfig.parseAll(json.optJSONArray("buttons"));
        // A LinkConfig is always created, even when the JSON has no "link" object.
        dialog.link = new LinkConfig();
        dialog.link.parse(json.optJSONObject("link"));
        dialog.firstInstallOnly = json.optBoolean("first_install_only");
        dialog.timeout = json.optBoolean("timeout");
        return dialog;
    }

    @Override
    public String toString() {
        return "AntiDialog{" + content + ", timeout=" + timeout + "}";
    }
}
