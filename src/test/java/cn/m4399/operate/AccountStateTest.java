/*
 * Robolectric tests of how OperateCenter reports the login state from the UserAccount stored in
 * OperateContext, which is built straight from JSON with no login dialog. They cover isLogin, the
 * current uid and name, setServer, and logout's listener call and server request. They also cover
 * the sub-account switch, and the temporary user's suid arriving as the session token.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The facade's account state around a stored login result, and the temporary user's suid.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountStateTest {
    private OperateTestCentre centre;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /**
     * Parses a minimal account with a uid, suid, state token and fixed username; an empty state
     * counts as not logged in.
     */
    private static UserAccount account(String uid, String suid, String state) throws Exception {
        UserAccount account = new UserAccount();
        account.parse(new JSONObject().put("uid", uid).put("suid", suid).put("state", state).put("username", "player01"));
        return account;
    }

    @Test
    public void accountStateFollowsTheStoredLoginResultUntilLogout() throws Exception {
        centre.initialised();
        OperateCenter center = OperateCenter.getInstance();
        assertFalse(center.isLogin());
        assertEquals("", center.getCurrentAccount().getUid());
        // setServer while logged out does not reach the stored result; after login the same call
        // does.
        center.setServer("s1");
        assertEquals("", OperateContext.getInstance().getLoginResult().server);

        OperateContext.getInstance().setLoginResult(account("1001", "2001", "st-1"));
        assertTrue(center.isLogin());
        assertEquals("1001", center.getCurrentAccount().getUid());
        assertEquals("player01", center.getCurrentAccount().getName());
        center.setServer("s1");
        assertEquals("s1", OperateContext.getInstance().getLoginResult().server);

        center.logout();
        assertEquals(1, centre.logouts.size());
        assertFalse(center.isLogin());
        assertEquals("", center.getCurrentAccount().getUid());
        // Logout tells the listener at once, but the server call is asynchronous, so the test
        // waits for it; the call carries the old state token.
        OperateTestCentre.waitFor(() -> centre.server.calls("oauth-out.html").size() == 1);
        assertEquals("st-1", centre.server.calls("oauth-out.html").get(0).get("state"));
    }

    @Test
    public void aResultWithoutStateIsNotALoginAndSubAccountGamesSeeTheSuid() throws Exception {
        // switch_sub_account set to 1 makes getCurrentAccount report the suid 2001 instead of the
        // uid 1001.
        centre.server.addGame(OperateTestCentre.GAME_KEY).put("switch_sub_account", 1);
        centre.initialised();
        OperateContext.getInstance().setLoginResult(account("1001", "2001", ""));
        assertFalse(OperateCenter.getInstance().isLogin());

        OperateContext.getInstance().setLoginResult(account("1001", "2001", "st-1"));
        assertEquals("2001", OperateCenter.getInstance().getCurrentAccount().getUid());
    }

    @Test
    public void theTemporaryUserOfThisDeviceReachesTheContext() throws Exception {
        // Provisioning the device for the game key lets initialisation fetch the temporary user,
        // whose suid arrives asynchronously as the session token.
        centre.tempServer.provisionDevice(RuntimeEnvironment.getApplication(), OperateTestCentre.GAME_KEY);
        centre.initialised();
        OperateTestCentre.waitFor(() -> OperateContext.getInstance().getSessionToken().length() > 0);
        assertEquals("100001", OperateContext.getInstance().getSessionToken());
    }
}
