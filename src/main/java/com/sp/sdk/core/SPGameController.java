/*
 * Singleton facade implementing IGameController, which the game calls for login, payment, ads,
 * user centers, certification and Activity lifecycle events. Every method forwards its arguments
 * unchanged to MainController.getInstance(). The one exception is an extra getCertificationInfo
 * overload that adapts a simpler callback before forwarding. The class has no fields of its own.
 */
package com.sp.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.GetCertificationInfoCallback;
import com.sp.sdk.core.callback.InitCallback;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.core.callback.RewardVideoCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.master.IGameController;

/**
 * 内部SDK
 */
public class SPGameController implements IGameController {

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds INSTANCE, only on the
     * first getInstance call. Class initialization is thread-safe, so no locking is needed.
     */
    private static class UserGameSDKHolder {
        private static final SPGameController INSTANCE = new SPGameController();
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private SPGameController() {
    }

    public static SPGameController getInstance() {
        return UserGameSDKHolder.INSTANCE;
    }

    @Override
    public void onCreate(Activity pActivity, Bundle pBundle, int pScreenOrientation, InitCallback pInitCallback) {
        // The Activity, Bundle, screen orientation and InitCallback go straight to MainController;
        // this facade keeps no copy of them.
        MainController.getInstance().onCreate(pActivity, pBundle, pScreenOrientation, pInitCallback);
    }

    @Override
    public void login(LoginCallback pCallback) {
        MainController.getInstance().login(pCallback);
    }

    @Override
    public void logout() {
        MainController.getInstance().logout();
    }

    @Override
    public void pay(String pOut_trade_no, String pName, String pAmount, String pPublicInfo, PayCallback payCallback) {
        // Order number, item name, amount and public info are passed as strings with no checks
        // here, so MainController sees exactly what the game supplies.
        MainController.getInstance().pay(pOut_trade_no, pName, pAmount, pPublicInfo, payCallback);
    }

    @Override
    public void setLogoutListener(LogoutCallback pLogoutListener) {
        MainController.getInstance().setLogoutListener(pLogoutListener);
    }

    @Override
    public void setGameData(GameData gameData, int gameState) {
        // gameData and gameState are forwarded as given; no range check on gameState happens in
        // this class.
        MainController.getInstance().setGameData(gameData, gameState);
    }

    // 激励视频
    @Override
    public void getRewardVideo(RewardVideoCallback pRewardVideoListener) {
        // The result comes back through RewardVideoCallback.onResult, which carries a String
        // status rather than a boolean.
        MainController.getInstance().getRewardVideo(pRewardVideoListener);
    }

    //banner广告
    @Override
    public void getBanner(int duration) {
        // duration is forwarded untouched; this class applies no unit conversion or lower bound to
        // it.
        MainController.getInstance().getBanner(duration);
    }

    // 插屏广告
    @Override
    public void getUnifiedAD() {
        MainController.getInstance().getUnifiedAD();
    }

    // 全屏视频
    @Override
    public void getFullScreenVideo() {
        MainController.getInstance().getFullScreenVideo();
    }

    //信息流
    @Override
    public void getDrawFeed() {
        MainController.getInstance().getDrawFeed();
    }

    @Override
    public void getPersonalCenter() {
        MainController.getInstance().getPersonalCenter();
    }

    @Override
    public void getPackageCenter() {
        MainController.getInstance().getPackageCenter();
    }

    @Override
    public void getServiceCenter() {
        MainController.getInstance().getServiceCenter();
    }

    @Override
    public void validUser(String userName, int code) {
        MainController.getInstance().validUser(userName, code);
    }

    @Override
    public void showCertification(CertificationCallback pCertificationCallback) {
        MainController.getInstance().showCertification(pCertificationCallback);
    }

    @Override
    public void getCertificationInfo(CertificationInfoCallback pCertificationInfoCallback) {
        MainController.getInstance().getCertificationInfo(pCertificationInfoCallback);
    }

    /**
     * Adapter overload: wraps the caller's callback in a CertificationInfoCallback that drops
     * nAgeGroupCode and passes on only code and message. A null callback is allowed, and the
     * result is then discarded. Because both overloads take one argument, a bare null literal does
     * not compile and must be cast to pick one.
     */
    public void getCertificationInfo(final GetCertificationInfoCallback pGetCertificationInfoCallback) {
        MainController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int nAgeGroupCode, String pMessage) {
                if (null != pGetCertificationInfoCallback) {
                    pGetCertificationInfoCallback.onResult(code, pMessage);
                }
            }
        });
    }

    @Override
    public void exit(ExitListener pExitListener) {
        MainController.getInstance().exit(pExitListener);
    }

    @Override
    public void onActivityResult(Activity pActivity, int pRequestCode, int pResultCode, Intent pIntent) {
        // The request code, result code and Intent are forwarded with the Activity exactly as the
        // host received them.
        MainController.getInstance().onActivityResult(pActivity, pRequestCode, pResultCode, pIntent);
    }

    @Override
    public void onRequestPermissionsResult(Activity pActivity, int pRequestCode, String[] pPermissions, int[] pGrantResults) {
        MainController.getInstance().onRequestPermissionsResult(pActivity, pRequestCode, pPermissions, pGrantResults);
    }

    @Override
    public void onStart(Activity pActivity) {
        // From here to onDestroy, each lifecycle hook passes the host Activity to MainController
        // and does nothing else. The host has to call each one from the matching Activity method
        // for MainController to see that event.
        MainController.getInstance().onStart(pActivity);
    }

    @Override
    public void onResume(Activity pActivity) {
        MainController.getInstance().onResume(pActivity);
    }

    @Override
    public void onPause(Activity pActivity) {
        MainController.getInstance().onPause(pActivity);
    }

    @Override
    public void onStop(Activity pActivity) {
        MainController.getInstance().onStop(pActivity);
    }

    @Override
    public void onRestart(Activity pActivity) {
        MainController.getInstance().onRestart(pActivity);
    }

    @Override
    public void onNewIntent(Activity pActivity, Intent pIntent) {
        MainController.getInstance().onNewIntent(pActivity, pIntent);
    }

    @Override
    public void onBackPressed(Activity pActivity) {
        MainController.getInstance().onBackPressed(pActivity);
    }

    @Override
    public void onDestroy(Activity pActivity) {
        MainController.getInstance().onDestroy(pActivity);
    }
}
