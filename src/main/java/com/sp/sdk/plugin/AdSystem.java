/*
 * Routes advertising-attribution events to one ad plugin chosen at runtime. init reads sp_channel
 * from MainSDK's game config, picks an implementation class by substring match, creates it by
 * reflection and stores it in adModel. Every other public method forwards to adModel and does
 * nothing while it is null. The process-wide instance comes from getInstance, and init must run
 * before the forwarders have any effect.
 */
package com.sp.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.plugin.interfaces.IAdSystem;
import com.sp.sdk.core.MainSDK;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdSystem {

    /**
     * channel is static and shared by all callers. It stays -1 until init matches a channel, and
     * setUserUniqueID compares it against jrtt.
     */
    public static int channel = -1;
    /**
     * The four codes only need to differ from each other and from -1, since they are compared with
     * == against channel.
     */
    public static int jrtt = 0x1001;
    public static int gdt = 0x1002;
    public static int baidu = 0x1003;
    public static int kuaishou = 0x1004;
    /**
     * Set only by init. It is null when no plugin was loaded, which turns every forwarding method
     * into a no-op.
     */
    private IAdSystem adModel;
    private Map<String, Long> mOrderCache = new HashMap<>();

    private final String TAG = getClass().getSimpleName();


    /**
     * The holder class is initialised on the first getInstance call, so the instance is created
     * lazily, and the JVM's class-initialisation locking makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final AdSystem INSTANCE = new AdSystem();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only when MainSDK reports the Baidu status as 1 and a plugin has loaded.
        if (MainSDK.getBaiduStatus() == 1 && adModel != null) {
            Log.d("baidu_action", "onRequestPermissionsResult");
            adModel.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 仅在 jrtt 渠道下上报用户唯一 id
     *
     * @param uniqueId 用户唯一 id
     */
    public void setUserUniqueID(String uniqueId) {
        // Sent through upRegister with the method name "setUserUniqueID" and ext false, rather
        // than through a dedicated plugin method.
        if (channel == jrtt && adModel != null) {
            adModel.upRegister("setUserUniqueID", uniqueId, false);
        }
    }

    private AdSystem() {

    }

    public static AdSystem getInstance() {
        return SingletonHolder.INSTANCE;
    }


    public void init(Context context) {
        // A missing sp_channel key makes adchannel null, so contains throws a
        // NullPointerException; the catch below swallows it and adModel stays null.
        String adchannel = (String) MainSDK.getGameConfig().get("sp_channel");
        try {
            // Branches are tested in order with substring matches, so a value containing both
            // "jrtt" and "gdt" selects jrtt. A value matching none leaves channel and adModel
            // unchanged.
            if (adchannel.contains("jrtt")) {
                // channel is assigned before the class lookup, so it keeps the matched code even
                // if loading the plugin class then fails.
                channel = jrtt;
                Class<?> clazz = Class.forName("com.plugin.adstm.JrttAD");
                IAdSystem adSystem = (IAdSystem) clazz.newInstance();
                // adModel is stored before init runs, so a plugin whose init throws stays
                // installed.
                adModel = adSystem;
                if (adSystem != null) {
                    adSystem.init(context);
                }
            } else if (adchannel.contains("gdt")) {
                channel = gdt;
                Class<?> clazz = Class.forName("com.plugin.adstm.GdtAD");
                IAdSystem adSystem = (IAdSystem) clazz.newInstance();
                adModel = adSystem;
                if (adSystem != null) {
                    adSystem.init(context);
                }
            } else if (adchannel.contains("baidu")) {
                channel = baidu;
                Class<?> clazz = Class.forName("com.plugin.adstm.BdAD");
                IAdSystem adSystem = (IAdSystem) clazz.newInstance();
                adModel = adSystem;
                if (adSystem != null) {
                    adSystem.init(context);
                }
            } else if (adchannel.contains("kuaishou") || adchannel.equals("ks")) {
                channel = kuaishou;
                Class<?> clazz = Class.forName("com.plugin.adstm.KsAd");
                // The Kuaishou plugin is built through its String constructor and receives the raw
                // channel value.
                Constructor<?> constructor = clazz.getConstructor(String.class);
                IAdSystem adSystem = (IAdSystem) constructor.newInstance(adchannel);
                adModel = adSystem;
                if (adSystem != null) {
                    adSystem.init(context);
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "广告系统异常：请检查是否依赖ad system adstm模块 ");
            e.printStackTrace();
        }
    }

    /**
     * Each forwarder below passes its arguments through unchanged and silently drops the call when
     * no plugin is loaded.
     */
    public void upPay(double money, JSONObject jsonObject) {
        if (adModel != null) {
            adModel.upPay(money, jsonObject);
        }
    }

    public void upFirstPay(double money, JSONObject jsonObject) {
        if (adModel != null) {
            adModel.upFirstPay(money, jsonObject);
        }
    }


    public void upRegister(String method, String value, boolean ext) {
        if (adModel != null) {
            adModel.upRegister(method, value, ext);
        }
    }

    public void upActive() {
        if (adModel != null) {
            adModel.upActive();
        }
    }

    public void onPause(Activity activity) {
        if (adModel != null) {
            adModel.onPause(activity);
        }
    }


    public void onResume(Activity activity) {
        if (adModel != null) {
            adModel.onResume(activity);
        }
    }

    public void onStart(Activity activity) {

    }

    public void onDestroy(Activity activity) {

    }
}
