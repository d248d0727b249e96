/*
 * Entry points a game calls: account, payment, game data, ad and panel display, user checks and
 * certification, plus Activity lifecycle and result hooks the game forwards from its own Activity.
 * All methods return void, so outcomes come back only through callback arguments or not at all.
 */
package com.sp.sdk.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.GameData;

/**
 * 游戏调用的 SDK 接口
 */
public interface IGameController {

    void onCreate(Activity activity, Bundle bundle, int screenOrientation, InitCallback initCallback);

    void login(LoginCallback callback);

    void logout();

    void pay(String productId, String productName, String productDesc, String extendInfo, PayCallback callback);

    void setLogoutListener(LogoutCallback listener);

    /**
     * Carries an event code alongside the data, which IChannelAPI.setGameData does not take.
     */
    void setGameData(GameData gameData, int event);

    void getRewardVideo(RewardVideoCallback callback);

    /**
     * From getBanner through getServiceCenter no callback is passed, so the caller gets no result
     * through this interface.
     */
    void getBanner(int direction);

    void getUnifiedAD();

    void getFullScreenVideo();

    void getDrawFeed();

    void getPersonalCenter();

    void getPackageCenter();

    void getServiceCenter();

    void validUser(String userName, int code);

    void showCertification(CertificationCallback callback);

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
