/*
 * Decides whether a new image in the media store is a screenshot and, if so, posts its file path
 * to the Handler supplied by ScreenshotHelper. onChange checks the share switch, login state, the
 * never-disturb flag and that the change was reported on the external images collection, then
 * requests storage permission. On success, queryLatestImage fetches the newest image added in the
 * last five seconds. notifyIfScreenshot sends MSG_SCREENSHOT with the path under SCREEN_PATH_KEY
 * only when the path has an image extension and a keyword, and when the image size is near the
 * screen size in either orientation.
 */
package cn.m4399.operate.screenshot;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ApiResult;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.StorageHelper;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.permission.PermissionHelper;

/**
 * 截屏观察者，主要向 {@link ScreenshotHelper ScreenshotHelper}
 * 发送截屏完成消息。
 */
class ScreenshotObserver extends ContentObserver {
    /**
     * Message code and Bundle key that the Handler in ScreenshotHelper reads back; both sides must
     * use these constants.
     */
    static final int MSG_SCREENSHOT = 2002;
    static final String SCREEN_PATH_KEY = "CAPTURE_SCREEN_PATH_KEY";

    /**
     * Matched as substrings of the lower-cased path, so entries must be written in lower case; a
     * single hit is enough.
     */
    private static final String[] SCREENSHOT_KEYWORDS = {
            "screenshot",
            "screen_shot",
            "screen-shot",
            "screen shot",
            "screencapture",
            "screen_capture",
            "screen-capture",
            "screen capture",
            "screencap",
            "screen_cap",
            "screen-cap",
            "screen cap",
            "截屏",
    };
    /**
     * Projection for queryLatestImage; the file path is read from DATA.
     */
    private static final String[] DATA_COLUMNS = {
            MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN,
    };
    private final Uri uri;
    /**
     * Also passed to the superclass, so onChange is dispatched on this Handler's looper.
     */
    private final Handler handler;

    /**
     * Creates a content observer.
     *
     * @param handler The handler to run onChange method on, or null if none.
     */
    ScreenshotObserver(Uri uri, Handler handler) {
        super(handler);
        this.uri = uri;
        this.handler = handler;
    }

    /**
     * The cheap name test runs first, so a bitmap is decoded only for candidate paths; a null
     * handler drops the result.
     */
    private void notifyIfScreenshot(String path) {
        if (isScreenshotPath(path) && isScreenshotSize(path) && handler != null) {
            Message msg = new Message();
            msg.what = MSG_SCREENSHOT;
            Bundle data = new Bundle();
            data.putString(SCREEN_PATH_KEY, path);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    /**
     * Decodes the whole bitmap only to read its size. Any exception, including the one raised for
     * a null bitmap from an unreadable file, lands in the catch and the method returns true, so
     * the size test does not block the message.
     */
    private boolean isScreenshotSize(String path) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            // 根据图片尺寸粗略获取可能的截屏方式
            return isNearScreenSize(screenWidth, width) && isNearScreenSize(screenHeight, height)
                    || isNearScreenSize(screenHeight, width) && isNearScreenSize(screenWidth, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The Uri parameter shadows the field; the parameter is only compared below, and the field,
     * the collection this observer was registered on, is what gets queried.
     */
    @Override
    public void onChange(boolean selfChange, final Uri uri) {
        super.onChange(selfChange);
        boolean screenshotEnabled =
                OperateContext.getInstance().getUserDetail().gameShareSwitch;
        if (!screenshotEnabled) {
            return;
        }
        // Only this exact collection string passes, so item URIs and the internal collection stop
        // here.
        if (shouldObserve()
                && uri.toString().equals("content://media/external/images/media")) {
            // Permission is requested on every qualifying change, and the query runs only from the
            // callback.
            new PermissionHelper()
                    .requestPermission(
                            OperateContext.getInstance().getActivity(),
                            new ResultCallback<Void>() {
                                @Override
                                public void onComplete(ApiResult<Void> result) {
                                    // 16：权限已获取
                                    if (result.getCode() == 16) {
                                        queryLatestImage(ScreenshotObserver.this.uri);
                                    } else {
                                        NoticeToast.show(
                                                ResourceUtil.getStringRes("m4399_ope_screenshot_failure"));
                                    }
                                }
                            },
                            ResourceUtil.getStringRes("m4399_rationale_storage_permission_for_screen"),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Selects rows whose DATE_ADDED, in seconds, falls in the last five seconds: at now = 1000000
     * the bounds are 999995 and 1000000, both inclusive.
     */
    private void queryLatestImage(Uri uri) {
        Cursor cursor = null;
        try {
            String fiveSecondsAgo = String.valueOf((System.currentTimeMillis() / 1000) - 5);
            String selection = MediaStore.MediaColumns.DATE_ADDED + " <= ?" + " and " +
                    MediaStore.MediaColumns.DATE_ADDED + " >= ?";
            // The upper bound is read from the clock again, so it can be one second later than the
            // base used for the lower bound; the order matches the two placeholders.
            String[] selectionArgs = new String[]{
                    String.valueOf(System.currentTimeMillis() / 1000),
                    fiveSecondsAgo
            };
            // The sort order is newest first, and only the first row is read below.
            cursor = getContext().getContentResolver()
                    .query(uri, DATA_COLUMNS,
                            selection, selectionArgs,
                            MediaStore.MediaColumns.DATE_ADDED + " desc");
            if (cursor == null) {
                return;
            }

            if (!cursor.moveToFirst()) {
                return;
            }

            // 获取图片路径
            String path =
                    cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            notifyIfScreenshot(path);
        } catch (Exception e) {
            // Query and column errors, and a null path failing in isScreenshotPath, are only
            // logged, and no message is sent.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Login is checked before the stored flag; both must allow observing.
     */
    private boolean shouldObserve() {
        if (!OperateCenter.getInstance().isLogin()) {
            return false;
        }
        return !StorageHelper.getBoolean(ScreenshotHelper.NEVER_DISTURB_KEY, false);
    }

    private boolean isScreenshotPath(String path) {
        String toCheck = path.toLowerCase();

        // The extension test uses contains, so ".png" anywhere in the path passes, not only at the
        // end.
        if (!toCheck.contains(".jpg") && !toCheck.contains(".jpeg") && !toCheck.contains(".png")) {
            return false;
        }
        for (String keyWord : SCREENSHOT_KEYWORDS) {
            if (toCheck.contains(keyWord)) {
                return true;
            }
        }
        return false;
    }

    private Context getContext() {
        return AppContext.getAppContext();
    }

    /**
     * Strict bounds with a 300-pixel margin: for a screen dimension of 1080, sizes 781 to 1379
     * pass, while 780 and 1380 fail.
     */
    private boolean isNearScreenSize(int screenSize, int imageSize) {
        final int delta = 300;
        return imageSize > screenSize - delta && imageSize < screenSize + delta;
    }
}
