/*
 * Runs the SDK's coupon features under Robolectric against the in-process server held by
 * OperateTestCentre. Each test seeds coupons on the server's player, initialises and logs in
 * through the centre, then acts as a user would: it taps views, calls the JS bridges that
 * Robolectric's WebView shadow keeps, and scans the window manager for banners. Main-looper time
 * is advanced by hand wherever a delay, countdown or animation must pass. Fields are rebuilt in
 * setUp and the centre is stopped after every test, so no state crosses tests.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.coupon.CouponListDialog;
import cn.m4399.operate.deprecated.CommonActivity;
import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Coupons against the stand-in: the list from the user centre, a delayed coupon's banner, the
 * new-coupon popup, and coupons in recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {
    /**
     * Owns the server, the host activity and the wait helpers; one per test.
     */
    private OperateTestCentre centre;
    /**
     * The account every test logs in as; its coupons list is the server's record of that account's
     * coupons, so tests add to it and read claims back from it.
     */
    private OperateServer.User player;
    /**
     * One entry per recharge callback, holding its three arguments in order; index 1 is the code
     * that is checked.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        player = centre.server.addUser("player01", "secret1");
        player.idNumber = "110101198001010010";
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /**
     * Adds a coupon already marked announced, so it raises no new-coupon popup;
     * aNewCouponIsOfferedAfterLogin gets that popup by leaving the flag unset. quota is the value
     * and condition the least order, so c4 takes 10 off an order of 50 or more. A non-null game
     * ties the coupon to that game, and a nonzero delay makes it a delayed coupon with a banner.
     */
    private OperateServer.Coupon coupon(String id, int quota, int condition, String game, int delay) {
        OperateServer.Coupon coupon = new OperateServer.Coupon(id, quota, condition, game, delay);
        coupon.announced = true;
        player.coupons.add(coupon);
        return coupon;
    }

    private List<View> windows() {
        // Views the SDK added straight to the activity's window manager, as the shadow records
        // them; the ball and the banners are found here and not among dialogs.
        return ((ShadowWindowManagerImpl) Shadow.extract(centre.activity.getWindowManager())).getViews();
    }

    private static boolean shows(View view, String text) {
        ArrayList<View> out = new ArrayList<>();
        // Searches the view's whole subtree for the text, so a banner is recognised by any label
        // inside it.
        view.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return !out.isEmpty();
    }

    /** What the page's script does: calls a method of a JS bridge. */
    private static Object call(WebView page, String bridge, String method, String argument) throws Exception {
        // The shadow keeps each object registered with addJavascriptInterface under its bridge
        // name. getMethod finds only a public method taking one String. setAccessible lets the
        // call go through even when the bridge class itself is not public.
        Object target = shadowOf(page).getJavascriptInterface(bridge);
        java.lang.reflect.Method m = target.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(target, argument);
    }

    @Test
    public void theListOpensFromTheUserCentre() throws Exception {
        coupon("c1", 10, 50, null, 0);
        centre.initialised();
        centre.login("player01", "secret1");
        // A down and an up at the same point count as a tap on the ball. y is offset by the view's
        // top so the point lands inside it, and the tap opens the user-centre dialog.
        for (View view : windows()) {
            if (view instanceof PingIndicatorView) {
                long now = android.os.SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 30 + view.getTop(), 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 30 + view.getTop(), 0));
            }
        }
        WebView centrePage = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        // The same message the centre page's script sends when its coupon entry is tapped; the
        // empty action opens the list itself.
        call(centrePage, "personalCenter", "itemClick", "{\"source\":\"coupon\",\"action\":\"\"}");
        // The list opens asynchronously, so the test polls rather than reading the latest dialog
        // at once.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CouponListDialog);
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        assertEquals(centre.server.baseUrl() + "m.api.example/coupon/index.html", shadowOf(page).getLastLoadedUrl());
        // the page hands its countdowns to the SDK and gets them back without the uid prefix
        assertEquals("{\"c9\":30}", call(page, "nativeCoupons", "sync", "{\"c9\":30}"));
    }

    /** Waits, with the clock running, for a delayed coupon's banner other than the given one. */
    private View couponBanner(View other) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals but
        // must hand back the banner it finds.
        View[] banner = new View[1];
        OperateTestCentre.waitFor(() -> {
            // Each poll advances the main looper's clock by 200 ms, so the coupon's delay and the
            // banner's countdown run while the test waits.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (View view : windows()) {
                // Skipping other lets a second call wait for a new banner instead of finding the
                // first again; if several match, the last one in window order wins.
                if (view != other && shows(view, "你的代金券已可使用")) {
                    banner[0] = view;
                }
            }
            return banner[0] != null;
        });
        return banner[0];
    }

    @Test
    public void aDelayedCouponsBannerShowsWhenItsTimeIsUp() throws Exception {
        // A delay of 2, unlike the 0 in the other tests, makes c2 a delayed coupon, so its banner
        // shows only after that time has passed.
        coupon("c2", 10, 50, null, 2);
        centre.initialised();
        centre.login("player01", "secret1");
        View first = couponBanner(null);
        TextView countdown = first.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_action_negative"));
        // The negative action shows the close countdown, ending with the text for "closes in …
        // seconds".
        assertTrue(countdown.getText().toString().endsWith("秒后关闭"));
        // The positive action opens the coupon list.
        first.findViewById(ResourceUtil.getIdRes("m4399_ope_id_banner_action_positive")).performClick();
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CouponListDialog);

        // the list page hands over a second delayed coupon: its banner shows once the first has
        // counted down and closed
        WebView page = ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_native_webview"));
        // A countdown of 1 for c9, so its banner is due almost at once. Yet it must wait until the
        // first banner has closed.
        call(page, "nativeCoupons", "sync", "{\"c9\":1}");
        couponBanner(first);
        // By the time the second banner is found, the first has left the window manager, so the
        // two never show together.
        assertFalse(windows().contains(first));
    }

    @Test
    public void aNewCouponIsOfferedAfterLogin() throws Exception {
        // Added directly, not through coupon(), so announced stays false and login offers it in a
        // popup.
        player.coupons.add(new OperateServer.Coupon("c3", 5, 30, null, 0));
        centre.initialised();
        centre.login("player01", "secret1");
        // Other dialogs may be the latest one before the offer shows, so the wait holds out for
        // the dialog that has the get button.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes("m4399_ope_id_btn_get")) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // The offer shows the quota 5 and the condition 30 from c3.
        assertEquals("5", ((TextView) offer.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_money"))).getText().toString());
        assertEquals("充值满 30 元可用", ((TextView) offer.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_message"))).getText().toString());
        offer.findViewById(ResourceUtil.getIdRes("m4399_ope_id_btn_get")).performClick();
        // Claiming closes the offer and confirms with a toast that the coupon is in the account.
        assertFalse(offer.isShowing());
        assertEquals("代金券已放入账号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aUsableCouponLowersTheOrderAndIsSpentWhenPaid() throws Exception {
        // Only c4 fits an order of 60: c5 needs 100 and c6 belongs to another game.
        OperateServer.Coupon usable = coupon("c4", 10, 50, null, 0);
        coupon("c5", 20, 100, null, 0);
        coupon("c6", 30, 10, "another-game", 0);
        // The coupon the server grants for a paid order. Once claimed, it is stored under its id
        // plus "-" and the uid.
        centre.server.payReward = new OperateServer.Coupon("r1", 5, 30, null, 0);
        centre.initialised();
        centre.login("player01", "secret1");
        OperateCenter.getInstance().recharge(centre.activity, 60, "", "", (s, c, m) -> results.add(new Object[]{s, c, m}));
        // startedPage brings up the cashier activity that recharge launched and returns its
        // controller.
        ActivityController<CommonActivity> page = OperateTestCentre.startedPage(centre.activity);
        CommonActivity cashier = page.get();

        cashier.findViewById(ResourceUtil.getIdRes("ll_coupon_container")).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        // The refresh button fetches the coupons from the server. The adapter is filled
        // asynchronously, so the test waits until all three coupons are in it.
        select.findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_update")).performClick();
        ListView list = select.findViewById(ResourceUtil.getIdRes("m4399_ope_id_lv"));
        OperateTestCentre.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Lays out the list's rows so getChildAt returns them; an unlaid-out ListView has no
        // children.
        shadowOf(list).populateItems();
        // below its least order, and another game's: offered but marked, and not taken
        assertEquals(View.GONE, list.getChildAt(0).findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_un_use")).getVisibility());
        assertEquals("满 100 元可用", ((TextView) list.getChildAt(1).findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_un_use"))).getText().toString());
        assertEquals("本游戏不可用", ((TextView) list.getChildAt(2).findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_un_use"))).getText().toString());
        // Clicking an unusable coupon leaves the selection dialog open, with nothing chosen.
        shadowOf(list).performItemClick(1);
        assertTrue(select.isShowing());
        // Choosing c4 closes the dialog once the looper runs, and the sum shown drops from 60 to
        // 60 − 10 = 50.
        shadowOf(list).performItemClick(0);
        OperateTestCentre.idle();
        assertFalse(select.isShowing());
        assertEquals("50", ((TextView) cashier.findViewById(ResourceUtil.getIdRes("sum"))).getText().toString());

        // Selects the online-banking channel, which pays through a web page in the PayWebDialog
        // fragment.
        OperateTestCentre.chooseChannel(page, "网银");
        cashier.findViewById(ResourceUtil.getIdRes("goto_pay")).performClick();
        OperateTestCentre.waitFor(() -> !centre.server.orders().isEmpty());
        // Placing the order spends the coupon first: the coupon-use call names c4, and the order
        // is for the reduced 50.
        assertEquals("c4", centre.server.calls("/coupon-use.html").get(0).get("coupon_id"));
        assertEquals("50", centre.server.orders().get(0).money);
        String id = centre.server.orders().get(0).id;
        // The server marks the order paid; the client learns of it only from the web page below.
        centre.server.pay(id);
        OperateTestCentre.waitFor(() -> cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        android.support.v4.app.DialogFragment web = (android.support.v4.app.DialogFragment)
                cashier.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        WebView bank = web.getDialog().findViewById(ResourceUtil.getIdRes("pay_webview"));
        // Feeds the web client the notify URL with ac=display and this order's id, as the bank
        // page would on finishing. The cashier reads it as the result page.
        shadowOf(bank).getWebViewClient().onPageStarted(bank,
                centre.server.baseUrl() + "pay.example/sdk_pay_notify.php?ac=display&porder=" + id, null);
        // Runs the looper in 200 ms steps until the server reports c4 used and the result has
        // reached the callback.
        OperateTestCentre.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return usable.isUsed();
        });
        assertEquals(9000, results.get(0)[1]);
        // Exactly one coupon-use call: finishing the payment does not spend the coupon a second
        // time.
        assertEquals(1, centre.server.calls("/coupon-use.html").size());

        // the paid order earns a coupon, claimed on the success page
        View claim = cashier.findViewById(ResourceUtil.getIdRes("m4399_ope_id_btn_get_coupon"));
        OperateTestCentre.waitFor(claim::isShown);
        claim.performClick();
        // The claim is asynchronous. It is done when the player holds a fourth coupon after c4, c5
        // and c6.
        OperateTestCentre.waitFor(() -> player.coupons.size() == 4);
        assertEquals("r1-" + player.uid, player.coupons.get(3).id);
    }
}
