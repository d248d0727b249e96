/*
 * Shows a full-window splash image and finishes itself after DURATION milliseconds. The
 * orientation extra holds a Configuration value and is mapped to the matching ActivityInfo
 * constant; any other value keeps the default orientation. The image is the previously downloaded
 * file when the preferences mark it as ready, and otherwise the drawable named by the
 * splashImgName extra.
 */
package com.sp.sdk.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;

import com.sp.sdk.utils.XDevicesUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.io.File;

/**
 * 闪屏: 显示下载好的开屏图 (sp_splash_logo), 没有时显示 splashImgName 指定的图片, 两秒后关闭
 */
public class SplashActivity extends Activity {

    private static final long DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int orientation = getIntent().getIntExtra("orientation", 0);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(XResourceUtil.getLayoutId(this, "sp_splash"));
        ImageView image = (ImageView) findViewById(XResourceUtil.getId(this, "sp_iv_splash"));
        String url = (String) XPreferenceUtil.getPreference(this, "sp_splash_logo", "");
        // The cached file name is the last path segment of the stored URL, so a URL ending in
        // /img/splash.png looks for splash.png in the disk cache dir.
        File downloaded = new File(XDevicesUtil.getDiskCacheDir(this), url.substring(url.lastIndexOf('/') + 1));
        // Three conditions must all hold: the isSplashDown flag, a non-empty stored URL and an
        // existing file. Otherwise the bundled drawable is used.
        if (XPreferenceUtil.getPreference(this, "isSplashDown", false) && !url.isEmpty() && downloaded.isFile()) {
            image.setImageBitmap(BitmapFactory.decodeFile(downloaded.getPath()));
        } else {
            image.setImageResource(XResourceUtil.getDrawableId(this, getIntent().getStringExtra("splashImgName")));
        }
        // The delayed post on the main looper leaves the UI running while it waits; finish runs
        // once, DURATION (2000 ms) later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, DURATION);
    }
}
