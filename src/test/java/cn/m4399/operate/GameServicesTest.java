/*
 * Robolectric tests that drive OperateCenter against the test server owned by OperateTestCentre,
 * seeding server state before each call. Listener results collect in the finished and progress
 * lists, and OperateTestCentre.waitFor polls until a condition holds. They cover the upgrade
 * check, download and install, the quit dialog, the game-box offers, and screenshot sharing
 * through a fake media-store provider. Each entry in finished is {code, message, data}, and
 * checked() removes its own entry so later waits see only newer results.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.standin.OperateServer;
import cn.m4399.operate.upgrade.UpgradeModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * Upgrade check, download and install; the quit dialog; the game-box calls without the game box;
 * the screenshot share.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    private OperateTestCentre centre;
    /**
     * One {code, message, data} array per onFinished call, in arrival order.
     */
    private final List<Object[]> finished = new ArrayList<>();
    private final List<long[]> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        // The user gets an id number so the login that screenshotsWatched performs can go through.
        centre.server.addUser("player01", "secret1").idNumber = "110101198001010010";
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /**
     * Shared recording listener; onStart is ignored.
     */
    private <T> UpgradeProgress<T> listener() {
        return new UpgradeProgress<T>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... values) {
                progress.add(values);
            }

            @Override
            public void onFinished(int code, String message, T data) {
                finished.add(new Object[]{code, message, data});
            }
        };
    }

    private UpgradeInfo checked() throws Exception {
        // The centre is initialised only on the first call, so tests that already initialised it
        // are not initialised twice.
        if (centre.inits.isEmpty()) centre.initialised();
        OperateCenter.getInstance().doCheck(centre.activity, listener());
        OperateTestCentre.waitFor(() -> !finished.isEmpty());
        // The entry is removed so the next wait on finished sees only the following call's result.
        return (UpgradeInfo) finished.remove(0)[2];
    }

    private static byte[] apk() {
        byte[] apk = new byte[300000];
        for (int i = 0; i < apk.length; i++) {
            // Filled with i*31 truncated to a byte, so the content is not uniform: i = 9 gives
            // 279, stored as 23.
            apk[i] = (byte) (i * 31);
        }
        return apk;
    }

    @Test
    public void aNewerVersionIsFoundDownloadedAndInstalled() throws Exception {
        OperateServer.Version version = centre.server.publishVersion(2, "1.1", apk());
        UpgradeInfo info = checked();
        assertEquals("1.1", ((UpgradeModel) info).apkVersionName());

        OperateCenter.getInstance().doDownload(info, listener());
        OperateTestCentre.waitFor(() -> !finished.isEmpty());
        assertEquals(0, finished.get(0)[0]);
        // The first value of the last progress report must equal the full apk length, so the
        // download reached its end.
        assertEquals(version.apk.length, progress.get(progress.size() - 1)[0]);
        File file = new File(((UpgradeModel) info).tempFilePath());
        assertEquals(version.md5, ByteString.of(java.nio.file.Files.readAllBytes(file.toPath())).md5().hex());

        OperateCenter.getInstance().doInstall(info, listener());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // The installer gets a content URI from the SDK's FileProvider authority rather than a
        // file path.
        assertEquals("com.sp.game.operate.FileProvider", install.getData().getAuthority());
    }

    @Test
    public void theInstallerOpensWhenTheGameInstallsAsSoonAsTheDownloadFinishes() throws Exception {
        centre.server.publishVersion(2, "1.1", apk());
        UpgradeInfo info = checked();
        OperateCenter.getInstance().doDownload(info, new UpgradeProgress<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... values) {
            }

            @Override
            public void onFinished(int code, String message, Void data) {
                // Install is requested from inside the download's finish callback, the same moment
                // the game would call it.
                OperateCenter.getInstance().doInstall(info, listener());
            }
        });
        // Stops at whichever comes first, a finished result or a started activity.
        OperateTestCentre.waitFor(() -> !finished.isEmpty() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // No finished entry means doInstall opened the installer without reporting through its
        // listener.
        assertEquals(0, finished.size());
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void theAutomaticCheckOffersTheUpgradeInItsDialog() throws Exception {
        // switch_auto_update makes initialisation run the check itself and show the upgrade
        // dialog.
        centre.server.addGame(OperateTestCentre.GAME_KEY).put("switch_auto_update", 1);
        centre.server.publishVersion(2, "1.1", apk());
        centre.initialised();
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        TextView positive = upgrade.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive"));
        assertEquals("立即更新", positive.getText().toString());
        positive.performClick();
        // The same positive button is reused: once the download is ready it shows the download
        // label and is clicked again.
        OperateTestCentre.waitFor(() -> "下载".equals(positive.getText().toString()) && positive.isShown());
        positive.performClick();
        // a second after the download the installer opens
        OperateTestCentre.waitFor(() -> {
            // The main looper is advanced 100 ms per poll, so delayed posts such as opening the
            // installer actually run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void noNewerVersionAndAWrongMd5() throws Exception {
        centre.initialised();
        OperateCenter.getInstance().doCheck(centre.activity, listener());
        OperateTestCentre.waitFor(() -> !finished.isEmpty());
        // With no version published, the check reports 10501.
        assertEquals(10501, finished.remove(0)[0]);

        // The published md5 is replaced, so the downloaded bytes no longer match it.
        centre.server.publishVersion(2, "1.1", apk()).md5 = "00000000000000000000000000000000";
        UpgradeInfo info = checked();
        OperateCenter.getInstance().doDownload(info, listener());
        OperateTestCentre.waitFor(() -> !finished.isEmpty());
        assertEquals(2, finished.get(0)[0]);
        // A failed digest check ends with code 2 and the temp file removed.
        assertFalse(new File(((UpgradeModel) info).tempFilePath()).exists());
    }

    @Test
    public void quittingReportsTrue() throws Exception {
        // A game_circle_wap address adds the labelled row to the quit dialog.
        centre.server.addGame(OperateTestCentre.GAME_KEY).put("game_circle_wap", "https://bbs.example/circle");
        centre.initialised();
        final List<Boolean> quits = new ArrayList<>();
        OperateCenter.getInstance().shouldQuitGame(centre.activity, quits::add);
        Dialog quit = ShadowDialog.getLatestDialog();
        TextView row = quit.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_quit_ic"));
        assertEquals("游戏圈", row.getText().toString());
        quit.findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();
        // The negative button reports true through the quit callback.
        assertEquals(true, quits.get(0));
    }

    @Test
    public void withoutTheGameBoxEachCallOffersItsDownload() throws Exception {
        centre.initialised();
        OperateCenter center = OperateCenter.getInstance();
        Runnable[] calls = {
            () -> center.showGameForum(centre.activity),
            () -> center.showGameCircleDetail(centre.activity, 1),
            () -> center.showGameCommentArea(centre.activity),
            () -> center.startGameBox(centre.activity),
        };
        for (Runnable call : calls) {
            Dialog before = ShadowDialog.getLatestDialog();
            call.run();
            // getLatestDialog keeps returning the last dialog, so the wait compares identity with
            // the dialog seen before the call.
            OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("尚未安装游戏盒，是否下载？", ((TextView) offer.findViewById(ResourceUtil.getIdRes("m4399_component_tv_message"))).getText().toString());
            offer.dismiss();
        }

        // the offer accepted: the game box downloads from the configured address to its end and
        // the installer opens
        center.startGameBox(centre.activity);
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        OperateTestCentre.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // The game box is saved under the SDK storage dir, and its size must equal the apk the
        // server serves.
        File box = new File(AppContext.getOptions().getStorageDir() + "/download/gamebox.apk");
        assertEquals(centre.server.gameBoxApk.length, box.length());
    }

    /**
     * The media store's images as a device answers for the screenshots just taken: the newest
     * one, or the one of a path; each has the id 7 + its place.
     */
    public static class MediaImages extends ContentProvider {
        /**
         * Static so the Robolectric-created provider and the tests share them; tests clear images
         * before use.
         */
        static final List<String> images = new ArrayList<>();
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            // A single selection argument is looked up as a path; otherwise the newest (last)
            // image is used. An unknown path gives -1 and an empty cursor.
            int i = args != null && args.length == 1 ? images.indexOf(args[0]) : images.size() - 1;
            // Ids are 7 plus the list position: the first image is 7, the second 8.
            if (i >= 0) cursor.addRow(new Object[]{7 + i, images.get(i)});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // Inserts are only recorded; each returns the URI with 8 appended.
            return Uri.withAppendedPath(uri, "8");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aScreenshotIsOfferedForSharing() throws Exception {
        screenshotsWatched();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // The installed package adds a share channel, making two in the grid.
        shadowOf(centre.activity.getPackageManager()).installPackage(weibo);

        // two screenshots in a row: each banner shares its own image (the first behind the
        // greeting banner)
        String[] screenshots = {"/sdcard/Pictures/Screenshots/Screenshot_20261214.png", "/sdcard/Pictures/Screenshots/Screenshot_20261215.png"};
        MediaImages.images.clear();
        for (int n = 0; n < screenshots.length; n++) {
            View banner = screenshotBanner(screenshots[n]);
            // it has slid in
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            banner.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_action_positive")).performClick();
            Dialog share = ShadowDialog.getLatestDialog();
            GridView channels = share.findViewById(ResourceUtil.getIdRes("m4399_ope_share_gv_channel"));
            assertEquals(2, channels.getAdapter().getCount());
            // Position 1 is the installed package's channel.
            channels.performItemClick(null, 1, 1);
            Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("com.sina.weibo", send.getPackage());
            // The shared stream's id must match the provider row for this screenshot, 7 for the
            // first and 8 for the second.
            assertEquals("content://media/external/images/media/" + (7 + n), send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
            share.dismiss();
        }
    }

    @Test
    public void aScreenshotBannerClosedWhileItSlidesInIsGone() throws Exception {
        screenshotsWatched();
        MediaImages.images.clear();
        View banner = screenshotBanner("/sdcard/Pictures/Screenshots/Screenshot_20261216.png");
        // Closed before the looper is idled, that is, while the slide-in is still running.
        banner.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_action_negative")).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the animation time passes, the banner must have left the window manager.
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews().contains(banner));
    }

    /** A logged-in player in a game that shares screenshots, on a device with a media store. */
    private void screenshotsWatched() throws Exception {
        // game_share_switch turns on screenshot watching, and it needs a logged-in player.
        centre.server.addGame(OperateTestCentre.GAME_KEY).put("game_share_switch", 1);
        centre.initialised();
        centre.login("player01", "secret1");
        // Registered under the "media" authority so MediaStore image URIs resolve to MediaImages.
        Robolectric.setupContentProvider(MediaImages.class, "media");
    }

    /** Takes a screenshot and waits for the banner that offers it. */
    private View screenshotBanner(String path) throws Exception {
        // Size hints let Robolectric decode the path as a 320x470 image.
        ShadowBitmapFactory.provideWidthAndHeightHints(path, 320, 470);
        MediaImages.images.add(path);
        // The change notice on the external images URI is what makes the SDK query for the new
        // screenshot.
        centre.activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // A one-slot array, since the polling lambda can only assign to an element of an
        // effectively final variable.
        View[] shown = new View[1];
        OperateTestCentre.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews()) {
                // The screenshot banner is recognised by its never-disturb view among all windows.
                if (view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_never_disturb")) != null) shown[0] = view;
            }
            return shown[0] != null;
        });
        return shown[0];
    }
}
