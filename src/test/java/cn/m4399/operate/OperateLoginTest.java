/*
 * Exercises the login flows through OperateCenter: web-page login, switching accounts, logout, a
 * user who must be synced and activated, login through the game-box app, a wrong password, and
 * login before init. The listener field records every onLoginFinished call into logins, and tests
 * wait on that list because a login ends only after server calls. setUp gives the server player01,
 * and tearDown stops the servers. Whether a session is live is checked on the server through the
 * value that User.getState returns.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Login, switch account and logout through the facade, the web login page and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateLoginTest {
    private OperateTestCentre centre;
    /**
     * Each entry is {result, code, user}, in call order.
     */
    private final List<Object[]> logins = new ArrayList<>();
    private final OperateCenter.OnLoginFinishedListener listener = new OperateCenter.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished(boolean result, int code, User user) {
            logins.add(new Object[]{result, code, user});
        }
    };

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        centre.server.addUser("player01", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    @Test
    public void loginOnTheWebPageReachesTheListenerWithTheUser() throws Exception {
        centre.initialised();
        OperateCenter.getInstance().login(centre.activity, listener);
        OperateActivity page = centre.loginPage();
        centre.submitLogin(page, "player01", "secret1");
        OperateTestCentre.waitFor(() -> !logins.isEmpty());

        assertEquals(true, logins.get(0)[0]);
        // A successful web login reports code 16 here.
        assertEquals(16, logins.get(0)[1]);
        User user = (User) logins.get(0)[2];
        // player01, the only user added in setUp, gets uid 30000001 from the server.
        assertEquals("30000001", user.getUid());
        assertEquals("player01", user.getName());
        assertTrue(page.isFinishing());
        assertTrue(OperateCenter.getInstance().isLogin());
        // getState carries the session value the server issued, and isSession confirms the server
        // still holds it.
        assertTrue(centre.server.isSession(user.getState()));

        // a second later the greeting banner shows the nickname
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        List<String> texts = new ArrayList<>();
        // The banner is added to the window manager, not to the activity's layout, so the test
        // lists the views held by Robolectric's window manager. It uses text for TextViews and
        // class names for other views, so that a failure message shows what was on screen.
        for (View shown : ((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews()) {
            texts.add(shown instanceof TextView ? ((TextView) shown).getText().toString() : shown.getClass().getSimpleName());
        }
        assertTrue(texts.toString(), texts.contains("昵称player01"));
    }

    @Test
    public void switchAccountLogsTheNewAccountInAndTheOldOneOut() throws Exception {
        centre.server.addUser("player02", "secret2");
        centre.initialised();
        User first = centre.login("player01", "secret1");

        // switchAccount opens the same web login page, this time titled 切换账号.
        OperateCenter.getInstance().switchAccount(centre.activity, listener);
        OperateActivity page = centre.loginPage();
        assertEquals("切换账号", ((TextView) page.findViewById(ResourceUtil.getIdRes("m4399_nav_title"))).getText().toString());
        centre.submitLogin(page, "player02", "secret2");
        OperateTestCentre.waitFor(() -> !logins.isEmpty());

        User second = (User) logins.get(0)[2];
        assertEquals(true, logins.get(0)[0]);
        assertEquals("player02", second.getName());
        assertEquals("player02", OperateCenter.getInstance().getCurrentAccount().getName());
        // The old session ends on the server only after the listener has heard, so the test waits
        // for it rather than checking at once.
        OperateTestCentre.waitFor(() -> !centre.server.isSession(first.getState()));
        assertTrue(centre.server.isSession(second.getState()));
    }

    @Test
    public void logoutEndsTheSessionAndTellsTheGame() throws Exception {
        centre.initialised();
        User user = centre.login("player01", "secret1");
        OperateCenter.getInstance().logout();
        // onUserAccountLogout has already been called once when logout returns, since no wait
        // comes before this check.
        assertEquals(1, centre.logouts.size());
        assertFalse(OperateCenter.getInstance().isLogin());
        // The server session ends later, so it is awaited.
        OperateTestCentre.waitFor(() -> !centre.server.isSession(user.getState()));
    }

    @Test
    public void aGameUserIsSyncedAndANewAccountActivatedBeforeTheLoginEnds() throws Exception {
        OperateServer.User account = centre.server.addUser("player03", "secret3");
        // needsSync makes login stop on a sync dialog that shows the account, and activated false
        // makes login call oauth-activate.html before the listener hears.
        account.needsSync = true;
        account.activated = false;
        centre.initialised();
        OperateCenter.getInstance().login(centre.activity, listener);
        centre.submitLogin(centre.loginPage(), "player03", "secret3");
        // Waiting for a dialog that has the account field skips any earlier dialog that lacks it.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_account")) != null);
        Dialog sync = ShadowDialog.getLatestDialog();
        assertEquals("账号：player03", ((TextView) sync.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_account"))).getText().toString());
        sync.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();

        OperateTestCentre.waitFor(() -> !logins.isEmpty());
        assertEquals(true, logins.get(0)[0]);
        // Confirming the sync clears needsSync on the server, and the reported user is activated
        // after exactly one activation call.
        assertFalse(account.needsSync);
        assertEquals(1, centre.server.calls("oauth-activate.html").size());
        assertTrue(((User) logins.get(0)[2]).isActivated());
    }

    @Test
    public void withTheGameBoxInstalledItsOauthAnswerLogsIn() throws Exception {
        // With game-box login switched on in the configuration and the game-box package installed,
        // the login page hosts a fragment that starts the OAuth action for a result.
        centre.server.addGame(OperateTestCentre.GAME_KEY).put("switch_gamebox_auth_login", 1);
        centre.installGameBox();
        centre.initialised();
        OperateCenter.getInstance().login(centre.activity, listener);
        OperateActivity host = centre.loginPage();
        Fragment box = host.getSupportFragmentManager().getFragments().get(0);
        Intent oauth = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("com.m4399.gamecenter.action.OAUTH", oauth.getAction());

        // the game box answers with the refresh token of its signed-in account
        OperateServer.User account = centre.server.addUser("boxplayer", "secret4");
        // Delivers the game box's answer straight to the fragment, with request code 520,
        // RESULT_OK and the uid, refresh token and udid extras; the fragment logs in with that
        // refresh token.
        box.onActivityResult(520, Activity.RESULT_OK, new Intent().putExtra("uid", account.uid)
                .putExtra("refresh_token", centre.server.refreshToken("boxplayer")).putExtra("udid", "box-udid"));
        OperateTestCentre.waitFor(() -> !logins.isEmpty());
        assertEquals(true, logins.get(0)[0]);
        assertEquals("boxplayer", ((User) logins.get(0)[2]).getName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aWrongPasswordEndsWithTheFailureCode() throws Exception {
        centre.initialised();
        OperateCenter.getInstance().login(centre.activity, listener);
        centre.submitLogin(centre.loginPage(), "player01", "wrong");
        OperateTestCentre.waitFor(() -> !logins.isEmpty());
        assertEquals(false, logins.get(0)[0]);
        // The failed login reports code 25 and leaves no account logged in.
        assertEquals(25, logins.get(0)[1]);
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void loginBeforeInitAnswers21() throws Exception {
        // Without init, the listener is called at once with false and 21, before any page opens,
        // so the list is read without waiting.
        OperateCenter.getInstance().login(centre.activity, listener);
        assertEquals(false, logins.get(0)[0]);
        assertEquals(21, logins.get(0)[1]);
    }
}
