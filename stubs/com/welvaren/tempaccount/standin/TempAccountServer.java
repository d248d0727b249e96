/*
 * Stand-in for the temporary-account server (an outside server that can't be had here): an okhttp
 * MockWebServer on 127.0.0.1 that answers service/info/get_shouyou_game, service/verify/temp_key and
 * oauth2/temp_login from the request and from what it has handed out. Point ApiHost.baseUrl at
 * baseUrl().
 *
 * provisionDevice stands in for the maker's other apps, which leave a device id (sydid) on the device
 * under the key this server gives that device; LocalKeyStore reads it from there.
 */
package com.welvaren.tempaccount.standin;

import android.content.Context;

import com.welvaren.tempaccount.util.DeviceInfo;
import com.welvaren.tempaccount.util.LocalKeyStore;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class TempAccountServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    /** gamekey -> {client_id, client_key} */
    private final Map<String, String[]> games = new HashMap<String, String[]>();
    /** sydid handed out -> its suid, null until its first login */
    private final Map<String, String> suids = new HashMap<String, String>();
    private final AtomicInteger nextSuid = new AtomicInteger(100001);
    private volatile long delayMillis;

    public TempAccountServer start() throws IOException {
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

    public synchronized void addGame(String gameKey) {
        games.put(gameKey, new String[]{"c" + md5(gameKey).substring(0, 8), UUID.randomUUID().toString()});
    }

    /** Answers every later request only after this long. */
    public void setDelay(long millis) {
        this.delayMillis = millis;
    }

    public synchronized String provisionDevice(Context context, String gameKey) {
        String[] game = games.get(gameKey);
        String did = DeviceInfo.getInstance(context).did;
        String sydid = "sy" + md5(UUID.randomUUID().toString()).substring(0, 16);
        suids.put(sydid, null);
        String clientId = DeviceInfo.clientId;
        // The store's file names depend on the client id of the game.
        DeviceInfo.clientId = game[0];
        new LocalKeyStore(context).saveKey(sydid, deviceKey(game, did));
        DeviceInfo.clientId = clientId;
        return sydid;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        JSONObject body = new JSONObject();
        try {
            if (path.endsWith("/service/info/get_shouyou_game")) {
                transformKey(url.queryParameter("gamekey"), body);
            } else if (path.endsWith("/service/verify/temp_key")) {
                fetchKey(url, body);
            } else if (path.endsWith("/oauth2/temp_login")) {
                tempLogin(url, body);
            } else {
                return new MockResponse().setResponseCode(404);
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setBody(body.toString()).setHeadersDelay(delayMillis, TimeUnit.MILLISECONDS);
    }

    private void transformKey(String gameKey, JSONObject body) throws Exception {
        if (gameKey == null || gameKey.length() == 0) {
            body.put("error_code", 1003);
            return;
        }
        String[] game = games.get(gameKey);
        if (game == null) {
            body.put("error_code", 1004);
            return;
        }
        body.put("error_code", 2000);
        body.put("msg", new JSONObject().put("client_id", game[0]).put("client_key", game[1]));
    }

    private void fetchKey(HttpUrl url, JSONObject body) throws Exception {
        String[] game = gameOf(url.queryParameter("client_id"));
        String did = url.queryParameter("did");
        if (game == null || did == null) {
            body.put("error_code", 102).put("error_msg", "缺少游戏ID或设备ID");
        } else if (!signed(url, game, did)) {
            body.put("error_code", 103).put("error_msg", "sign签名验证失败");
        } else {
            body.put("sykey", deviceKey(game, did));
        }
    }

    private void tempLogin(HttpUrl url, JSONObject body) throws Exception {
        String[] game = gameOf(url.queryParameter("client_id"));
        String did = url.queryParameter("did");
        String sydid = url.queryParameter("sydid");
        if (game == null || did == null || sydid == null) {
            body.put("error_code", 102);
        } else if (!signed(url, game, did)) {
            body.put("error_code", 103);
        } else if (!suids.containsKey(sydid)) {
            body.put("error_code", 106);
        } else {
            if (suids.get(sydid) == null) {
                suids.put(sydid, String.valueOf(nextSuid.getAndIncrement()));
            }
            body.put("suid", suids.get(sydid)).put("username", "tmp" + suids.get(sydid));
        }
    }

    private String[] gameOf(String clientId) {
        for (String[] game : games.values()) {
            if (game[0].equals(clientId)) {
                return game;
            }
        }
        return null;
    }

    /** The client signs did + client_key. */
    private static boolean signed(HttpUrl url, String[] game, String did) {
        return md5(did + game[1]).equalsIgnoreCase(url.queryParameter("sign"));
    }

    private static String deviceKey(String[] game, String did) {
        return md5(did + game[1] + "sykey");
    }

    private static String md5(String text) {
        return ByteString.encodeUtf8(text).md5().hex();
    }
}
