/*
 * Wraps the two server calls behind the notice popup. Each is a POST that carries the current
 * login state and the configured game key. fetchNotice hands its response to NoticeInfo, which
 * decides success and then fills in id, title and content. closeNotice adds the notice id as nid.
 */
package cn.m4399.operate.account.notice;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.support.network.HttpResponse2;
import cn.m4399.operate.support.network.RequestBuilder;
import cn.m4399.operate.support.network.ResultParser;

import org.json.JSONObject;

class NoticeApi {
    private static final String NOTICE_URL =
            "https://m.api.example/openapiv2/complaint-notice.html";
    private static final String NOTICE_CLOSE_URL =
            "https://m.api.example/openapiv2/complaint-closeNotice.html";

    /**
     * executeAsync creates this parser from its class, and isSuccess gates parse. Absent keys
     * leave id at 0 and the strings empty, through the opt* defaults.
     */
    static class NoticeInfo implements ResultParser {
        int id;
        String title;
        String content;

        @Override
        public boolean isSuccess(int status, JSONObject json) {
            // A response counts only if its code field is 200 and its result key is present and
            // non-null. A missing code reads as 0 and fails.
            return json.optInt("code") == 200
                && !json.isNull("result");
        }

        @Override
        public void parse(JSONObject json) {
            id = json.optInt("id");
            title = json.optString("title");
            content = json.optString("content");
        }
    }

    /**
     * Fetch the notice.
     *
     * @param callback the callback with result.
     */
    static void fetchNotice(ResultCallback<NoticeInfo> callback) {
        // Both parameters are read when the call is made, so they reflect the login state and
        // configuration at that moment.
        RequestBuilder.post().setUrl(NOTICE_URL).addParam("state",
            OperateContext.getInstance().getLoginResult().state).addParam("gamekey",
            OperateCenter.getInstance().getConfig().getGameKey())
                .executeAsync(NoticeInfo.class, callback);
    }

    /**
     * Close the notice with notice id.
     *
     * @param id The notice id.
     */
    static void closeNotice(int id) {
        // Sent off the UI thread; the outcome is not reported back to the caller.
        RequestBuilder.post().setUrl(NOTICE_CLOSE_URL).addParam("state",
            OperateContext.getInstance().getLoginResult().state).addParam("gamekey",
            OperateCenter.getInstance().getConfig().getGameKey())
                .addParam("nid", String.valueOf(id)).executeAsyncRaw(new ResultCallback<HttpResponse2>() {
                    @Override
                    public void onResult(ApiResult<HttpResponse2> result) {
                    }
                });
    }
}
