/*
 * Covers OperateCenter.init from the game's side. With permissions granted, init loads the game
 * configuration once and reports success. A maintenance flag brings up a notice dialog. A missing
 * game key or listener makes no request and no callback. A permission denied without a prompt ends
 * the game's activity and process. Transport failures offer a retry, while a refusal from the
 * server does not. Each test builds a fresh OperateTestCentre and stops it afterwards, and reads
 * outcomes from centre.inits, the server's recorded calls and Robolectric's latest dialog.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.TextView;

import cn.m4399.operate.permission.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * OperateCenter.init against the stand-in servers: the configuration load, the permission steps
 * before it and its failures.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateInitTest {
    private OperateTestCentre centre;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    @Test
    public void initLoadsTheGameConfigurationAndReportsSuccess() throws Exception {
        centre.initialised();
        // The first element of the inits entry is the first argument that onInitFinished received.
        assertEquals(true, centre.inits.get(0)[0]);
        assertTrue(Initializer.inited);
        assertEquals(1, centre.server.calls("game-conf.html").size());
        // The game name comes from the configuration the server returned, which names each game
        // "Game " followed by its key.
        assertEquals("Game " + OperateTestCentre.GAME_KEY, OperateContext.getInstance().getUserDetail().gameName);
    }

    @Test
    public void aGameUnderMaintenanceShowsItsNotice() throws Exception {
        // Marks the game as under maintenance, with a title, a content URL on the server and
        // cancelable set to 1; the test then closes the notice with its close button.
        centre.server.addGame(OperateTestCentre.GAME_KEY).put("game_mt_state", 1).put("game_mt_title", "停服维护")
                .put("game_mt_content", centre.server.baseUrl() + "notice").put("game_mt_cancelable", 1);
        centre.initialised();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals("停服维护", ((TextView) notice.findViewById(ResourceUtil.getIdRes("m4399_id_tv_dialog_title"))).getText().toString());
        notice.findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_close")).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void withoutAGameKeyOrListenerInitDoesNothing() throws Exception {
        // setConfig without a game key plus init with a null listener, then centre.init with a
        // listener but a null key: neither call may reach the server or the listener.
        OperateCenter.getInstance().setConfig(new OperateCenterConfig.Builder(centre.activity).build());
        OperateCenter.getInstance().init(centre.activity, null);
        centre.init(null);
        // There is no outcome to wait for here, so idle simply runs pending work for a moment
        // before the checks.
        OperateTestCentre.idle();
        assertTrue(centre.server.calls("game-conf.html").isEmpty());
        assertTrue(centre.inits.isEmpty());
    }

    @Test
    public void aPermissionTheSystemNoLongerGrantsEndsTheGame() throws Exception {
        // Permissions are not granted, so init first starts PermissionActivity, which asks for
        // READ_PHONE_STATE.
        centre.init(OperateTestCentre.GAME_KEY);
        Intent request = shadowOf(centre.activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        PermissionActivity page = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

        // denied at once: the system shows no prompt any more
        page.getSupportFragmentManager().getFragments().get(0).onRequestPermissionsResult(0,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial brings up a dialog, and its negative button is pressed to give up.
        Dialog denied = ShadowDialog.getLatestDialog();
        denied.findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();

        // Giving up finishes the permission page and the game activity and kills the process,
        // before any configuration request is made.
        assertTrue(page.isFinishing());
        assertTrue(centre.activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(centre.server.calls("game-conf.html").isEmpty());
        assertTrue(centre.inits.isEmpty());
    }

    @Test
    public void aServerFailureOffersRetryAndCancelHandsTheFailureOn() throws Exception {
        // The next two server replies are status 500, so the first configuration request and its
        // retry both fail.
        centre.server.failNext(2, 500);
        centre.grantPermissions().init(OperateTestCentre.GAME_KEY);
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog retry = ShadowDialog.getLatestDialog();
        retry.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        // The dialog after the retry is a new instance, so a change in the latest dialog shows
        // that the retried request has failed too.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != retry);
        assertEquals(2, centre.server.calls("game-conf.html").size());

        // Cancel on the second dialog hands the failure to the listener exactly once, and
        // Initializer.inited stays false.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();
        assertEquals(1, centre.inits.size());
        assertEquals(false, centre.inits.get(0)[0]);
        assertFalse(Initializer.inited);
    }

    @Test
    public void onlyTransportFailuresAreRetried() throws Exception {
        // Codes 181 and 188 count as retryable while their neighbours 180 and 189 do not, which
        // pins both ends of the retryable range.
        assertFalse(new Result<Void>(180, false, "").isRetryable());
        assertTrue(new Result<Void>(181, false, "").isRetryable());
        assertTrue(new Result<Void>(188, false, "").isRetryable());
        assertFalse(new Result<Void>(189, false, "").isRetryable());

        // an unknown game is the server's answer, not a transport failure: no dialog, reported
        centre.grantPermissions().init("unknown-game");
        // The outcome reaches the listener without any dialog being shown.
        OperateTestCentre.waitFor(() -> !centre.inits.isEmpty());
        assertEquals(false, centre.inits.get(0)[0]);
        assertEquals(null, ShadowDialog.getLatestDialog());
        // The failure is also reported to report_error.html with action init.config; that report
        // is awaited separately from the listener's call.
        OperateTestCentre.waitFor(() -> centre.server.calls("report_error.html").size() == 1);
        assertEquals("init.config", centre.server.calls("report_error.html").get(0).get("action"));
    }
}
