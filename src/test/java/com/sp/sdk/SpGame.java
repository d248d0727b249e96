/*
 * Builds a game activity through OperateTestCentre and points the SP SDK at a local platform
 * server before SPGameController is created. The constructor resets the SDK's static state (file
 * path, login route, floating windows) and writes SDK_URL and SDK_CHANNEL into shared configs, so
 * it must run before started or created. Every init answer code is appended to inits. stop puts
 * SDK_CHANNEL back to 0 and stops both servers.
 */
package com.sp.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.standin.SpPlatformServer;

import cn.m4399.operate.OperateTestCentre;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a game activity started through SPGameController as a game starts it, with the
 * operate centre's and the SP platform's servers stood in for on this machine.
 */
public final class SpGame {
    public final OperateTestCentre operate;
    public final SpPlatformServer platform;
    public final Activity activity;
    public final List<Integer> inits = new ArrayList<>();

    /** @param sdkChannel game_config's SDK_CHANNEL: 0 the platform's own login and pay, 1 the channel's */
    public SpGame(int sdkChannel) throws Exception {
        operate = new OperateTestCentre().grantPermissions();
        activity = operate.activity;
        // The SDK's file path below is under external storage, which needs this permission.
        org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        platform = SpTestPlatform.server(activity);
        // a fresh process: files under this run's external storage, no login route chosen yet
        com.sp.sdk.utils.FileManagerUtils.BASE_FILE_PATH = android.os.Environment.getExternalStorageDirectory().getPath() + "/spsdk";
        MasterAPI.getInstance().mLoginSys = 0;
        com.sp.sdk.view.FloatManager.getInstance(activity).clean();
        // SDK_URL is built from a key read through the activity and the platform server's base
        // URL.
        MainSDK.getSdkBaseConfig().put("SDK_URL", SpPlatformServer.sdkUrl(SpTestPlatform.key(activity, "dec_domain_key"), platform.baseUrl()));
        MainSDK.getGameConfig().put("SDK_CHANNEL", String.valueOf(sdkChannel));
    }

    /** SPGameController.onCreate; returns once init has answered and the platform's config is in. */
    public SpGame started() throws Exception {
        // Reset to -1 so the wait can tell that the platform's config has set it to 1 during this
        // start, not an earlier one.
        MasterAPI.getInstance().qrcode_login = -1;
        created();
        SpTestPlatform.waitFor(() -> !inits.isEmpty() && MasterAPI.getInstance().qrcode_login == 1);
        return this;
    }

    /** SPGameController.onCreate, its init answers going to inits. */
    public void created() {
        SPGameController.getInstance().onCreate(activity, null, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                inits.add(code);
            }
        });
    }

    public void stop() throws Exception {
        // MainSDK's game config is shared across tests, so the channel goes back to 0 before the
        // servers stop.
        MainSDK.getGameConfig().put("SDK_CHANNEL", "0");
        platform.stop();
        operate.stop();
    }
}
