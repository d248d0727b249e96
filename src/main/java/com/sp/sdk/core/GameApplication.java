/*
 * Prepares the process before any game code runs. Android calls attachBaseContext before onCreate,
 * so MultiDex and the OAID helper library are set up first. onCreate then sets the hidden-API
 * warning flag through reflection and starts MainSDK with the application context, a new
 * SPChannelAPI and release mode off.
 */
package com.sp.sdk.core;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.sp.channel.SPChannelAPI;
import com.sp.sdk.plugin.OaIdApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        closeAndroidPDialog(); //防止部分手机限制私有API用法
        //初始化内部SDK
        MainSDK.init(getApplicationContext(),new SPChannelAPI(),false);
    }
    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install must follow super.attachBaseContext and come before any class from a
        // secondary dex file is touched, which is why it sits ahead of the OaIdApi call.
        super.attachBaseContext(base);
        //初始化分包
        MultiDex.install(this);
        //初始化补充标识
        OaIdApi.getInstance().initJLib(base);
    }

    /***
     * android 9.0上反射隐藏api警告处理
     */
    private void closeAndroidPDialog(){
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This lookup has its own try block, so a failure in the constructor lookup above does not
        // stop the flag from being set on the current ActivityThread. Each exception is only
        // printed.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
