/*
 * Watches the device's internal and external image stores for new screenshots and, for each one
 * reported, shows a short countdown banner offering to share it. startObserving registers a pair
 * of ScreenshotObserver instances that both report to one Handler on the main looper. That Handler
 * takes the file path from the message Bundle and calls showScreenshotBanner. The banner's
 * positive action opens a ShareDialog over the current Activity. Its never-disturb link writes
 * NEVER_DISTURB_KEY to storage, and both this class and ScreenshotObserver read that flag to stop
 * further prompts.
 */
package cn.m4399.operate.screenshot;

import android.app.Activity;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.ActivityStateHelper;
import cn.m4399.operate.component.BannerWindow;

/**
 * 注册截屏观察者，并在截屏后弹出分享横幅。
 */
public class ScreenshotHelper {
    /**
     * Stored flag shared with ScreenshotObserver.shouldObserve; once true, no banner is built here
     * and no new image is queried there.
     */
    public static final String NEVER_DISTURB_KEY = "KEY_NEVER_DISTURB";

    /**
     * Kept across banners so a dialog already on screen is reused rather than stacked; it is only
     * touched from click handlers on the main thread.
     */
    private ShareDialog shareDialog;

    /**
     * The Activity is used only for its ContentResolver; each call registers a new pair of
     * observers with a new Handler.
     */
    public void startObserving(final Activity host) {

        // UI 刷新可以在主线程
        Handler handler =
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Only MSG_SCREENSHOT is handled; any other code goes straight to the
                        // default handling.
                        switch (msg.what) {
                            case ScreenshotObserver.MSG_SCREENSHOT:
                                Bundle bundle = msg.getData();
                                String screenshotPath = bundle.getString(ScreenshotObserver.SCREEN_PATH_KEY);
                                // A message without a path is ignored, so no banner appears for
                                // it.
                                if (!TextUtils.isEmpty(screenshotPath)) {
                                    showScreenshotBanner(screenshotPath);
                                }
                                break;
                        }
                        super.handleMessage(msg);
                    }
                };
        ContentObserver internalObserver =
                new ScreenshotObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        ContentObserver externalObserver =
                new ScreenshotObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);

        // Passing false for descendants means only changes reported on the collection URI itself
        // reach the observers, not those reported on individual item URIs.
        host.getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, internalObserver);
        host.getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, externalObserver);
    }

    /**
     * Runs on the main thread for every screenshot message unless the never-disturb flag is set.
     */
    private void showScreenshotBanner(final String screenshotPath) {
        if (StorageHelper.getBoolean(NEVER_DISTURB_KEY, false)) {
            return;
        }
        final BannerWindow banner = BannerWindow.create();
        final View view =
                AppContext.inflateLayout(ResourceUtil.getLayoutRes("m4399_ope_banner_share_screenshot"));
        // The never-disturb link and its divider are INVISIBLE, keeping their layout space, until
        // KEY_CLOSE_COUNTER reaches 3; a counter of 2 hides them and 3 shows them.
        int visibility =
                StorageHelper.getInt("KEY_CLOSE_COUNTER", 0) < 3 ? View.INVISIBLE : View.VISIBLE;
        view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_never_disturb"))
                .setVisibility(visibility);
        view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_divider_h")).setVisibility(visibility);
        banner.setView(view)
                .setPositiveAction(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The Activity is fetched at click time, not captured, because the
                                // one that registered the observers may be gone by then; with no
                                // live Activity the click does nothing and the banner stays.
                                Activity host = OperateContext.getInstance().getActivity();
                                if (ActivityStateHelper.isAlive(host)) {
                                    // A dialog that is not showing is built again, with the path
                                    // of this banner's screenshot and the current Activity.
                                    if (shareDialog == null || !shareDialog.isShowing()) {
                                        shareDialog = new ShareDialog(host, screenshotPath);
                                    }
                                    if (!shareDialog.isShowing()) {
                                        shareDialog.show();
                                    }
                                    banner.dismiss();
                                }
                            }
                        })
                .showCountdown(null, 3000L, true)
                .setClickListener(
                        ResourceUtil.getIdRes("m4399_ope_id_tv_never_disturb"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Persisting the flag stops later banners here and later media
                                // queries in ScreenshotObserver.
                                StorageHelper.putBoolean(ScreenshotHelper.NEVER_DISTURB_KEY, true);
                                banner.dismiss();
                            }
                        })
                .show(true);
    }
}
