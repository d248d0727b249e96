/*
 * Drives the floating ball: the PingIndicatorView that the SDK adds to the activity's window
 * manager after login. Every test starts logged in. The tests find the ball and its message bubble
 * among the window manager's views, and read its place from its WindowManager.LayoutParams.
 * Touches are computed from that place, and main-looper time is advanced by hand so that settling,
 * edge-hiding and prompt timers run. The server's call log, counted by path, shows when the notice
 * fetch that follows each login has happened.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.UserCenterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

/**
 * The floating ball after login: dragged, settled at an edge, hidden over the close area, and
 * tapped open to the user centre.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    /**
     * Rebuilt for every test; setUp leaves it logged in as player01 with the ball showing.
     */
    private OperateTestCentre centre;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        // verified earlier: no play-time dialogs
        centre.server.addUser("player01", "secret1").idNumber = "110101198001010010";
        centre.initialised();
        centre.login("player01", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews();
    }

    /**
     * Returns the first ball among the windows, or null once it has been removed, as after logout
     * or a drop on the close area.
     */
    private PingIndicatorView ball() {
        for (View view : windows()) {
            if (view instanceof PingIndicatorView) {
                return (PingIndicatorView) view;
            }
        }
        return null;
    }

    /**
     * The ball's window position: x and y are its top-left corner on screen.
     */
    private static WindowManager.LayoutParams where(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Down on the ball's centre, moved by (dx, dy) in steps, let go. */
    private static void drag(View ball, int dx, int dy) {
        WindowManager.LayoutParams at = where(ball);
        // Starts 30 px inside the ball's top-left corner, so the down lands on the ball.
        float x = at.x + 30, y = at.y + 30;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of a tenth of the distance each, so dx = 100 gives moves at +10, +20 … +100.
        // The ball sees a drag and not a tap, and the up comes at the final point.
        for (int i = 1; i <= 10; i++) {
            touch(ball, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f);
        }
        touch(ball, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void settle() {
        // 500 ms of looper time lets the settle animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void aTapOnTheBallOpensTheUserCentreWhoseSwitchAccountSwitches() throws Exception {
        PingIndicatorView ball = ball();
        assertNotNull(ball);
        // A down and an up at the same point with no move between them are a tap, which opens the
        // user centre as a dialog.
        touch(ball, MotionEvent.ACTION_DOWN, 30, where(ball).y + 30);
        touch(ball, MotionEvent.ACTION_UP, 30, where(ball).y + 30);
        Dialog centreDialog = ShadowDialog.getLatestDialog();
        assertTrue(centreDialog instanceof UserCenterDialog);
        WebView page = centreDialog.findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        assertEquals(centre.server.baseUrl() + "m.api.example/usercenter/index.html", shadowOf(page).getLastLoadedUrl());

        // the game box answers the switch action: the page's switchAccount starts the switch
        centre.installGameBox();
        // Registers an activity for the game box's switch-user action, so a lookup of that intent
        // finds a handler.
        Intent switchUser = new Intent("com.m4399.gamecenter.action.SWITCH_USER").setPackage("com.m4399.gamecenter");
        ResolveInfo box = new ResolveInfo();
        box.activityInfo = new ActivityInfo();
        box.activityInfo.packageName = "com.m4399.gamecenter";
        box.activityInfo.name = "SwitchUserActivity";
        shadowOf(centre.activity.getPackageManager()).addResolveInfoForIntent(switchUser, box);
        Object bridge = shadowOf(page).getJavascriptInterface("personalCenter");
        // switchAccount takes no argument, unlike the bridge methods called in CouponsTest.
        Method switchAccount = bridge.getClass().getMethod("switchAccount");
        switchAccount.setAccessible(true);
        switchAccount.invoke(bridge);
        // The switch opens the SDK's login page, titled "switch account".
        OperateActivity switchPage = centre.loginPage();
        assertEquals("切换账号", ((android.widget.TextView) switchPage.findViewById(ResourceUtil.getIdRes("m4399_nav_title"))).getText().toString());

        // the switch completes with the user centre still open
        centre.server.addUser("player02", "secret2");
        centre.submitLogin(switchPage, "player02", "secret2");
        // switches records each account-switch callback; the looper is idled so the page update
        // after it also runs.
        OperateTestCentre.waitFor(() -> !centre.switches.isEmpty());
        OperateTestCentre.idle();
        assertEquals("player02", centre.switches.get(0).getName());
        assertEquals("player02", OperateCenter.getInstance().getCurrentAccount().getName());
        // After the switch, the still-open centre page is told to refresh its user by a
        // javascript: URL load.
        assertEquals("javascript:window.userRefresh();", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theBallComesBackOnceWithItsPromptsAfterALogoutAndANewLogin() throws Exception {
        // The first login's notice fetch must be done before logout, so the second count is known
        // to come from the new login.
        OperateTestCentre.waitFor(() -> centre.server.calls("game-notice.html").size() == 1);
        OperateCenter.getInstance().logout();
        OperateTestCentre.idle();
        assertNull(ball());

        centre.login("player01", "secret1");
        OperateTestCentre.idle();
        // Exactly one ball after logging in again: the new login does not add a second ball beside
        // an old one.
        long balls = windows().stream().filter(view -> view instanceof PingIndicatorView).count();
        assertEquals(1, balls);
        OperateTestCentre.waitFor(() -> centre.server.calls("game-notice.html").size() == 2);
    }

    @Test
    public void aDraggedBallSettlesAtTheNearestEdge() throws Exception {
        PingIndicatorView ball = ball();
        int width = centre.activity.getResources().getDisplayMetrics().widthPixels;
        // Moves the ball right by half the screen width plus 20 px, which puts its centre past the
        // middle, so the right edge is nearest.
        drag(ball, width / 2 + 20, 0);
        settle();
        // Settled flush against the right edge: x = width − size.
        assertEquals(width - ball.getIndicatorSize(), where(ball).x);

        // a while later it slides half past the edge and takes touches again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(width - ball.getIndicatorSize() / 2, where(ball).x);
        // Moves left 80 px and up to 10 px below the top edge. The top is now nearest, so the ball
        // settles at y = 0.
        drag(ball, -80, -where(ball).y + 10);
        settle();
        assertEquals(0, where(ball).y);

        // half past the top edge, a touch brings it back and the tap opens the user centre
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(-ball.getIndicatorSize() / 2, where(ball).y);
        // y = 5 hits the half still on screen; the first touch brings the ball back, and the
        // down-up pair counts as a tap.
        touch(ball, MotionEvent.ACTION_DOWN, where(ball).x + 30, 5);
        touch(ball, MotionEvent.ACTION_UP, where(ball).x + 30, 5);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserCenterDialog);
    }

    /** The message bubble beside the ball, while it shows one. */
    private FloatingMessageView bubble() {
        for (View view : windows()) {
            if (view instanceof FloatingMessageView && ((FloatingMessageView) view).model != null) {
                return (FloatingMessageView) view;
            }
        }
        return null;
    }

    @Test
    public void theGameBoxsAnnouncementShowsBesideTheBallOnceForItsTime() throws Exception {
        // none at login: once the ball's first prompt has gone, nothing shows
        OperateTestCentre.waitFor(() -> centre.server.calls("game-notice.html").size() == 1);
        // Six seconds pass with no bubble: the first prompt has gone and no notice was set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(bubble());

        // Sets an announcement for this game, with a title, a body and a link; the account switch
        // that follows fetches it.
        centre.server.setBoxNotice(OperateTestCentre.GAME_KEY, "1765700000", "盒子公告", "新活动上线", "https://box.example/notice/1");
        centre.server.addUser("player02", "secret2");
        centre.switchTo("player02", "secret2");
        // after the ball's first prompt to this account
        OperateTestCentre.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Polls in 200 ms steps, because the notice bubble comes only after the ball's first
            // prompt to the new account.
            return bubble() != null && "盒子公告".equals(bubble().model.title);
        });
        FloatingMessageView bubble = bubble();
        assertTrue(String.join("", bubble.model.lines).startsWith("新活动上线"));
        // a tap on its link opens the announcement's page
        bubble.draw(new Canvas(Bitmap.createBitmap(bubble.getWidth(), bubble.getHeight(), Bitmap.Config.ARGB_8888)));
        Field lookBounds = FloatView.class.getDeclaredField("lookBounds");
        lookBounds.setAccessible(true);
        Rect look = (Rect) lookBounds.get(bubble);
        // A down alone on the link is enough to start an ACTION_VIEW activity for the notice's
        // address.
        touch(bubble, MotionEvent.ACTION_DOWN, look.exactCenterX(), look.exactCenterY());
        Intent page = shadowOf(centre.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://box.example/notice/1", page.getDataString());

        // shown once for its time
        centre.switchTo("player01", "secret1");
        // The third notice fetch comes from this login. Six seconds later still no bubble, because
        // this notice is shown once for its time.
        OperateTestCentre.waitFor(() -> centre.server.calls("game-notice.html").size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(bubble());
    }

    @Test
    public void aBallLetGoOverTheCloseAreaIsHidden() throws Exception {
        PingIndicatorView ball = ball();
        int width = centre.activity.getResources().getDisplayMetrics().widthPixels;
        int height = centre.activity.getResources().getDisplayMetrics().heightPixels;
        // The finger starts 30 px inside the ball and ends at x = width / 2, y = height − 15. The
        // ball is dropped at the bottom middle, over the close area.
        drag(ball, width / 2 - 30 - where(ball).x, height - 45 - where(ball).y);
        settle();
        assertNull(ball());
    }
}
