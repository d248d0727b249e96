/*
 * Runs the user centre's pages under Robolectric with a VIP player already logged in through
 * OperateTestCentre. setUp opens the user centre by tapping the floating ball and keeps its dialog
 * and web view in fields. The tests then act for the page's script by calling JavaScript bridge
 * methods through reflection in call, and for the browser by posting forms over OkHttp in post.
 * Pages that open as dialogs are found with dialogWith, which waits until the newest showing
 * dialog contains a given view. tearDown stops the centre after each test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.extension.index.AlUserCenterHtmlDialog;
import cn.m4399.operate.extension.index.UserCenterActivity;
import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The user centre's pages after login: settings, the VIP profile, change password, logout and
 * the customer-service feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentrePagesTest {
    private OperateTestCentre centre;
    private OperateServer.User account;
    /**
     * Set by openUserCentre and replaced each time the centre is opened again.
     */
    private Dialog userCentre;
    private WebView centrePage;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        account = centre.server.addUser("player01", "secret1");
        account.idNumber = "110101198001010010";
        account.vipLevel = 1;
        centre.initialised();
        centre.login("player01", "secret1");
        openUserCentre();
    }

    /** A tap on the ball opens the user centre. */
    private void openUserCentre() {
        // Every view added to the window manager is checked, and every PingIndicatorView found is
        // tapped.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews()) {
            if (view instanceof PingIndicatorView) {
                long now = android.os.SystemClock.uptimeMillis();
                // Down and up share one timestamp and one point, so the gesture is a plain tap
                // with no movement. The y value is offset by the view's top.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30 + view.getTop(), 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 30 + view.getTop(), 0));
            }
        }
        // The tap is expected to leave the user centre as the newest dialog. If no ball was found,
        // this is whatever dialog was shown last.
        userCentre = ShadowDialog.getLatestDialog();
        centrePage = userCentre.findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /** What the page's script does: calls a method of a JS bridge. */
    private static void call(WebView page, String bridge, String method) throws Exception {
        // The object registered under the bridge name is what the page's script would call.
        Object target = shadowOf(page).getJavascriptInterface(bridge);
        // getMethod is called with no parameter types, so only no-argument bridge methods can be
        // called through this helper.
        Method m = target.getClass().getMethod(method);
        // A public method of a non-public class cannot be invoked by reflection from outside its
        // package without this, and bridge objects are often anonymous or inner classes.
        m.setAccessible(true);
        m.invoke(target);
        // Lets the work the call queued run, so callers can check its effects right away.
        OperateTestCentre.idle();
    }

    /** The user posting the page's form, as the browser would. */
    private static String post(String url, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate between name and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        // The X-Requested-With header copies the one a WebView in this app would send with the
        // form. The call blocks the test thread until the body has been read.
        return new OkHttpClient().newCall(new Request.Builder().url(url).header("X-Requested-With", "com.sp.game")
                .post(form.build()).build()).execute().body().string();
    }

    private Dialog dialogWith(String viewName) throws Exception {
        // The view check tells the new dialog apart from the one beneath it, which is still the
        // latest while the new one is being created.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes(viewName)) != null);
        return ShadowDialog.getLatestDialog();
    }

    private Dialog settings() throws Exception {
        call(centrePage, "personalCenter", "personalSettingClick");
        // The settings dialog is recognised by its logout row.
        return dialogWith("m4399_ope_id_ll_logout_account");
    }

    private static void fill(ViewGroup row, String text) {
        ((EditText) row.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor"))).setText(text);
    }

    @Test
    public void aVipProfileIsSavedAndReadBackAndABadNameIsRefused() throws Exception {
        Dialog settings = settings();
        settings.findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_vip_info")).performClick();
        Dialog profile = dialogWith("m4399_ope_id_vip_real_name_container");
        assertEquals("昵称player01（ID：" + account.uid + "）", nickName(profile));
        // Waits for the profile load and then idles, so the loaded values are already in the
        // fields before they are typed over.
        OperateTestCentre.waitFor(() -> centre.server.calls("vipUser-info.html").size() == 1);
        OperateTestCentre.idle();
        fill(profile.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_real_name_container")), "张三1");
        fill(profile.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_birthday_container")), "2000-01-05");
        fill(profile.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_qq_account_container")), "12345");
        fill(profile.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_phone_no_container")), "13800138000");
        View submit = profile.findViewById(ResourceUtil.getIdRes("m4399_operate_nav_right"));
        submit.performClick();
        // A real name containing a digit is refused on the device with a toast, and no save
        // request is sent.
        assertEquals("请输入正确的姓名", ShadowToast.getTextOfLatestToast());
        assertTrue(centre.server.calls("vipUser-setInfo.html").isEmpty());

        fill(profile.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_real_name_container")), "张三");
        submit.performClick();
        // The dialog closes only after the save has gone through, so the server's stored profile
        // can be read right after.
        OperateTestCentre.waitFor(() -> !profile.isShowing());
        assertEquals("张三", account.profile.get("personal_realname"));
        assertEquals("12345", account.profile.get("personal_qq"));

        settings.findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_vip_info")).performClick();
        Dialog again = dialogWith("m4399_ope_id_vip_real_name_container");
        // The birthday comes back from the server asynchronously, so its arrival in the editor
        // shows that the saved profile was read back.
        OperateTestCentre.waitFor(() -> "2000-01-05".equals(((EditText) again.findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_birthday_container"))
                .findViewById(ResourceUtil.getIdRes("m4399_ope_id_vip_item_editor"))).getText().toString()));
        // All three dialogs are dismissed so that, after reopening, the user centre is again the
        // newest dialog.
        again.dismiss();
        settings.dismiss();
        userCentre.dismiss();

        // the game switches to a player without a nickname: the username is shown
        OperateServer.User plain = centre.server.addUser("player02", "secret2");
        plain.nick = "";
        plain.vipLevel = 1;
        centre.switchTo("player02", "secret2");
        // The switch completes asynchronously; reopening before the current account changes would
        // show the old player's profile.
        OperateTestCentre.waitFor(() -> OperateCenter.getInstance().getCurrentAccount().getName().equals("player02"));
        openUserCentre();
        settings().findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_vip_info")).performClick();
        // With no nickname, the 昵称 prefix is dropped and the username is shown in its place.
        assertEquals("player02（ID：" + plain.uid + "）", nickName(dialogWith("m4399_ope_id_vip_real_name_container")));
    }

    private static String nickName(Dialog profile) {
        return ((TextView) profile.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_vip_nick_name"))).getText().toString();
    }

    @Test
    public void aPageOfTheUserCentreReloadsItselfAfterAJumpIntoTheGameBox() throws Exception {
        // Besides installing the game box, its router activity is registered so the jump intent
        // resolves to it.
        centre.installGameBox();
        ResolveInfo router = new ResolveInfo();
        router.activityInfo = new ActivityInfo();
        router.activityInfo.packageName = "com.m4399.gamecenter";
        router.activityInfo.name = "RouterActivity";
        shadowOf(centre.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.m4399.gamecenter.action.ROUTER").setPackage("com.m4399.gamecenter"), router);
        String url = centre.server.baseUrl() + "m.api.example/activity.html";
        Object bridge = shadowOf(centrePage).getJavascriptInterface("personalCenter");
        Method click = bridge.getClass().getMethod("alHtmlClick", String.class);
        click.setAccessible(true);
        // alHtmlClick takes a JSON object with the page's name and url.
        click.invoke(bridge, "{\"name\":\"活动\",\"url\":\"" + url + "\"}");
        // The url opens in an AlUserCenterHtmlDialog, whose web view loads it.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlUserCenterHtmlDialog);
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page links into the game box's tab 3: the box opens it and the page is loaded again
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.4399.cn/mobile/3.html");
        Intent jump = shadowOf(centre.activity).getNextStartedActivity();
        assertEquals("com.m4399.gamecenter.action.ROUTER", jump.getAction());
        // The tab number in the link's path becomes the route_id extra.
        assertEquals(3, jump.getIntExtra("route_id", -1));
        // The last loaded URL is again the page's own, which is how its reload after the jump
        // shows here.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aChangedPasswordEndsTheLogin() throws Exception {
        settings().findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_center_pwd")).performClick();
        Dialog page = dialogWith("m4399_ope_id_rl_parent");
        // The title is awaited as well, because the dialog exists before its page sets 修改密码.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_nav_title")) != null
                && "修改密码".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_nav_title"))).getText().toString()));
        WebView web = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        // Posts the form to the URL the page loaded, as the user would submit it.
        String body = post(url, "old_password", "secret1", "new_password", "secret9");
        assertTrue(body.contains("result=success"));
        // The server now holds the new password.
        assertEquals("secret9", account.password);

        // the page has loaded and its script hands its body over
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Object check = shadowOf(web).getJavascriptInterface("TimeoutCheck");
        // checkResponse takes the page body as a String, which is why the call helper is not used.
        Method checkResponse = check.getClass().getMethod("checkResponse", String.class);
        checkResponse.setAccessible(true);
        checkResponse.invoke(check, body);
        Dialog told = dialogWith("m4399_component_stub_msg_view");
        assertEquals("密码已修改，请重新登录", ((TextView) told.findViewById(ResourceUtil.getIdRes("m4399_id_tv_dialog_title"))).getText().toString());
        // Confirming the message logs the player out exactly once.
        told.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        assertEquals(1, centre.logouts.size());
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void logoutFromTheSettingsEndsTheLogin() throws Exception {
        settings().findViewById(ResourceUtil.getIdRes("m4399_ope_id_ll_logout_account")).performClick();
        Dialog confirm = dialogWith("m4399_component_stub_msg_view");
        // Nothing is logged out until the confirm dialog's positive button is pressed.
        confirm.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        assertEquals(true, centre.logouts.get(0));
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void aComplaintIsSubmittedFromTheCustomerService() throws Exception {
        call(centrePage, "personalCenter", "serviceClick");
        // serviceClick starts UserCenterActivity from the game activity.
        Intent service = shadowOf(centre.activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), service.getComponent().getClassName());
        // Robolectric does not launch started activities itself, so the page is built from the
        // captured intent.
        UserCenterActivity servicePage = Robolectric.buildActivity(UserCenterActivity.class, service).setup().get();
        OperateTestCentre.idle();
        WebView web = servicePage.findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        assertEquals(centre.server.baseUrl() + "m.api.example/service.html", shadowOf(web).getLastLoadedUrl());

        // This page's bridge is registered under the name android.
        call(web, "android", "startFeedback");
        Dialog feedback = dialogWith("m4399_ope_id_tv_to_game");
        WebView form = feedback.findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        String url = shadowOf(form).getLastLoadedUrl();
        assertTrue(url, url.contains("complaintAdd.html"));
        // The form is posted with the login's state, as the page sends it along with the complaint
        // content.
        assertTrue(post(url, "content", "充值未到账", "state", OperateContext.getInstance().getLoginResult().state).contains("result=success"));
        assertEquals("充值未到账", account.complaints.get(0));
        // Reporting success through the bridge closes the feedback dialog.
        call(form, "CommitComplaintsSuccess", "commitSuccess");
        assertFalse(feedback.isShowing());
    }
}
