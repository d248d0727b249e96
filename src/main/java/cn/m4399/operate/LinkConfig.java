/*
 * Holds a link read from JSON. parse overwrites every field from the object, using empty strings,
 * 0, or null for routeParam where keys are missing.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * A link in a notice or popup: a page of the game box (routeId, routeParam) or else a web page.
 */
public class LinkConfig {
    public String title = "";
    public String url = "";
    public int routeId;
    public String routeParam;

    /**
     * A null object leaves the link empty.
     */
    void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        url = json.optString("url");
        routeId = json.optInt("route_id");
        routeParam = json.optString("route_param", null);
    }
}
