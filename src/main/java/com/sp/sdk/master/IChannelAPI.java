/*
 * Contract a channel adapter implements: account, payment, game data, certification and exit
 * operations, plus one hook per Activity lifecycle and result event so the host Activity can
 * forward them. Unlike IGameController, onCreate takes ConfigParams rather than a screen
 * orientation, and setGameData has no event argument.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.ConfigParams;
import com.sp.sdk.entity.GameData;

/**
 * 渠道接口, 由渠道适配层实现
 */
public interface IChannelAPI {

    void onCreate(Activity activity, Bundle bundle, ConfigParams configParams, InitCallback initCallback);

    /**
     * Every method returns void, so results arrive only through the callback objects passed in.
     */
    void login(LoginCallback callback);

    void logout();

    void setLogoutListener(LogoutCallback listener);

    void pay(String productId, String productName, String productDesc, String extendInfo, PayCallback callback);

    void setGameData(GameData gameData);

    void getCertificationInfo(CertificationInfoCallback callback);

    void exit(ExitListener exitListener);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);
}
