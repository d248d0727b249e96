/*
 * Holds the server-supplied texts and buttons for the real-name form and fills them from JSON
 * through the ResultParser contract. isSuccess decides whether a reply counts, and parse copies
 * each field, handing nested objects to the small nested classes; missing string keys become empty
 * strings through optString.
 */
package cn.m4399.operate.aga.auth;

import cn.m4399.operate.support.network.ResultParser;

import org.json.JSONObject;

public class AuthParams implements ResultParser {
    public String title;
    public String lawContent;
    public String labelName;
    public String labelIdcard;
    public TipInfo demoTips;
    public TipInfo inputNamePlaceholder;
    public TipInfo inputIdcardPlaceholder;
    public ButtonInfo cancelButton;
    public ButtonInfo okButton;
    public AuthLink authLink;

    @Override
    public boolean isSuccess(int code, JSONObject jsonResult) {
        // The status code is ignored; a reply succeeds only when it carries a "result" object.
        return jsonResult.optJSONObject("result") != null;
    }

    @Override
    public void parse(JSONObject data) {
        title = data.optString("title");
        lawContent = data.optString("law_content");
        labelName = data.optString("label_name");
        labelIdcard = data.optString("label_idcard");

        // Each tip holder is non-null afterwards, because parseTips returns a fresh empty TipInfo
        // when the key is absent.
        demoTips = new TipInfo().parseTips(data.optJSONObject("demo_tips"));
        inputNamePlaceholder = new TipInfo().parseTips(data.optJSONObject("input_name_placeholder"));
        inputIdcardPlaceholder = new TipInfo().parseTips(data.optJSONObject("input_idcard_placeholder"));

        cancelButton = new ButtonInfo();
        cancelButton.parseButton(data.optJSONObject("btn_cancel"));

        okButton = new ButtonInfo();
        okButton.parseButton(data.optJSONObject("btn_ok"));

        authLink = new AuthLink();
        // authLink is created first, so it is never null even when "aut_link" is missing; its
        // fields then stay null and zero.
        if (data.optJSONObject("aut_link") != null) {
            authLink.parseLink(data.optJSONObject("aut_link"));
        }
    }


    static class TipInfo {
        String add;
        String update;
        String demoRealname;
        String demoIdcard;

        /**
         * Returns this after filling it, or a different, empty instance when data is null, so
         * callers must use the return value rather than the receiver.
         */
        private TipInfo parseTips(JSONObject data) {
            if (data == null) {
                return new TipInfo();
            }
            add = data.optString("add");
            update = data.optString("update");
            demoRealname = data.optString("demo_realname");
            demoIdcard = data.optString("demo_idcard");
            return this;
        }
    }

    public static class ButtonInfo {
        public String name;
        public String func;

        private void parseButton(JSONObject data) {
            if (data == null) {
                return;
            }
            name = data.optString("name", "");
            func = data.optString("func", "");
        }
    }

    static class AuthLink {
        String url;
        String name;
        int forumsId;
        int tid;

        private void parseLink(JSONObject data) {
            if (data == null) {
                return;
            }
            url = data.optString("url");
            name = data.optString("name", "");
            forumsId = data.optInt("forums_id");
            // Missing numeric keys give 0 for forums_id as well as tid.
            tid = data.optInt("tid", 0);
        }
    }

}
