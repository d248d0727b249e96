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
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class OperateServer extends Dispatcher {
    /** Where the login page's form goes; the SDK catches this address and asks it itself. */
    public static final String CALLBACK_URL = "https://m.gameapi.example/openapi/oauth-callback.html";
    private static final String LOGIN_PAGE = "/openapi/oauth-login.html";
    private final MockWebServer server = new MockWebServer();
    private final Map<String, Dispatcher> routes = new HashMap<>();
    private final Map<String, JSONObject> games = new HashMap<>();
    private final List<String[]> calls = new ArrayList<>();
    private final Map<String, Map<String, String>> params = new HashMap<>();
    /** login state -> username, while the session lasts */
    private final Map<String, String> states = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    /** refresh token -> username */
    private final Map<String, String> refreshTokens = new HashMap<>();

    /** An account of the login server. */
    public static class User {
        public final String uid;
        public final String username;
        public final String password;
        public String nick;
        public boolean activated = true;
        /** The server asks to sync the game's user to this account at its next login. */
        public boolean needsSync;
        public int phoneBound = 2;

        User(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
            this.nick = "昵称" + username;
        }
    }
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

    public synchronized User addUser(String username, String password) {
        User user = new User(String.valueOf(30000001 + users.size()), username, password);
        users.put(username, user);
        return user;
    }

    /** A refresh token for this user, as the game-box app holds for its signed-in player. */
    public synchronized String refreshToken(String username) {
        String token = "rt" + UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(token, username);
        return token;
    }

    /** Whether the server still holds this login state. */
    public synchronized boolean isSession(String state) {
        return states.containsKey(state);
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

    /** The login page: a form for browsers (the WebView names itself in X-Requested-With), a status for probes. */
    private MockResponse loginPage(RecordedRequest request) {
        if (request.getHeader("X-Requested-With") == null) {
            return new MockResponse().setBody("{\"code\":200,\"message\":\"ok\"}");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=UTF-8").setBody(
                "<html><head><title>登录</title></head><body>"
                        + "<form method=\"get\" action=\"" + CALLBACK_URL + "\">"
                        + "<input name=\"username\"/><input name=\"password\" type=\"password\"/>"
                        + "<button type=\"submit\">登录</button></form></body></html>");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String path = request.getRequestUrl().encodedPath();
        String host = path.split("/")[1];
        if (routes.containsKey(host)) {
            return routes.get(host).dispatch(request);
        }
        if (path.endsWith(LOGIN_PAGE)) {
            return loginPage(request);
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
            case "/openapiv2/oauth.html":
                return oauth(form);
            case "/openapi/oauth-callback.html": {
                User user = form.get("username") == null ? null : users.get(form.get("username"));
                return user != null && !user.password.equals(form.get("password")) ? status(92, "密码错误") : login(user);
            }
            case "/openapiv2/oauth-getinfobyrefresh.html": {
                String username = refreshTokens.get(form.get("refresh_token"));
                return login(username == null ? null : users.get(username));
            }
            case "/openapiv2/oauth-activate.html":
                return session(form.get("state")) != null ? status(200, "success") : status(98, "登录状态已失效");
            case "/openapiv2/oauth-syncGameUser.html": {
                User user = session(form.get("state"));
                if (user == null) {
                    return status(98, "登录状态已失效");
                }
                user.needsSync = false;
                return status(200, "success").put("result", account(user, form.get("state")));
            }
            case "/openapiv2/label-index.html":
                return status(200, "success").put("result", new JSONObject().put("func_switch", ""));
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

    /** The user of a live login state, or null. */
    private User session(String state) {
        String username = state == null ? null : states.get(state);
        return username == null ? null : users.get(username);
    }

    private JSONObject account(User user, String state) throws Exception {
        return new JSONObject().put("uid", user.uid).put("state", state).put("username", user.username)
                .put("nick", user.nick).put("access_token", "t" + Integer.toHexString(state.hashCode()))
                .put("activated", user.activated).put("phone_bound", user.phoneBound);
    }

    /** oauth.html: a live state is logged in (100), a refresh reloads it (200); otherwise the login pages (607). */
    private JSONObject oauth(Map<String, String> form) throws Exception {
        String state = form.get("state");
        User user = session(state);
        if ("1".equals(form.get("refresh"))) {
            return user == null ? status(98, "登录状态已失效") : status(200, "success").put("result", account(user, state));
        }
        if (user != null) {
            return status(100, "success").put("result", account(user, state));
        }
        String page = baseUrl() + "m.4399api.com" + LOGIN_PAGE;
        return status(607, "请登录").put("result", new JSONObject().put("login_url", page + "?display=sdk")
                .put("login_url_backup", page + "?display=sdk&backup=1").put("login_url_phone", page + "?display=sdk&type=phone")
                .put("login_url_backup_phone", page + "?display=sdk&type=phone&backup=1"));
    }

    /** A new session state for a user who proved who he is (password or refresh token). */
    private JSONObject login(User user) throws Exception {
        if (user == null) {
            return status(91, "用户不存在");
        }
        String state = "st" + UUID.randomUUID().toString().replace("-", "");
        states.put(state, user.username);
        if (user.needsSync) {
            return status(102, "同步游戏账号").put("result", new JSONObject().put("user", account(user, state))
                    .put("config", new JSONObject().put("title", "同步游戏账号").put("content", "将本机游戏进度同步到 <b>" + user.username + "</b>")
                            .put("account", "账号：" + user.username).put("nickname", "昵称：" + user.nick)
                            .put("btn_ok", new JSONObject().put("name", "确认同步"))));
        }
        return status(100, "success").put("result", account(user, state));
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
