/*
 * Reads popup buttons from JSON. Each button gets its text, an action parsed by PopupAction and a
 * popup key, and arrays are read element by element.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A popup button: its text and what it does; NEW_POPUPS opens the popup stored under popupKey.
 */
public class ButtonConfig {
    public String text;
    public PopupAction action;
    public String popupKey;

    /**
     * A null object gives a null button. Missing keys give "" for text and popupKey.
     */
    static ButtonConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        ButtonConfig button = new ButtonConfig();
        button.text = json.optString("text");
        button.action = PopupAction.parse(json.optString("action"));
        button.popupKey = json.optString("popup_key");
        return button;
    }

    /**
     * The result has the array's length. An element that is not an object becomes a null entry, so
     * callers must check each button. A null array gives null.
     */
    static ButtonConfig[] parseAll(org.json.JSONArray array) {
        if (array == null) {
            return null;
        }
        ButtonConfig[] buttons = new ButtonConfig[array.length()];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = parse(array.optJSONObject(i));
        }
        return buttons;
    }
}
