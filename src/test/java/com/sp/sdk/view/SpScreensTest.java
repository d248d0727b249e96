/*
 * Drives the SDK's own screens as a player would, typing into and clicking views found by resource
 * name, while SpTestPlatform.launch runs the SDK against an SpPlatformServer for each test.
 * Results come back three ways: login results and failure codes collected in logins and failures,
 * toasts read through ShadowToast, and the server's record of calls, passwords and codes. Dialogs
 * and popups are reached through Robolectric's shadows, and floating windows through the window
 * manager's list of added views. Many steps poll with waitFor because the SDK's requests finish
 * after the click returns.
 */
package com.sp.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.SpTestPlatform;
import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.CertificationCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.standin.SpPlatformServer;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.XResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

/**
 * The SP platform's own screens, driven through their views against the stand-in platform.
 */
@RunWith(RobolectricTestRunner.class)
public class SpScreensTest {

    private Activity activity;
    private SpPlatformServer server;
    /**
     * Login results reported by screens opened through openLogin and login.
     */
    private final List<LoginResult> logins = new ArrayList<>();
    /**
     * Status codes the login screen reports instead of a login; the other-login test expects 8
     * here.
     */
    private final List<Integer> failures = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SpTestPlatform.launch(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Looks a view up by resource name through XResourceUtil and casts it to whatever the caller
     * assigns it to; a wrong type fails at that assignment.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T view(Dialog dialog, String id) {
        return (T) dialog.findViewById(XResourceUtil.getId(activity, id));
    }

    private void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    /**
     * performClick returns false when the view has no click listener, so a button that does
     * nothing fails with its id as the message.
     */
    private void click(Dialog dialog, String id) {
        assertTrue(id, view(dialog, id).performClick());
    }

    /**
     * Latest toast text with the [Client]： prefix removed, so a message matches whether or not the
     * prefix was added; null when no toast has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().replace("[Client]：", "");
    }

    /** The window (float ball, marquee, ...) that holds a view with this id. */
    private View window(String id) {
        // Returns the first added root view that contains the id, or null when none does.
        for (View view : windowViews()) {
            if (view.findViewById(XResourceUtil.getId(activity, id)) != null) {
                return view;
            }
        }
        return null;
    }

    /**
     * The float ball and marquee are added straight to the window manager, so they are found in
     * its Robolectric shadow's view list rather than in any dialog.
     */
    private List<View> windowViews() {
        WindowManager windows = (WindowManager) activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private SPLogin openLogin() {
        return SpTestPlatform.openLogin(activity, logins, failures);
    }

    private SPLogin login(String username, String password) {
        return SpTestPlatform.login(activity, logins, failures, username, password);
    }

    /**
     * Adds the user on the server, logs in through the screen and waits for the result, so the
     * test starts logged in.
     */
    private void loggedIn(String username, String password) throws Exception {
        server.addUser(username, password);
        login(username, password);
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
    }

    @Test
    public void aRefusedLoginShowsTheServersMessageAndAnEmptyFieldItsTip() throws Exception {
        server.addUser("player01", "secret1");
        SPLogin login = login("player01", "wrong-password");
        // A wrong password shows the server's message, leaves the screen open and clears the
        // password field.
        SpTestPlatform.waitFor(() -> "密码错误".equals(toast()));
        assertTrue(login.isShowing());
        assertEquals("", ((TextView) view(login, "et_login_password")).getText().toString());

        login("nobody1", "secret1");
        SpTestPlatform.waitFor(() -> "账号不存在".equals(toast()));

        // An empty name is refused before any request, so the toast is already there with no wait.
        SPLogin empty = login("", "secret1");
        assertEquals("请输入账号", toast());
        type(empty, "et_login_username", "player01");
        type(empty, "et_login_password", "");
        click(empty, "btn_login_login");
        assertEquals("请输入密码", toast());
        // None of these attempts produced a login.
        assertTrue(logins.isEmpty());
    }

    @Test
    public void theRegisterScreenCreatesTheAccount() throws Exception {
        SPLogin login = openLogin();
        click(login, "txt_register");
        Dialog register = latestDialog();
        type(register, "et_register_username", "newbie01");
        type(register, "et_register_password", "pass123");
        ((android.widget.CheckBox) view(register, "check_box")).setChecked(true);
        click(register, "btn_register_register");
        // Waiting on the local save also covers the server side: the server holds the password
        // typed.
        SpTestPlatform.waitFor(() -> CommonUtil.getLoginAccount("newbie01") != null);
        assertEquals("pass123", server.password("newbie01"));

        click(login, "txt_register");
        Dialog again = latestDialog();
        // A two-character name is refused with the same tip the login screen uses.
        type(again, "et_register_username", "ab");
        click(again, "btn_register_register");
        assertTrue(toast().contains("请输入账号"));
    }

    @Test
    public void quickRegisterUsesThisDevice() throws Exception {
        SPLogin login = openLogin();
        click(login, "quick_register");
        // Quick register chooses the username itself, so the test reads it from the server's
        // register call and checks the saved account matches it.
        SpTestPlatform.waitFor(() -> server.calls("register").size() == 1 && CommonUtil.getLastLoginAccount() != null);
        String username = server.calls("register").get(0).getString("username");
        assertEquals(username, CommonUtil.getLastLoginAccount().getUserName());
        assertEquals(server.password(username), CommonUtil.getLastLoginAccount().getPassword());

        // With an account saved, a second tap shows a tip and sends no second register call.
        click(login, "quick_register");
        assertEquals("您已有账号, 请直接登录", toast());
        assertEquals(1, server.calls("register").size());
    }

    @Test
    public void phoneLoginSendsACodeAndANewPhoneSetsItsPassword() throws Exception {
        // after another account's login and logout
        loggedIn("player01", "secret1");
        // Logging out leaves player01 saved, so the phone flow runs with another account already
        // on the device.
        MasterAPI.getInstance().logout();
        logins.clear();
        SPLogin login = openLogin();
        click(login, "txt_login_phone");
        type(login, "et_login_phone", "13800001111");
        click(login, "bt_send_verification_code");
        SpTestPlatform.waitFor(() -> server.smsCode("13800001111") != null);
        String code = server.smsCode("13800001111");
        // The sixth digit is replaced by a different one (0 becomes 1, anything else 0), so the
        // first try is sure to be wrong, e.g. 123450 becomes 123451.
        type(login, "et_verification_code", code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0'));
        click(login, "btn_login_phone");
        SpTestPlatform.waitFor(() -> toast() != null && toast().contains("验证码错误"));

        type(login, "et_verification_code", server.smsCode("13800001111"));
        click(login, "btn_login_phone");
        // A phone with no account gets the set-password dialog after the right code.
        SpTestPlatform.waitFor(() -> latestDialog() instanceof SetPswDialog);
        Dialog setPassword = latestDialog();
        type(setPassword, "et_set_password", "phone123");
        click(setPassword, "btn_spsw_comfire");
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
        assertEquals("13800001111", logins.get(0).getUsername());
        assertEquals("phone123", server.password("13800001111"));
        // The earlier account's password is untouched.
        assertEquals("secret1", server.password("player01"));
        // the new account logs in with it
        logins.clear();
        login("13800001111", "phone123");
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
    }

    @Test
    public void savedAccountsArePickedDeletedAndFoundAgain() throws Exception {
        CommonUtil.saveLoginAccount(activity, "alice01", "pw-a", 1001);
        Thread.sleep(5);
        CommonUtil.saveLoginAccount(activity, "bob0001", "pw-b", 1001);
        SPLogin login = openLogin();
        // The login screen fills in the newest saved account.
        assertEquals("bob0001", ((TextView) view(login, "et_login_username")).getText().toString());

        click(login, "img_login_more");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(XResourceUtil.getId(activity, "cs_lv_miltiaccount"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is alice01, the older account, since the list shows the newest first.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(row.findViewById(XResourceUtil.getId(activity, "sp_iv_account_delete")).performClick());
        // Deleting from the list marks the account with status 0 rather than removing it.
        assertEquals(0, CommonUtil.getLoginAccount("alice01").getStatus());

        click(login, "txt_login_forget_password");
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(XResourceUtil.getId(activity, "tv_forget_account")).performClick());
        Dialog forgot = latestDialog();
        ListView deleted = view(forgot, "lv_history_account");
        assertEquals(1, deleted.getAdapter().getCount());
        // The forgot-account dialog lists the deleted account.
        assertEquals("alice01", ((com.sp.sdk.entity.Account) deleted.getAdapter().getItem(0)).getUserName());
    }

    @Test
    public void forgotPasswordResetsItWithTheImageAndSmsCodes() throws Exception {
        server.addUser("player01", "secret1");
        server.setPhone("player01", "13800002222");
        SPLogin login = openLogin();
        click(login, "txt_login_forget_password");
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(XResourceUtil.getId(activity, "tv_forget_password")).performClick());
        Dialog forgot = latestDialog();
        // The dialog fetches an image captcha when it opens; the test reads the server's answer to
        // type it in.
        SpTestPlatform.waitFor(() -> server.captcha() != null);
        type(forgot, "et_account", "player01");
        type(forgot, "et_answer", server.captcha());
        click(forgot, "btn_code");
        SpTestPlatform.waitFor(() -> server.smsCode("13800002222") != null);
        type(forgot, "et_code", server.smsCode("13800002222"));
        type(forgot, "et_password", "newpass1");
        type(forgot, "et_password_again", "newpass2");
        click(forgot, "btn_forget_password");
        // Mismatched passwords are refused at once, before any request.
        assertEquals("两次输入的密码不一致", toast());
        type(forgot, "et_password_again", "newpass1");
        click(forgot, "btn_forget_password");
        // The reset is done when the server holds the new password.
        SpTestPlatform.waitFor(() -> "newpass1".equals(server.password("player01")));
    }

    @Test
    public void theFloatBallOpensTheUserCentreWhereThePhoneIsBound() throws Exception {
        loggedIn("player01", "secret1");
        FloatManager.getInstance(activity).createView();
        // createView adds the float ball as its own window, found by a view id inside it.
        assertTrue(window("ll_float_main_btn") instanceof FloatLayout);
        FloatManager.getInstance(activity).onFloatAccountClick();
        Dialog centre = latestDialog();
        assertTrue(centre instanceof UserCenterDialog);
        assertEquals("player01", ((TextView) view(centre, "tv_username")).getText().toString());

        click(centre, "rl_user_safe_setting");
        // The safety settings row opens the phone binding dialog.
        Dialog bind = latestDialog();
        type(bind, "et_phone", "13800003333");
        click(bind, "btn_code");
        SpTestPlatform.waitFor(() -> server.smsCode("13800003333") != null);
        type(bind, "et_code", server.smsCode("13800003333"));
        click(bind, "btn_binding_phone");
        // After binding, the user centre shows the phone with its middle four digits masked.
        SpTestPlatform.waitFor(() -> "138****3333".equals(((TextView) view(centre, "txt_user_safe_setting_next")).getText().toString()));

        MasterAPI.getInstance().logout();
        // Logout removes the float ball's window.
        assertEquals(null, window("ll_float_main_btn"));
    }

    @Test
    public void certificationAnswersOneOnceTheServerAcceptsTheId() throws Exception {
        loggedIn("player01", "secret1");
        final List<Integer> codes = new ArrayList<>();
        MasterAPI.getInstance().showCertification(new CertificationCallback() {
            @Override
            public void onResult(int code, String msg) {
                codes.add(code);
            }
        });
        Dialog dialog = latestDialog();
        type(dialog, "et_name", "张三");
        click(dialog, "btn_identity_verification");
        // With a name but no id number the check fails locally with this tip.
        assertEquals("请输入正确的身份证号", toast());
        type(dialog, "et_id_card", "11010119900101123X");
        click(dialog, "btn_identity_verification");
        SpTestPlatform.waitFor(() -> !codes.isEmpty());
        // The callback answers 1 once the server accepts the id.
        assertEquals(Integer.valueOf(1), codes.get(0));
        assertEquals("11010119900101123X", server.calls("real_name_authentication").get(0).getString("id_card"));
    }

    @Test
    public void aMarqueeNoticeScrollsAndADialogNoticeShows() throws Exception {
        // Notice times are in seconds: this one began a minute ago and ends in ten minutes.
        long now = System.currentTimeMillis() / 1000;
        // A type 1 notice scrolls in a marquee window.
        server.setNotice(1, "维护公告: 今晚维护", "https://spgame.example/notice", now - 60, now + 600);
        MasterAPI.getInstance().startScrollText();
        SpTestPlatform.waitFor(() -> window("auto_scroll_text") != null);
        TextView marquee = window("auto_scroll_text").findViewById(XResourceUtil.getId(activity, "auto_scroll_text"));
        assertEquals("维护公告: 今晚维护", marquee.getText().toString());
        assertTrue(marquee instanceof MarqueeTextView);

        // A type 2 notice shows in a MainDialog.
        server.setNotice(2, "新版本上线", "https://spgame.example/notice", now - 60, now + 600);
        MasterAPI.getInstance().startScrollText();
        SpTestPlatform.waitFor(() -> latestDialog() instanceof MainDialog);
        assertEquals("新版本上线", ((TextView) view(latestDialog(), "sp_dialog_tip")).getText().toString());

        // An expired notice is fetched but shows nothing: the shown-dialog count is unchanged
        // after the third notice call.
        server.setNotice(2, "过期公告", "", now - 600, now - 60);
        int shown = ShadowDialog.getShownDialogs().size();
        MasterAPI.getInstance().startScrollText();
        SpTestPlatform.waitFor(() -> server.calls("notice").size() == 3);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNotNull(marquee);
    }

    @Test
    public void customerServiceShowsTheConfiguredContacts() throws Exception {
        // The customer service dialog is opened without logging in first.
        FloatManager.getInstance(activity).onFloatServiceClick();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof CustomerDialog);
        assertEquals("客服电话 :4000000000", ((TextView) view(dialog, "txt_callPhone")).getText().toString());
        assertEquals("客服QQ :10000", ((TextView) view(dialog, "txt_customer_service_qq")).getText().toString());
        assertFalse(view(dialog, "rlayout_qq_group").isEnabled());
    }

    @Test
    public void otherLoginHandsTheLoginToTheChannel() throws Exception {
        // Setting SDK_QUICK_LOGIN shows the other-login button, labelled with this value followed
        // by 登陆.
        com.sp.sdk.core.MainSDK.getSdkBaseConfig().put("SDK_QUICK_LOGIN", "渠道");
        SPLogin login = openLogin();
        View other = view(login, "tv_ohter_login");
        assertEquals(View.VISIBLE, other.getVisibility());
        assertEquals("渠道登陆", ((TextView) other).getText().toString());
        other.performClick();
        // The click logs nobody in and reports status 8 through the failure list.
        assertEquals(java.util.Collections.singletonList(8), failures);
        // MainController answers status 8 by rereading the login route, which is now the channel's
        MasterAPI.getInstance().updateLoginSys();
        assertEquals(0, MasterAPI.getInstance().getLoginSys());
    }

    @Test
    public void aMinorAtNightIsToldToStop() throws Exception {
        // The verify window runs from an hour ago to an hour from now, so the present falls inside
        // it at any time of day, including across midnight.
        server.setConfig("login_verify_start", clock(-60));
        server.setConfig("login_verify_end", clock(60));
        // Reset to -1 so the wait below ends only once this restart's config has loaded.
        MasterAPI.getInstance().qrcode_login = -1;
        SpTestPlatform.start(activity, server.baseUrl());
        SpTestPlatform.waitFor(() -> MasterAPI.getInstance().qrcode_login == 1);
        server.addUser("young01", "secret1");
        // The id number's birth year is 12 years before the current year, which makes the account
        // a minor's.
        server.setIdCard("young01", "110101" + (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 12) + "0101123X");
        login("young01", "secret1");
        SpTestPlatform.waitFor(() -> !logins.isEmpty());

        com.sp.sdk.entity.GameData data = new com.sp.sdk.entity.GameData();
        data.setServerid("s1");
        data.setRoleName("hero");
        data.setDataType(2);
        MasterAPI.getInstance().setGameData(data);
        // Entering the game inside the window shows the curfew dialog and sends the server exactly
        // one logout record.
        SpTestPlatform.waitFor(() -> latestDialog() instanceof MainDialog && latestDialog().isShowing());
        assertEquals("根据国家相关规定,每日22:00至次日8:00未成年的用户不可登录游戏",
                ((TextView) view(latestDialog(), "sp_dialog_tip")).getText().toString());
        assertEquals(1, server.calls("behavior_record_logout").size());
    }

    /**
     * Formats now plus the offset as H:mm with no leading zero on the hour, e.g. 9:05, the same
     * form as the 8:00 used with TimeUtils.
     */
    private static String clock(int minutesFromNow) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.MINUTE, minutesFromNow);
        return c.get(java.util.Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", c.get(java.util.Calendar.MINUTE));
    }
}
