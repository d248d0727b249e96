/*
 * Builds a test world for the operate centre. The constructor resets static state left by earlier
 * tests, starts an OperateServer with a TempAccountServer routed behind it, points the
 * server-environment settings at the OperateServer, and then builds a plain game Activity. Tests
 * call init or initialised, drive logins with loginPage and submitLogin, and must call stop
 * afterwards to cancel timers, leave the test environment and stop both servers. Listener calls
 * land in the public inits, logouts and switches lists, which tests read after waitFor. The static
 * helpers drive the recharge pages: startedPage builds what an activity started, and channelList
 * and chooseChannel pick from the full channel list.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.component.BannerQueue;
import cn.m4399.operate.component.BannerWindow;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.recharge.flowlayout.FlowTagLayout;

import cn.m4399.operate.standin.OperateServer;

import com.sp.sdk.SpTestPlatform;

import com.welvaren.tempaccount.standin.TempAccountServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Test helper: the operate centre on a game activity, its servers stood in for on this machine and
 * chosen through the server-environment setting.
 */
public final class OperateTestCentre {
    /**
     * The constructor registers this key with both servers, so any other key is unknown to them.
     */
    public static final String GAME_KEY = "game-key-1";

    public final Activity activity;
    public final OperateServer server;
    public final TempAccountServer tempServer;
    /**
     * Each entry is {isLogin, userInfo} from onInitFinished; logouts and switches hold the
     * arguments of the other two callbacks.
     */
    public final List<Object[]> inits = new ArrayList<>();
    public final List<Boolean> logouts = new ArrayList<>();
    public final List<User> switches = new ArrayList<>();

