/*
 * Stand-in for the operate centre's servers (outside servers that can't be had here): an okhttp
 * MockWebServer on 127.0.0.1. With the setting key_server_environment on and
 * key_server_environment_address set to baseUrl(), ServerEnv sends "https://host/path" to
 * "<base>/host/path"; the answers come from the request and from what earlier requests stored.
 * Hosts routed with route(host, dispatcher) go to that dispatcher (the temporary-account server).
 * Every form request is kept: calls(path) gives its parameters.
 */
package cn.m4399.operate.standin;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class OperateServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Dispatcher> routes = new HashMap<>();
    private final Map<String, JSONObject> games = new HashMap<>();
    private final List<String[]> calls = new ArrayList<>();
    private final Map<String, Map<String, String>> params = new HashMap<>();
    /** login state -> uid, while the session lasts */
    private final Map<String, String> states = new HashMap<>();
    private int failures;
    private int failureStatus;

    public OperateServer start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public String baseUrl() {
        return server.url("/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    public void route(String host, Dispatcher dispatcher) {
        routes.put(host, dispatcher);
    }

    /** A game the configuration server knows: the operate_config fields it answers with. */
    public synchronized JSONObject addGame(String gameKey) throws Exception {
        JSONObject operate = new JSONObject()
                .put("id", 1000 + games.size())
                .put("game_union", "u" + gameKey.hashCode())
                .put("game_name", "Game " + gameKey)
                .put("game_client_id", "c" + Math.abs(gameKey.hashCode()))
                .put("heartbeat_time_interval", 20)
                .put("gamewatcher_time_interval", 5);
        games.put(gameKey, operate);
        return operate;
    }

    /** The next count answers are this HTTP status. */
    public synchronized void failNext(int count, int status) {
        failures = count;
        failureStatus = status;
    }

    /** The parameters of each request to a path ending with this, oldest first. */
    public synchronized List<Map<String, String>> calls(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        for (String[] call : calls) {
            if (call[0].endsWith(path)) {
                found.add(params.get(call[1]));
            }
        }
        return found;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String path = request.getRequestUrl().encodedPath();
        String host = path.split("/")[1];
        if (routes.containsKey(host)) {
            return routes.get(host).dispatch(request);
        }
        synchronized (this) {
            Map<String, String> form = form(request);
            String id = String.valueOf(calls.size());
            calls.add(new String[]{path, id});
            params.put(id, form);
            if (failures > 0) {
                failures--;
                return new MockResponse().setResponseCode(failureStatus).setBody("unavailable");
            }
            try {
                JSONObject answer = answer(path.substring(host.length() + 1), form);
                return answer == null ? new MockResponse().setResponseCode(404)
                        : new MockResponse().setHeader("Content-Type", "application/json; charset=UTF-8").setBody(answer.toString());
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    private JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/openapiv2/game-conf.html":
                return gameConfig(new JSONObject(form.get("device")).optString("GAME_KEY"));
            case "/openapiv2/oauth-out.html":
                return states.remove(form.get("state")) != null ? status(200, "success") : status(98, "登录状态已失效");
            case "/playtime/collect.html":
            case "/playtime/report_error.html":
            case "/openapiv2/report-index.html":
                return status(200, "success");
            default:
                return null;
        }
    }

    private JSONObject gameConfig(String gameKey) throws Exception {
        JSONObject operate = games.get(gameKey);
        if (operate == null) {
            return status(1001, "游戏不存在");
        }
        return status(200, "success").put("result", new JSONObject()
                .put("operate_config", operate)
                .put("popwindow_config", new JSONObject())
                .put("anti_indulge_config", new JSONObject())
                .put("common_config", new JSONObject()));
    }

    private static JSONObject status(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new LinkedHashMap<>();
        String query = request.getRequestUrl().encodedQuery();
        String body = request.getBody().readUtf8();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception ignored) {
                }
            }
        }
        return form;
    }
}
