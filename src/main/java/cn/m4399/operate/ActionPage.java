/*
 * Builds an ActionPage from a popup's JSON. The title, tip text and destroy text fill the AuthTip
 * fields, and the buttons array becomes ButtonConfig entries; a missing array leaves buttons null.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A tip page with buttons, chained from another popup.
 */
public class ActionPage extends AuthTip {
    public ButtonConfig[] buttons;

    static ActionPage parse(JSONObject json) {
        ActionPage page = new ActionPage();
        page.title = json.optString("title");
        page.tipText = json.optString("tip_text");
        page.destroyText = json.optString("destroy_text");
        page.buttons = ButtonConfig.parseAll(json.optJSONArray("buttons"));
        return page;
    }
}
