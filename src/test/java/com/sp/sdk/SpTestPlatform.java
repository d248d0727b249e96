/*
 * Starts the SP platform inside a test against an SpPlatformServer and logs players in through the
 * platform's real login dialog. launch cleans the float manager, starts a server, calls start,
 * then polls until the platform reports its config loaded. start first clears anti-addiction state
 * that the MasterAPI singleton keeps between tests, then points the SDK at the server and runs
 * init. The login helpers build on each other: openLogin opens the dialog, login fills and submits
 * it, loggedIn adds the account and waits for the result. Every wait goes through waitFor, which
 * advances Robolectric's main looper.
 */
package com.sp.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.InitSdkUrl;
import com.sp.sdk.standin.SpPlatformServer;
import com.sp.sdk.utils.XResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the SP platform on an activity against stand-in servers, as
 * MainController.initChannel does once the channel has initialised.
 */
public final class SpTestPlatform {

    private SpTestPlatform() {
    }

    /**
     * Reads a string resource by name through XResourceUtil; the client id and the domain key both
     * come from here.
     */
    public static String key(Activity activity, String name) {
        return activity.getString(XResourceUtil.getStringId(activity, name));
    }

    public static SpPlatformServer server(Activity activity) throws Exception {
        // The server is built with the app's pupu_client_id, the same value start sets as
        // ParamsGenerate.ENCRYPT_KEY, so both sides share one key.
        return new SpPlatformServer(key(activity, "pupu_client_id")).start();
    }

    /** SDK_URL names the given domains; then MasterAPI.init runs with game_config's game id and channel. */
    public static void start(Activity activity, String... domains) throws Exception {
        // a fresh process: no anti-addiction timer, nor its night dialog, left by an earlier login
        MasterAPI api = MasterAPI.getInstance();
        // MasterAPI is a process-wide singleton, so a timer from an earlier test is cancelled
        // before its reference is dropped.
        if (api.mTimer != null) {
            api.mTimer.cancel();
            api.mTimer = null;
        }
        // The night-logout dialog field is private, so it is cleared by reflection.
        java.lang.reflect.Field nightDialog = MasterAPI.class.getDeclaredField("dialogForceLogout");
        nightDialog.setAccessible(true);
        nightDialog.set(api, null);
        api.is_verify_skip = false;
        MainSDK.init(activity, null, false);
        String domainKey = key(activity, "dec_domain_key");
        // SDK_URL is the encrypted form of the given domains; BASE_URL decrypts it back with the
        // same domain key, so requests go to those domains.
        MainSDK.getSdkBaseConfig().put("SDK_URL", SpPlatformServer.sdkUrl(domainKey, domains));
        Constant.BASE_URL = InitSdkUrl.Decrypt(MainSDK.getSdkBaseConfig().get("SDK_URL"), domainKey);
        ParamsGenerate.ENCRYPT_KEY = key(activity, "pupu_client_id");
        // The activity is set as the game activity directly, in place of the channel's init.
        MainController.getInstance().mGameActivity = activity;
        Map<String, String> params = new HashMap<>();
        params.put("game_id", MainSDK.getGameConfig().get("game_id"));
        params.put("sp_channel", MainSDK.getGameConfig().get("sp_channel"));
        MasterAPI.getInstance().init(activity, params, 0, true);
    }

    /** A fresh stand-in and the platform started on it, its config loaded. */
    public static SpPlatformServer launch(Activity activity) throws Exception {
        // the float ball's manager is a process-wide singleton bound to its first activity
        com.sp.sdk.view.FloatManager.getInstance(activity).clean();
        SpPlatformServer server = server(activity);
        // Reset so the wait below can pass only once this start has set it to 1, not on a value
        // left by an earlier test.
        MasterAPI.getInstance().qrcode_login = -1;
        start(activity, server.baseUrl());
        waitFor(() -> MasterAPI.getInstance().qrcode_login == 1);
        return server;
    }

    /** Opens the platform's login dialog; its results go to the lists. */
    public static com.sp.sdk.view.SPLogin openLogin(Activity activity, final java.util.List<com.sp.sdk.entity.LoginResult> logins,
                                                    final java.util.List<Integer> failures) {
        // Successes and failure codes go to separate lists; onStartLogin is ignored.
        MasterAPI.getInstance().login(activity, new com.sp.sdk.core.callback.SPCallback<com.sp.sdk.entity.LoginResult>() {
            @Override
            public void onSuccess(int code, com.sp.sdk.entity.LoginResult data) {
                logins.add(data);
            }

            @Override
            public void onFailure(int code) {
                failures.add(code);
            }

            @Override
            public void onStartLogin(int code, String msg) {
            }
        });
        // The dialog that login opened, returned so callers can fill its fields.
        return MasterAPI.getInstance().getLoginDialog();
    }

    /** Types the account into the login dialog and taps login. */
    public static com.sp.sdk.view.SPLogin login(Activity activity, java.util.List<com.sp.sdk.entity.LoginResult> logins,
                                                java.util.List<Integer> failures, String username, String password) {
        com.sp.sdk.view.SPLogin login = openLogin(activity, logins, failures);
        ((android.widget.TextView) login.findViewById(XResourceUtil.getId(activity, "et_login_username"))).setText(username);
        ((android.widget.TextView) login.findViewById(XResourceUtil.getId(activity, "et_login_password"))).setText(password);
        login.findViewById(XResourceUtil.getId(activity, "btn_login_login")).performClick();
        return login;
    }

    /** A stand-in account, logged in through the dialog. */
    public static LoginResultHolder loggedIn(Activity activity, SpPlatformServer server, String username) throws Exception {
        server.addUser(username, "secret1");
        final LoginResultHolder holder = new LoginResultHolder();
        // The failure list is thrown away: a failed login leaves holder empty and the wait below
        // times out.
        login(activity, holder.logins, new java.util.ArrayList<Integer>(), username, "secret1");
        waitFor(() -> !holder.logins.isEmpty());
        return holder;
    }

    /**
     * Carries the success list out of loggedIn once the first result has arrived.
     */
    public static class LoginResultHolder {
        public final java.util.List<com.sp.sdk.entity.LoginResult> logins = new java.util.ArrayList<>();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline 10000 ms from now; the condition is checked before each idle, so one already
        // true returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out");
            }
            // Runs the queued main-looper tasks, then sleeps 20 ms so work on other threads can
            // post more; about 500 rounds fit before the deadline if idling is quick.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
