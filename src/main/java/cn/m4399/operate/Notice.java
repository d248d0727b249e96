/*
 * Holds one rolling notice parsed from JSON: its content and id, a link configuration, and an
 * optional final time and text.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The rolling notice.
 */
public class Notice {
    public String content, id;

    /**
     * Stays -1, and finalText stays null, when the JSON has no "final" object. If "final" exists
     * but lacks "text", finalText becomes "".
     */
    public long finalTime = -1;
    public String finalText;

    public LinkConfig link;

    void parse(JSONObject object) {
        content = object.optString("content");
        id = object.optString("id");

        // link
        JSONObject linkObj = object.optJSONObject("link");
        // A LinkConfig is always created, even when "link" is absent and linkObj is null.
        link = new LinkConfig();
        link.parse(linkObj);

        // final
        JSONObject finalObj = object.optJSONObject("final");
        if (finalObj != null) {
            finalTime = finalObj.optLong("time", -1);
            finalText = finalObj.optString("text", "");
        }
    }
}