    public OperateTestCentre() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // a fresh process: nothing initialised yet
        Initializer.inited = false;
        // Observers and the pop window on the OperateContext singleton are cleared, so objects
        // from earlier tests receive no callbacks.
        OperateContext.getInstance().getReportCenter().deleteObservers();
        OperateContext.getInstance().getEventCenter().setPopWindow(null);
        // BannerWindow's showing flag and the BannerQueue instance are static, so they are reset
        // by reflection to start with no banner shown or queued.
        Field showing = BannerWindow.class.getDeclaredField("showing");
        showing.setAccessible(true);
        showing.set(null, false);
        Field queue = BannerQueue.class.getDeclaredField("INSTANCE");
        queue.setAccessible(true);
        queue.set(null, new BannerQueue());
        // the file provider's roots were those of the last test's app directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Clearing the initialized flag on the PayConfigManager singleton makes the recharge
        // configuration load again.
        Field recharge = PayConfigManager.class.getDeclaredField("initialized");
        recharge.setAccessible(true);
        recharge.set(PayConfigManager.getInstance(), false);
        // the order database of this process's data directory
        Field orders = OrderManager.class.getDeclaredField("instance");
        orders.setAccessible(true);
        // With the OrderManager singleton set to null, the next use creates it again for this
        // test.
        orders.set(null, null);
        // AppContext starts without a game key, and init supplies the real config later.
        AppContext.init(app, new OperateCenterConfig.Builder(app).build());
        // A login left in the singleton by the last test is dropped and the token store is reset,
        // so every test starts logged out.
        if (OperateContext.getInstance().isLoggedIn()) {
            OperateContext.getInstance().resetAccount();
        }
        OperateContext.getInstance().setTokenStore("");
        // The temp-account server is started and given the game first, so that the OperateServer
        // can route the tempaccount.example host to it.
        tempServer = new TempAccountServer().start();
        tempServer.addGame(GAME_KEY);
        server = new OperateServer().start();
        server.route("tempaccount.example", tempServer);
        server.addGame(GAME_KEY);
        // Writes the environment flag and the test address with commit, which writes
        // synchronously, so they are in place before anything reads them; this setting is what
        // sends the SDK's requests to the OperateServer.
        app.getSharedPreferences("m4399_operate_settings", Context.MODE_PRIVATE).edit()
                .putBoolean(OperateContext.SERVER_ENV_KEY, true)
                .putString(ServerEnv.KEY_TEST_ADDRESS, server.baseUrl()).commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Grants the two permissions that init asks for; without this call, init goes through
     * PermissionActivity first.
     */
    public OperateTestCentre grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return this;
    }

    /** setConfig and init as a game calls them; the listener's calls go to inits and logouts. */
    public void init(String gameKey) {
        OperateCenter center = OperateCenter.getInstance();
        // The config is built on the game activity, and with a null key init does nothing.
        center.setConfig(new OperateCenterConfig.Builder(activity).setGameKey(gameKey).build());
        center.init(activity, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User userInfo) {
                inits.add(new Object[]{isLogin, userInfo});
            }

            @Override
            public void onUserAccountLogout(boolean fromUserCenter) {
                logouts.add(fromUserCenter);
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User userInfo) {
                switches.add(userInfo);
            }
        });
    }

    /** Granted permissions, then init until the listener hears the outcome. */
    public OperateTestCentre initialised() throws Exception {
        grantPermissions().init(GAME_KEY);
        // Any onInitFinished call ends the wait, including a failed one.
        waitFor(() -> !inits.isEmpty());
        return this;
    }

    /** The game-box app on this device (its OAuth activity answers for the signed-in player). */
    public void installGameBox() {
        // Only the package name is set, which is enough for the package manager to list the game
        // box as installed.
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.applicationInfo = new ApplicationInfo();
        box.applicationInfo.packageName = box.packageName;
        shadowOf(activity.getPackageManager()).installPackage(box);
    }

    /** The web login page the SDK opened, with its entry URL loaded. */
    public OperateActivity loginPage() throws Exception {
        // The page may start only after server calls, so the helper waits for the start and then
        // takes it off the shadow's queue; setup then creates, starts and resumes it so it loads
        // its entry URL.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OperateActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
    }

    /**
     * What the page does when the user submits it (Robolectric's WebView runs no page): the form of
     * the page, as the stand-in serves it to a browser, takes the user to its target.
     */
    public void submitLogin(OperateActivity page, String username, String password) throws Exception {
        WebView web = page.findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        // The entry URL that the WebView was given is fetched with OkHttp, carrying the app
        // package in the X-Requested-With header, as a WebView request would.
        String entry = shadowOf(web).getLastLoadedUrl();
        String html = new OkHttpClient().newCall(new Request.Builder().url(entry)
                .header("X-Requested-With", page.getPackageName()).build()).execute().body().string();
        // The first action attribute is taken as the form target, up to its closing quote, and the
        // assertion fails if the page has no form.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(html);
        assertTrue(action.find());
        // Username and password go into the query, as a GET form submission puts them; the page's
        // WebViewClient is then told a page started at that URL, and that is where the SDK reacts
        // to the login target.
        String target = HttpUrl.parse(action.group(1)).newBuilder()
                .addQueryParameter("username", username).addQueryParameter("password", password).build().toString();
        shadowOf(web).getWebViewClient().onPageStarted(web, target, null);
    }

    /** OperateCenter.login through the web page with this account; the user the listener got. */
    public User login(String username, String password) throws Exception {
        // The user is added whatever the result, so a failed login returns whatever the listener
        // received.
        final List<User> users = new ArrayList<>();
        OperateCenter.getInstance().login(activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean result, int code, User user) {
                users.add(user);
            }
        });
        submitLogin(loginPage(), username, password);
        waitFor(() -> !users.isEmpty());
        return users.get(0);
    }

    /** The game switches to this account on the web login page. */
    public void switchTo(String username, String password) throws Exception {
        // The listener ignores the outcome, so callers check the switch through other state.
        OperateCenter.getInstance().switchAccount(activity, (done, code, user) -> { });
        submitLogin(loginPage(), username, password);
    }

    public void stop() throws Exception {
        // a delayed coupon's countdown would run on into the next test
        if (OperateContext.getInstance().getCouponManager() != null) {
            OperateContext.getInstance().getCouponManager().cancelTimer();
        }
        // Leaves the test server environment before the servers go away.
        ServerEnv.setEnvironment(false);
        server.stop();
        tempServer.stop();
    }

    /** Runs what the main looper and the servers have pending for a moment. */
    public static void idle() throws Exception {
        // Ten rounds of idling the main looper with 20 ms sleeps, about 200 ms in all, let work
        // posted from server threads run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    /** The recharge page (CommonActivity) that this activity started, created and resumed. */
    public static ActivityController<CommonActivity> startedPage(Activity from) throws Exception {
        // Waits for the start, takes it off the queue and builds it as a CommonActivity with
        // setup.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CommonActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** In the cashier, "other" opens the full channel list over it; its rows, filled in. */
    public static ListView channelList(ActivityController<CommonActivity> cashierPage) throws Exception {
        CommonActivity cashier = cashierPage.get();
        // The last tag in the channel row is "other", which starts the full list; the cashier is
        // paused and stopped, as it would be once covered.
        FlowTagLayout tags = cashier.findViewById(ResourceUtil.getIdRes("m4399_ope_id_fl_channel"));
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        cashierPage.pause().stop();
        ActivityController<CommonActivity> list = startedPage(cashier);
        ListView channels = list.get().findViewById(ResourceUtil.getIdRes("channel_lv"));
        // The adapter arrives later, so the helper waits for it and then populates the rows so
        // getChildAt can reach them.
        waitFor(() -> channels.getAdapter() != null);
        shadowOf(channels).populateItems();
        return channels;
    }

    /** The named channel chosen from the full list. */
    public static void chooseChannel(ActivityController<CommonActivity> cashierPage, String name) throws Exception {
        chooseChannel(cashierPage, channelList(cashierPage), name);
    }

    /**
     * Tapping the named channel in the open list closes the list and the cashier, back in front,
     * gets the list's result.
     */
    public static void chooseChannel(ActivityController<CommonActivity> cashierPage, ListView channels, String name) throws Exception {
        CommonActivity cashier = cashierPage.get();
        // Every row whose item_text equals the name is clicked; if none matches, nothing is
        // clicked and the assertion below fails because the list is still open.
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView text = channels.getChildAt(i).findViewById(ResourceUtil.getIdRes("item_text"));
            if (name.contentEquals(text.getText())) {
                shadowOf(channels).performItemClick(i);
            }
        }
        assertTrue(((Activity) channels.getContext()).isFinishing());
        // The cashier comes back to the front with restart and start, receives RESULT_CANCELED
        // with no data for the activity it started for result, and only then resumes.
        cashierPage.restart().start();
        shadowOf(cashier).receiveResult(shadowOf(cashier).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        cashierPage.resume();
    }

    /**
     * Every wait in these tests goes through SpTestPlatform.waitFor, so they all share its
     * behaviour.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        SpTestPlatform.waitFor(condition);
    }
}
