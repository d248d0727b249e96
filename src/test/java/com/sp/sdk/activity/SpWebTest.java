/*
 * Tests the SDK's web activities from a plain Activity, each test against a freshly launched
 * platform and SpPlatformServer that is stopped afterwards. Most tests trigger a MasterAPI or
 * FloatManager call, take the started intent from the activity's shadow, check its extras, then
 * build SPWebviewActivity from that intent to reach its WebView. Since Robolectric's WebView loads
 * no pages, the pay page's POST is sent with OkHttp, the JavaScript bridge is called by
 * reflection, and the evaluated script is read back from the WebView's shadow.
 */
package com.sp.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sp.sdk.SpTestPlatform;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.standin.SpPlatformServer;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.FloatManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's web pages: the pay page and its socket, the "spsdk" bridge into LoginModel, the H5
 * variants of the float-ball items, the file chooser and the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class SpWebTest {

    private Activity activity;
    private SpPlatformServer server;

    @Before
    public void setUp() throws Exception {
        // A bare activity serves as the game activity; launch binds the platform and the float
        // manager to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SpTestPlatform.launch(activity);
    }

    @After
    public void tearDown() throws Exception {
        // Stopped after each test so the next launch starts a new server.
        server.stop();
    }

    private SPWebviewActivity open(Intent intent) {
        // setup() runs create, start and resume, so the page's views and WebView exist when the
        // test reads them.
        ActivityController<SPWebviewActivity> controller = Robolectric.buildActivity(SPWebviewActivity.class, intent).setup();
        return controller.get();
    }

    private static WebView webView(SPWebviewActivity page) {
        return (WebView) page.findViewById(XResourceUtil.getId(page, "sp_webview"));
    }

    private void login(String username) throws Exception {
        // what MainController does with a successful login
        Constant.Session_id = SpTestPlatform.loggedIn(activity, server, username).logins.get(0).getSession_id();
    }

    @Test
    public void payOpensThePayPageWithItsPostAndOnlyAPaidOrderIsReported() throws Exception {
        login("player01");
        GameData data = new GameData();
        data.setServerid("s1");
        data.setRoleName("hero");
        // Type 2 with server and role, set on MasterAPI before thirdPay builds the order.
        data.setDataType(2);
        MasterAPI.getInstance().setGameData(data);
        // Amount, product and extra; the pay page's socket opens for this session, which the wait
        // checks on the server.
        MasterAPI.getInstance().thirdPay("6", "gem_60", "cp-001");
        SpTestPlatform.waitFor(() -> server.socketOpen(Constant.Session_id));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), intent.getComponent().getClassName());
        // The page is posted to the server's sdk/api path; the read defaults EXTRA_METHOD to 0, so
        // 1 shows the intent set it.
        assertEquals(server.baseUrl() + "sdk/api", intent.getStringExtra(XCommUtil.EXTRA_URL));
        assertEquals(1, intent.getIntExtra(XCommUtil.EXTRA_METHOD, 0));
        assertNotNull(open(intent));

        // the WebView's POST, made here because Robolectric's WebView loads nothing
        String post = new JSONObject(intent.getStringExtra(XCommUtil.EXTRA_POST_DATA)).getString("data");
        // Posted as a form with the single data field, as the WebView would post it.
        Response page = new OkHttpClient().newCall(new Request.Builder().url(intent.getStringExtra(XCommUtil.EXTRA_URL))
                .post(new FormBody.Builder().add("data", post).build()).build()).execute();
        String html = page.body().string();
        // The server's record of the submit holds the amount, product and extra passed to
        // thirdPay.
        JSONObject submitted = server.calls("pay_submit").get(0);
        assertEquals("6", submitted.getString("amount"));
        assertEquals("gem_60", submitted.getString("product"));
        assertEquals("cp-001", submitted.getString("extra"));
        String orderId = server.orderIds().get(0);
        // The returned page contains the order id and the expected status text.
        assertTrue(html.contains(orderId) && html.contains("待支付"));

        // Gives the socket time and runs the looper, then checks that no pay_message has gone out
        // for the unpaid order.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.calls("pay_message").isEmpty());
        // Marking the order paid on the server yields exactly one pay_message, carrying this order
        // id.
        server.pay(orderId);
        SpTestPlatform.waitFor(() -> server.calls("pay_message").size() == 1);
        assertEquals(orderId, server.calls("pay_message").get(0).getString("order_id"));
    }

    @Test
    public void theBridgeRunsLoginModelAndAnswersTheNamedFunction() throws Exception {
        server.addUser("player02", "secret2");
        // nativeStatus 0 makes login open the H5 login page in SPWebviewActivity, as the URL
        // assertion checks.
        MasterAPI.getInstance().nativeStatus = 0;
        MasterAPI.getInstance().login(activity, null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Constant.LOGIN_H5, intent.getStringExtra(XCommUtil.EXTRA_URL));
        SPWebviewActivity page = open(intent);
        // The bridge object registered under the name spsdk on the page's WebView.
        Object bridge = shadowOf(webView(page)).getJavascriptInterface("spsdk");
        bridge.getClass().getMethod("login", String.class).setAccessible(true);
        // method_name names the page function that receives the answer; the answer comes back
        // asynchronously, hence the wait.
        bridge.getClass().getMethod("login", String.class).invoke(bridge,
                new JSONObject().put("username", "player02").put("password", "secret2").put("method_name", "onLogin").toString());
        SpTestPlatform.waitFor(() -> shadowOf(webView(page)).getLastEvaluatedJavascript() != null);
        String js = shadowOf(webView(page)).getLastEvaluatedJavascript();
        // The answer is passed as a quoted JSON string, so its inner quotes arrive escaped; status
        // 0 is asserted inside it.
        assertTrue(js, js.startsWith("javascript:onLogin(\"") && js.contains("\\\"status\\\":0"));
        // MasterAPI now holds the username logged in through the bridge.
        assertEquals("player02", MasterAPI.getInstance().getUsername());
    }

    @Test
    public void theFloatBallItemsOpenTheirPagesInH5Mode() {
        // In H5 mode each float item starts SPWebviewActivity with its page's URL.
        MasterAPI.getInstance().nativeStatus = 0;
        FloatManager.getInstance(activity).onFloatAccountClick();
        assertEquals(Constant.USER_CENTER, shadowOf(activity).getNextStartedActivity().getStringExtra(XCommUtil.EXTRA_URL));
        FloatManager.getInstance(activity).onFloatPackageClick();
        Intent gift = shadowOf(activity).getNextStartedActivity();
        // The gift URL is checked exactly as shown, together with its title extra.
        assertEquals(Constant.GAME_GIFT + "1001?sdk=3", gift.getStringExtra(XCommUtil.EXTRA_URL));
        assertEquals("礼包中心", gift.getStringExtra(XCommUtil.EXTRA_TITLE));
        FloatManager.getInstance(activity).onFloatServiceClick();
        assertEquals(Constant.CUSTOMER_SERVICE, shadowOf(activity).getNextStartedActivity().getStringExtra(XCommUtil.EXTRA_URL));
    }

    @Test
    public void theFileChooserGoesThroughTheGameActivity() throws Exception {
        SPWebviewActivity page = open(new Intent(activity, SPWebviewActivity.class).putExtra(XCommUtil.EXTRA_URL, Constant.USER_CENTER));
        final List<Uri[]> chosen = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView(page)).getWebChromeClient();
        // Beyond mode and types, the page uses createIntent; it starts the chooser from the game
        // activity, not from itself.
        chrome.onShowFileChooser(webView(page), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        }, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        });
        // The chooser is started for a result on the game activity, with the page's request code.
        assertEquals(SPWebviewActivity.REQUEST_FILE_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        // The result goes through MasterAPI.onActivityResult on the game activity, which routes it
        // back to the page's pending ValueCallback.
        MasterAPI.getInstance().onActivityResult(activity, SPWebviewActivity.REQUEST_FILE_CHOOSER, Activity.RESULT_OK, new Intent().setData(picked));
        SpTestPlatform.waitFor(() -> !chosen.isEmpty());
        // The callback receives an array whose first element is the picked Uri.
        assertEquals(picked, chosen.get(0)[0]);
    }

    @Test
    public void theSplashShowsItsImageAndFinishes() {
        // The splash image is named by its resource name and the orientation is passed as 1.
        Intent intent = new Intent(activity, SplashActivity.class).putExtra("splashImgName", "sp_splash_img").putExtra("orientation", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        ImageView image = (ImageView) splash.findViewById(XResourceUtil.getId(splash, "sp_iv_splash"));
        // The named drawable is loaded into the splash view as a bitmap.
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertTrue(!splash.isFinishing());
        // Advancing the looper's clock by 2 s lets the delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
    }
}
