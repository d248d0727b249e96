/*
 * Runs the SDK's network layer end to end against SpPlatformServer instances in the test process,
 * with Robolectric supplying the Android side. For each test, setUp builds an Activity and starts
 * two servers, and startPlatform points the SDK at one or both base URLs before the test acts.
 * h5Login drives LoginModel the way an H5 page does and reads the answer back from the broadcast
 * it produces. The jsResults list is state shared with the receiver registered in setUp, so it is
 * cleared before each login and waited on until it fills.
 */
package com.sp.sdk.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sp.sdk.SpTestPlatform;
import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.standin.SpPlatformServer;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XDevicesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The SP network layer against the stand-in platform: the encrypted LOGIN round trip, domain
 * failover, a resumed download and a pay result over the WebSocket.
 */
@RunWith(RobolectricTestRunner.class)
public class SpNetworkTest {

    private Activity activity;
    private SpPlatformServer server;
    /**
     * Second server, used only as the fallback domain in the failover test, though setUp starts it
     * for every test.
     */
    private SpPlatformServer spare;
    /**
     * Filled in arrival order by the receiver registered in setUp with every
     * action_js_callback_result broadcast; h5Login reads only the first entry.
     */
    private final List<Intent> jsResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // setup() takes the Activity through create, start and resume, so it can register
        // receivers and record the activities started later.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SpTestPlatform.server(activity);
        spare = SpTestPlatform.server(activity);
        // Registered as not exported, so broadcasts from other apps never reach the list; every
        // h5Login wait depends on this receiver being in place.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                jsResults.add(intent);
            }
        }, new IntentFilter("action_js_callback_result"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() throws Exception {
        // Both servers are stopped even in tests that never touched spare, since setUp always
        // starts two.
        server.stop();
        spare.stop();
    }

    /**
     * Domains reach SpTestPlatform.start in the order given; the failover test passes the broken
     * server first and expects spare to end up as BASE_URL.
     */
    private void startPlatform(String... domains) throws Exception {
        SpTestPlatform.start(activity, domains);
    }

    /**
     * Calls LoginModel.login with the JSON an H5 page would send and blocks until the result
     * broadcast arrives; the method_name sent comes back as the methodName extra and is checked
     * before resultStr is parsed.
     */
    private JSONObject h5Login(String username, String password) throws Exception {
        // Cleared first, so the wait below ends only on this call's broadcast and get(0) is this
        // call's answer rather than an earlier login's.
        jsResults.clear();
        new LoginModel(activity).login(new JSONObject().put("username", username).put("password", password)
                .put("method_name", "onLogin"), new ParamsGenerate(activity));
        SpTestPlatform.waitFor(() -> !jsResults.isEmpty());
        assertEquals("onLogin", jsResults.get(0).getStringExtra("methodName"));
        return new JSONObject(jsResults.get(0).getStringExtra("resultStr"));
    }

    @Test
    public void loginGoesEncryptedToThePlatformAndSavesTheAccount() throws Exception {
        startPlatform(server.baseUrl());
        server.addUser("player01", "secret1");

        JSONObject reply = h5Login("player01", "secret1");
        assertEquals(0, reply.getInt("status"));
        assertEquals("player01", reply.getJSONObject("user").getString("username"));
        // A successful login saves the account locally with type "1", the same type
        // AccountStoreTest expects for an account saved by login.
        assertEquals("1", CommonUtil.getLoginAccount("player01").getType());
        // The server received the plain password, so whatever the SDK does to the request on the
        // wire is undone on the server side.
        assertEquals("secret1", server.calls("login").get(0).getString("password"));
        // After login the WebSocket address points at the loopback host, which is what lets the
        // pay socket test talk to the local server.
        assertTrue(Constant.WEBSOCKET_URL.startsWith("ws://127.0.0.1:"));

        reply = h5Login("player01", "wrong-password");
        // A wrong password is refused with status -1 and this message.
        assertEquals(-1, reply.getInt("status"));
        assertEquals("账号信息已过期,请重新输入密码进行登陆", reply.getString("msg"));
        // An unknown name gives null, not an empty account.
        assertNull(CommonUtil.getLoginAccount("nobody"));
    }

    @Test
    public void aFailingDomainGivesWayToTheNextOne() throws Exception {
        // The first server answers sdk_config with an error, so the SDK has to move on to spare to
        // get a config.
        server.setConfigBroken(true);
        // Reset first so the wait below ends only once a config load in this test has finished;
        // qrcode_login reaching 1 is the sign the test waits on.
        MasterAPI.getInstance().qrcode_login = 0;
        startPlatform(server.baseUrl(), spare.baseUrl());

        SpTestPlatform.waitFor(() -> MasterAPI.getInstance().qrcode_login == 1);
        // Each domain is asked exactly once: the broken one is not retried and the spare is not
        // asked twice.
        assertEquals(1, server.calls("sdk_config").size());
        assertEquals(1, spare.calls("sdk_config").size());
        // The working domain becomes the base URL for the calls that follow.
        assertEquals(spare.baseUrl(), Constant.BASE_URL);
    }

    @Test
    public void theSplashDownloadResumesWhereTheFileStops() throws Exception {
        // 5000 bytes whose values follow their position (byte i*7, so i=37 gives 259, stored as
        // 3), so data resumed at the wrong offset would not compare equal.
        byte[] image = new byte[5000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7);
        }
        // The value addDownload returns becomes animation_portrait in the served config, which is
        // what sends the SDK to this file.
        server.setConfig("animation_portrait", server.addDownload("splash_portrait.png", image));
        // The first 2000 bytes are already written to the cache file the SDK downloads into, so
        // the download should resume rather than start over.
        File partial = new File(XDevicesUtil.getDiskCacheDir(activity), "splash_portrait.png");
        partial.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(partial);
        out.write(image, 0, 2000);
        out.close();

        startPlatform(server.baseUrl());
        // The SDK sets the isSplashDown preference once the splash file is complete; the test
        // polls it.
        SpTestPlatform.waitFor(() -> (boolean) com.sp.sdk.utils.XPreferenceUtil.getPreference(activity, "isSplashDown", false));
        assertArrayEquals(image, Files.readAllBytes(partial.toPath()));
        // The Range header starts at 1999, one byte before the 2000 on disk, so the last byte held
        // is fetched again; since the file still matches exactly, that byte was written over, not
        // appended.
        assertEquals("bytes=1999-", server.lastRange());
    }

    @Test
    public void aPaidOrderArrivesOverThePaySocket() throws Exception {
        startPlatform(server.baseUrl());
        server.addUser("player01", "secret1");
        JSONObject login = h5Login("player01", "secret1");
        // The session id from the login answer goes into Constant.Session_id, the key the pay
        // socket is looked up by below.
        Constant.Session_id = login.getString("session_id");
        MasterAPI.getInstance().setUsername("player01");

        GameData gameData = new GameData();
        gameData.setServerid("s1");
        gameData.setRoleName("hero");
        // The "6" here is the amount that reaches the server's pay_submit call.
        MasterAPI.getInstance().mMainModel.thirdPay(activity, gameData, "player01", "6", "gem_60", "cp-001");
        // The server reports the socket open under the session id, so the socket belongs to this
        // login's session.
        SpTestPlatform.waitFor(() -> server.socketOpen(Constant.Session_id));

        // the pay page: the test plays the WebView and posts the form it was given
        Intent page = shadowOf(activity).getNextStartedActivity();
        // thirdPay starts SPWebviewActivity; Robolectric records the intent instead of showing the
        // page.
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        // The form carries one field, data, taken from the JSON in the EXTRA_POST_DATA extra.
        String data = new JSONObject(page.getStringExtra(XCommUtil.EXTRA_POST_DATA)).getString("data");
        // The test posts the form itself with OkHttp to the page URL, as the page would, and only
        // closes the response.
        new OkHttpClient().newCall(new Request.Builder().url(page.getStringExtra(XCommUtil.EXTRA_URL))
                .post(new FormBody.Builder().add("data", data).build()).build()).execute().close();
        String orderId = server.orderIds().get(0);
        assertEquals("6", server.calls("pay_submit").get(0).getString("amount"));
        // Submitting the order does not by itself produce a pay_message.
        assertTrue(server.calls("pay_message").isEmpty());

        // Once the server marks the order paid, a single pay_message is recorded, carrying this
        // order id and the logged-in username.
        server.pay(orderId);
        SpTestPlatform.waitFor(() -> server.calls("pay_message").size() == 1);
        assertEquals(orderId, server.calls("pay_message").get(0).getString("order_id"));
        assertEquals("player01", server.calls("pay_message").get(0).getString("username"));
    }
}
