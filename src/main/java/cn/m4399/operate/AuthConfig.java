/*
 * Holds the texts, buttons and links of the identity page, filled from JSON by parse. Every field
 * that holds an object starts non-null. parse replaces close, account and commit with new Items,
 * but changes foreign, link and destroyLink in place. Nested objects that are absent keep the
 * values they had before.
 */
package cn.m4399.operate;

import org.json.JSONObject;

/**
 * The texts and switches of the identity (real-name) page.
 */
public class AuthConfig {
    public String title;
    public String nameLabel;
    public String identifyLabel;
    public String nameHint;
    public String serialHint;
    public String tip;
    public String copyId;
    public String copyPhone;
    /**
     * These defaults mean a page that was never parsed still has non-null items with empty text.
     */
    public Item close = new Item();
    public Item account = new Item();
    public Item commit = new Item();
    public Foreign foreign = new Foreign();
    public LinkConfig link = new LinkConfig();
    public LinkText destroyLink = new LinkText();

    void parse(JSONObject json) {
        title = json.optString("title");
        nameLabel = json.optString("name_label");
        identifyLabel = json.optString("identify_label");
        nameHint = json.optString("name_hint");
        serialHint = json.optString("serial_hint");
        tip = json.optString("tip");
        copyId = json.optString("copy_id");
        copyPhone = json.optString("copy_phone");
        // Item.parse never returns null, so a missing "close" object still gives an invisible Item
        // with empty text and url.
        close = Item.parse(json.optJSONObject("close"));
        account = Item.parse(json.optJSONObject("account"));
        commit = Item.parse(json.optJSONObject("commit"));
        JSONObject foreignJson = json.optJSONObject("foreign");
        // When "foreign" is absent, foreign keeps its previous text and url format, which are ""
        // on a fresh object.
        if (foreignJson != null) {
            foreign.text = foreignJson.optString("text");
            foreign.urlFormat = foreignJson.optString("url_format");
        }
        link.parse(json.optJSONObject("link"));
        JSONObject destroy = json.optJSONObject("destroy_link");
        // Without "destroy_link", all four LinkText fields stay null. They have no empty-string
        // defaults, unlike Item and Foreign.
        if (destroy != null) {
            destroyLink.url = destroy.optString("url");
            destroyLink.text = destroy.optString("text");
            destroyLink.highlight = destroy.optString("highlight");
            destroyLink.title = destroy.optString("title");
        }
    }

    public static class Item {
        public String text = "";
        public String url = "";
        public boolean visible;

        /**
         * A null JSON object gives text "", url "" and visible false. With JSON present, missing
         * keys give the same values through optString and optBoolean.
         */
        static Item parse(JSONObject json) {
            Item item = new Item();
            if (json != null) {
                item.text = json.optString("text");
                item.url = json.optString("url");
                item.visible = json.optBoolean("visible");
            }
            return item;
        }
    }

    public static class Foreign {
        public String text = "";
        public String urlFormat = "";
    }

    public static class LinkText {
        public String url;
        public String text;
        public String highlight;
        public String title;
    }
}
