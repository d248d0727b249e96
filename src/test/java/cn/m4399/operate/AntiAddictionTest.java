/*
 * Robolectric tests of the play-time heartbeat. play advances the main looper in five-second steps
 * and runs background work, so the SDK's ticks and the server's answers interleave as they would
 * in real time. The server is set to a 30-second heartbeat, a 90-second daily allowance for minors
 * and a 60-second warning threshold, and the user starts as a verified minor. Tests read the
 * recorded heartbeat requests, the dialogs shown, and the banners in the activity's window
 * manager.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The play-time heartbeat after login and what the stand-in's answers make the SDK show, with the
 * clock advanced.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    private static final String MINOR_ID = "110101201601010019";
    private static final String ADULT_ID = "110101199003077571";
    private OperateTestCentre centre;
    private OperateServer.User account;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        account = centre.server.addUser("player01", "secret1");
        account.realName = "张三";
        account.idNumber = MINOR_ID;
        centre.server.heartbeatInterval = 30;
        centre.server.minorDailySeconds = 90;
        centre.server.warnSeconds = 60;
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /** The game in the foreground for this long: the five-second ticks run and the server answers. */
    private static void play(int seconds) throws Exception {
        // Integer division drops the remainder: play(33) runs six ticks, which is 30 seconds.
        for (int i = 0; i < seconds / 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            OperateTestCentre.idle();
        }
    }

    private List<Map<String, String>> heartbeats() {
        return centre.server.calls("online/heartbeat");
    }

    private Dialog dialogWith(String viewName) throws Exception {
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes(viewName)) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, String viewName) {
        return ((TextView) dialog.findViewById(ResourceUtil.getIdRes(viewName))).getText().toString();
    }

    /** The bubble showing this text, closed by its close button; false when none shows. */
    private boolean bubbleClosed(String content) {
        // after its slide-in
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Banners are windows added to the activity's window manager, not dialogs, so they are
        // found by scanning its views for the content text.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews()) {
            TextView banner = view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_content"));
            if (banner != null && banner.getText().toString().contains(content)) {
                view.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_action_negative")).performClick();
                return true;
            }
        }
        return false;
    }

    /** Logged in; the greeting banner gone and the rules dialog of the session's first answer closed. */
    private Dialog loggedInPastTheRules() throws Exception {
        centre.initialised();
        centre.login("player01", "secret1");
        // The rules dialog carries the title-content view; play(5) lets the first tick and
        // heartbeat happen before the dialog is dismissed.
        Dialog rules = dialogWith("m4399_ope_id_tv_title_content");
        play(5);
        rules.findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();
        return rules;
    }

    @Test
    public void aMinorsTimeRunsOutAndExitGameLogsOut() throws Exception {
        Dialog rules = loggedInPastTheRules();
        // The first heartbeat reports a duration of 1, so the banner shows 90 − 1 = 89 seconds
        // left.
        assertEquals("1", heartbeats().get(0).get("duration"));
        assertTrue(bubbleClosed("今日剩余游戏时间89秒"));

        play(30);
        assertEquals(2, heartbeats().size());
        // After thirty more seconds the second heartbeat reports 31, the server records 31 seconds
        // played, and 90 − 31 = 59 seconds remain.
        assertEquals("31", heartbeats().get(1).get("duration"));
        assertEquals(31, account.playedSeconds);
        assertTrue(bubbleClosed("今日剩余游戏时间59秒"));

        play(30);
        // The third interval passes the 60-second warning setting, so the banner switches to the
        // warning wording.
        assertTrue(bubbleClosed("游戏时间还剩30秒"));
        play(30);
        // The closing dialog has the same title view as the rules dialog, so the identity check
        // makes sure it is a new dialog.
        Dialog closing = dialogWith("m4399_ope_id_tv_title_content");
        assertTrue(closing != rules);
        assertEquals("退出游戏", ((TextView) closing.findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative"))).getText().toString());
        // Its negative button reads 退出游戏; clicking it logs the player out and calls the logout
        // listener once.
        closing.findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();
        assertEquals(1, centre.logouts.size());
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void aMinorPastTheLimitGetsTheClosingDialogAtOnce() throws Exception {
        // The player is already at the 90-second allowance: the closing dialog shows on login, and
        // no heartbeat follows the first one over the next minute.
        account.playedSeconds = 90;
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog closing = dialogWith("m4399_ope_id_tv_title_content");
        assertTrue(closing.isShowing());
        play(60);
        assertEquals(1, heartbeats().size());
    }

    @Test
    public void aVisitorIsAskedForAnIdentityAndAnAdultsWatchStops() throws Exception {
        // With no real name and no id, the session opens on the real-name page instead of the
        // rules dialog.
        account.realName = "";
        account.idNumber = "";
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog page = dialogWith("m4399_ope_id_tv_commit");
        assertEquals("实名认证", text(page, "m4399_ope_id_tv_title"));

        // leaving the page chains to its tip; "去实名" opens the real-name form
        page.findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_close")).performClick();
        Dialog tip = dialogWith("m4399_ope_id_tv_destroy");
        assertEquals("未实名认证无法继续游戏", text(tip, "m4399_ope_id_tv_tip"));
        tip.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        Dialog form = dialogWith("m4399_ope_id_edt_id");
        ((EditText) form.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_name"))).setText("张三");
        ((EditText) form.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_id"))).setText(ADULT_ID);
        form.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();

        // the identity restarts the watch: the adult's answer (100) ends it
        OperateTestCentre.waitFor(() -> heartbeats().size() >= 2);
        assertEquals(ADULT_ID, account.idNumber);
        // The first heartbeat after the restart has an empty token, the mark of a new session.
        assertEquals("", heartbeats().get(1).get("token"));
        // (seconds counted before the restart may still be reported once with the new token)
        OperateTestCentre.idle();
        // The count is taken after idle so a late report is included; another minute must add
        // nothing.
        int sent = heartbeats().size();
        play(60);
        assertEquals(sent, heartbeats().size());
    }

    @Test
    public void anIdentityVerifiedDuringTheCountdownStopsIt() throws Exception {
        loggedInPastTheRules();
        assertTrue(bubbleClosed("今日剩余游戏时间89秒"));
        play(30);
        assertTrue(bubbleClosed("今日剩余游戏时间59秒"));

        // The id is verified on the server during the countdown; the next answer lifts the limit,
        // and the banner 已解除游戏时长限制 follows the warning banner.
        account.idNumber = ADULT_ID;
        play(30);
        assertTrue(bubbleClosed("游戏时间还剩30秒"));
        assertTrue(bubbleClosed("已解除游戏时长限制"));
        Dialog before = ShadowDialog.getLatestDialog();
        play(60);
        // In the following minute there is no new dialog and no heartbeat beyond the third, so the
        // watch has stopped.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertEquals(3, heartbeats().size());
    }

    @Test
    public void theScreenOffPausesTheCountAndAnExpiredTokenStartsANewSession() throws Exception {
        // A 3600-second allowance keeps the time from running out during this test.
        centre.server.minorDailySeconds = 3600;
        loggedInPastTheRules();

        // With the screen off the count pauses: a minute passes with only the first heartbeat
        // sent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        play(60);
        assertEquals(1, heartbeats().size());
        // User present resumes the count, and the second heartbeat goes out 30 seconds later.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        play(30);
        assertEquals(2, heartbeats().size());

        // Once the server has expired the heartbeats, the third one still goes out; the one after
        // it starts over with an empty token.
        centre.server.expireHeartbeats();
        play(30);
        assertEquals(3, heartbeats().size());
        play(30);
        assertEquals("", heartbeats().get(3).get("token"));
    }
}
