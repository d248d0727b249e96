/*
 * Drives the red packet dialog, the reward claim calls and both QR flows against an
 * SpPlatformServer that SpTestPlatform.launch starts for each test. Tests log in and enter a game
 * through helpers, wait until the server has recorded the matching call, and then act on views or
 * on MainModel. The QR tests play the other device from the test itself: otherDevice posts plain
 * JSON to sdk/api and decrypts the reply, and decode reads a QR bitmap back into text with ZXing.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.zxing.CaptureHelper;
import com.king.zxing.util.CodeUtils;
import com.sp.sdk.SpTestPlatform;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.standin.SpPlatformServer;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.redpack.RedPacketDialog;
import com.sp.sdk.view.scan.CustomActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Red packet (rewards by level and by pay) and the two QR jobs: logging in here by a code another
 * device authorises, and authorising another device by scanning its code.
 */
@RunWith(RobolectricTestRunner.class)
public class SpRedPacketQrTest {

    private Activity activity;
    private SpPlatformServer server;
    /**
     * Filled with each LoginResult the screen opened by openLogin reports; the failure list passed
     * alongside it is never read.
     */
    private final List<LoginResult> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // launch starts the server and runs the SDK against it; tearDown stops it.
        server = SpTestPlatform.launch(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private SPLogin openLogin() {
        return SpTestPlatform.openLogin(activity, logins, new ArrayList<Integer>());
    }

    private void login(String username) throws Exception {
        SpTestPlatform.loggedIn(activity, server, username);
    }

    /**
     * Copies the bitmap's pixels into a luminance source and decodes it with the PURE_BARCODE
     * hint, which tells the reader the image holds only the code.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** A method call as another device makes it: plain JSON in, the encrypted answer decrypted. */
    private JSONObject otherDevice(JSONObject params) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "sdk/api")
                .post(new FormBody.Builder().add("data", params.toString()).build()).build()).execute().body().string();
        // The reply is a JSON array of two strings: element 0 is passed as the IV and element 1 as
        // the cipher text, decrypted with ParamsGenerate.ENCRYPT_KEY.
        JSONArray reply = new JSONArray(body);
        return new JSONObject(AESEncryptor.decrypt(ParamsGenerate.ENCRYPT_KEY, reply.getString(1), reply.getString(0)));
    }

    /**
     * Game data with data type 2 for server s1 at the given level; the tests then wait for the
     * server's enter_game call before going on.
     */
    private void enterGame(int level) {
        GameData data = new GameData();
        data.setServerid("s1");
        data.setRoleName("hero");
        data.setLevel(String.valueOf(level));
        data.setDataType(2);
        MasterAPI.getInstance().setGameData(data);
    }

    @Test
    public void aReachedRewardIsClaimedOnceAndMyRewardGrows() throws Exception {
        // Two level rewards and one pay reward, 3.50 in all, which is the prize pool the dialog
        // shows.
        server.addLevelReward("5", "1.00");
        server.addLevelReward("10", "2.00");
        server.addPayReward("6", "0.50");
        login("player01");
        // Level 7 reaches the level-5 reward but not the level-10 one.
        enterGame(7);
        SpTestPlatform.waitFor(() -> server.calls("enter_game").size() == 1);

        RedPacketDialog dialog = new RedPacketDialog(activity);
        dialog.show();
        TextView myReward = dialog.findViewById(XResourceUtil.getId(activity, "sp_tv_red_pack_num"));
        // The dialog loads its data after show(), so the test waits for my reward to read 0.00
        // before checking the rest.
        SpTestPlatform.waitFor(() -> "0.00".equals(myReward.getText().toString()));
        assertEquals("3.50", ((TextView) dialog.findViewById(XResourceUtil.getId(activity, "sp_tv_prize_pool"))).getText().toString());
        ListView list = dialog.findViewById(XResourceUtil.getId(activity, "lv_sp_redpack"));
        assertEquals(2, list.getAdapter().getCount());
        // getView is called afresh each time a button is read, so each read reflects the adapter's
        // current data.
        TextView claim5 = list.getAdapter().getView(0, null, list).findViewById(XResourceUtil.getId(activity, "sp_btn_red_receive"));
        TextView claim10 = list.getAdapter().getView(1, null, list).findViewById(XResourceUtil.getId(activity, "sp_btn_red_receive"));
        assertEquals("领取", claim5.getText().toString());
        assertEquals("未达成", claim10.getText().toString());
        assertFalse(claim10.isEnabled());

        // Claiming adds 1.00 to my reward, and that row becomes a disabled 已领取 button.
        claim5.performClick();
        SpTestPlatform.waitFor(() -> "1.00".equals(myReward.getText().toString()));
        TextView claimed = list.getAdapter().getView(0, null, list).findViewById(XResourceUtil.getId(activity, "sp_btn_red_receive"));
        assertEquals("已领取", claimed.getText().toString());
        assertFalse(claimed.isEnabled());

        // The recharge tab replaces the list with the single pay reward, whose condition text
        // shows its amount of 6.
        dialog.findViewById(XResourceUtil.getId(activity, "btn_recharge_redpack")).performClick();
        SpTestPlatform.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("累计充值 6 元", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(XResourceUtil.getId(activity, "sp_tv_red_condition"))).getText().toString());
    }

    @Test
    public void theServerRefusesAClaimTwiceOrBeforeItIsReached() throws Exception {
        server.addLevelReward("5", "1.00");
        server.addLevelReward("10", "2.00");
        login("player01");
        enterGame(7);
        SpTestPlatform.waitFor(() -> server.calls("enter_game").size() == 1);
        MainModel model = new MainModel();
        final List<String> claims = new ArrayList<>();
        com.sp.sdk.core.callback.ReceiveCallback received = new com.sp.sdk.core.callback.ReceiveCallback() {
            @Override
            public void onResult(String result) {
                claims.add(result);
            }
        };
        // At level 7 the server refuses the level-10 claim; the refusal appears as a toast and the
        // callback is not called.
        model.rewardReceive(activity, MasterAPI.getInstance().getGameData(), 1, null, "10", null, "2.00", received);
        SpTestPlatform.waitFor(() -> "未达到领取条件".equals(ShadowToast.getTextOfLatestToast()));
        // The level-5 claim succeeds and is the only result the callback hears.
        model.rewardReceive(activity, MasterAPI.getInstance().getGameData(), 1, null, "5", null, "1.00", received);
        SpTestPlatform.waitFor(() -> claims.size() == 1);
        // A second claim of the same reward is refused with 红包已领取, so the count stays at one.
        model.rewardReceive(activity, MasterAPI.getInstance().getGameData(), 1, null, "5", null, "1.00", received);
        SpTestPlatform.waitFor(() -> "红包已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, claims.size());
    }

    @Test
    public void theQrCodeShownHereLogsInWhenAnotherDeviceAuthorisesIt() throws Exception {
        server.addUser("player02", "secret2");
        SPLogin login = openLogin();
        // Switching to code login asks the server for a code once and draws it as a QR image.
        login.findViewById(XResourceUtil.getId(activity, "txt_login_code")).performClick();
        ImageView code = login.findViewById(XResourceUtil.getId(activity, "ivCode"));
        SpTestPlatform.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        // The QR image's text is the uid the server issued.
        String uid = decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        assertEquals(server.calls("produce_qrcode").size(), 1);
        // The login screen waits on a socket the server keeps under that uid.
        SpTestPlatform.waitFor(() -> server.socketOpen(uid));

        // The other device logs in with its own account and authorises the uid with that session.
        String session = otherDevice(new JSONObject().put("method", "login").put("username", "player02")
                .put("password", "secret2")).getString("session_id");
        JSONObject reply = otherDevice(new JSONObject().put("method", "verify_qrcode").put("qrcode_uid", uid)
                .put("is_auth", true).put("session_id", session));
        assertEquals(0, reply.getInt("status"));
        // The authorisation reaches this device and ends in a login as player02, the authorising
        // account.
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
        assertEquals("player02", logins.get(0).getUsername());
        // a code login, whether or not the player has passed the real-name check
        assertTrue(logins.get(0).isIs_code_login());
        // The socket for the uid is closed once the login has gone through.
        SpTestPlatform.waitFor(() -> !server.socketOpen(uid));
    }

    @Test
    public void scanningAnotherDevicesCodeAuthorisesItAfterConfirming() throws Exception {
        login("player01");
        // The other device asks for a code, as a login screen would; the uid comes back under
        // data.
        String uid = otherDevice(new JSONObject().put("method", "produce_qrcode")).getJSONObject("data").getString("qrcode_uid");

        // CustomActivity is the scanner; CaptureHelper.latest() gives the helper it created, and
        // decode feeds it a bitmap directly.
        CustomActivity scanner = Robolectric.buildActivity(CustomActivity.class, new Intent(activity, CustomActivity.class)).setup().get();
        // A readable code makes decode return true; the scanner then sends verify_qrcode once and
        // shows a confirm dialog.
        assertTrue(CaptureHelper.latest().decode(CodeUtils.createQRCode(uid, 300)));
        SpTestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && server.calls("verify_qrcode").size() == 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否允许其他设备登录您的账号", ((TextView) confirm.findViewById(XResourceUtil.getId(activity, "sp_dialog_tip"))).getText().toString());
        // Confirming sends a second verify_qrcode with is_auth true, reported by a toast.
        assertTrue(confirm.findViewById(XResourceUtil.getId(activity, "sp_dialog_other")).performClick());
        SpTestPlatform.waitFor(() -> "[Client]：扫码登录已确认".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.calls("verify_qrcode").get(1).getBoolean("is_auth"));
        // The scanner stays open after confirming.
        assertFalse(scanner.isFinishing());
        // A blank bitmap holds no code, so decode returns false.
        assertFalse(CaptureHelper.latest().decode(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
    }
}
