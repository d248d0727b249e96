/*
 * Parses a play-time heartbeat answer into public fields that callers read directly. parse fills
 * the token and interval, the optional bubble, dialog and page, and a map of follow-on popups
 * keyed by name. When a countdown is present, it also fills the remaining seconds, the countdown
 * dialog and the threshold bubbles. Absent objects leave their fields null.
 */
package cn.m4399.operate;

import cn.m4399.operate.support.network.ResultParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a play-time heartbeat: the session token, the next interval and what to show - a
 * bubble, a dialog, a full page (with the popups it can chain to), or a countdown with its bubbles.
 */
public class HeartbeatResponse implements ResultParser {
    public String token;
    public int interval;
    public Notice bubble;
    public AntiDialog dialog;
    public AntiPage page;
    public Map<String, Object> pageParams = new HashMap<>();
    public AntiDialog countdownDialog;
    public CountdownBubbles countdownBubbles;
    public int remain;

    /**
     * Every answer code the heartbeat acts on carries a body.
     */
    @Override
    public boolean isSuccess(int httpStatus, JSONObject json) {
        // A missing code reads as 0 and falls to the default, so only the listed codes under HTTP
        // 200 count as success. For example, code 402 under HTTP 200 succeeds, while code 200
        // under HTTP 500 does not.
        switch (json.optInt("code")) {
            case 100:
            case 200:
            case 201:
            case 202:
            case 203:
            case 402:
                return httpStatus == 200;
            default:
                return false;
        }
    }

    @Override
    public void parse(JSONObject json) {
        token = json.optString("token");
        interval = json.optInt("interval");
        bubble = parseBubble(json.optJSONObject("bubble"));
        dialog = AntiDialog.parse(json.optJSONObject("dialog"));
        page = AntiPage.parsePage(json.optJSONObject("page"));
        JSONObject params = json.optJSONObject("page_params");
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject popup = params.optJSONObject(key);
                // The type picks the parser: "page" and "bubble" have their own, and any other
                // type, or none, is parsed as an action page.
                String type = popup.optString("type");
                if ("page".equals(type)) {
                    pageParams.put(key, AntiPage.parsePage(popup));
                } else if ("bubble".equals(type)) {
                    pageParams.put(key, parseBubble(popup));
                } else {
                    pageParams.put(key, ActionPage.parse(popup));
                }
            }
        }
        JSONObject countdown = json.optJSONObject("countdown");
        if (countdown != null) {
            remain = countdown.optInt("remain");
            countdownDialog = AntiDialog.parse(countdown.optJSONObject("dialog"));
            countdownBubbles = new CountdownBubbles();
            JSONArray bubbles = countdown.optJSONArray("bubbles");
            // A missing bubbles array leaves the countdown with no thresholds.
            for (int i = 0; bubbles != null && i < bubbles.length(); i++) {
                JSONObject item = bubbles.optJSONObject(i);
                int threshold = item.optInt("threshold");
                // The list keeps the thresholds in the server's order, while the map gives each
                // threshold its bubble. A repeated threshold appears twice in the list but keeps
                // only the later bubble.
                countdownBubbles.thresholds.add(threshold);
                countdownBubbles.bubbles.put(threshold, parseBubble(item.optJSONObject("bubble")));
            }
        }
    }

    private static Notice parseBubble(JSONObject json) {
        // Null in gives null out, so absent bubbles stay null in the fields and maps.
        if (json == null) {
            return null;
        }
        Notice notice = new Notice();
        notice.parse(json);
        return notice;
    }

    /**
     * The bubbles of a countdown, each shown when the remaining seconds reach its threshold.
     */
    public static class CountdownBubbles {
        public final List<Integer> thresholds = new ArrayList<>();
        public final Map<Integer, Notice> bubbles = new HashMap<>();
    }
}
