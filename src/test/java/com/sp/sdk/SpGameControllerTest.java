/*
 * Drives SPGameController under Robolectric through SpGame, which holds the game activity, an SP
 * platform server (game.platform) and an operate centre (game.operate). With SpGame(0) login, pay,
 * certification and exit use the platform's own dialogs and pages; with SpGame(1) and
 * startWithTheChannel they go through OperateCenter. Callbacks append to logins and answers. Tests
 * wait on those lists or on dialogs with SpTestPlatform.waitFor, since several answers arrive
 * asynchronously. tearDown stops the game only when one was built.
 */
package com.sp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.SPGameController;
import com.sp.sdk.core.callback.CertificationInfoCallback;
import com.sp.sdk.core.callback.ExitListener;
import com.sp.sdk.core.callback.LoginCallback;
import com.sp.sdk.core.callback.LogoutCallback;
import com.sp.sdk.core.callback.PayCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.PayOrder;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XResourceUtil;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateTestCentre;
import cn.m4399.operate.deprecated.CommonActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The SP jobs through SPGameController as the program joins them: GameApplication has set the
 * channel (SPChannelAPI over the operate centre); the game activity calls the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class SpGameControllerTest {
    /**
     * Stays null if a test fails before building its game, which is why tearDown checks it.
     */
    private SpGame game;
    private final List<LoginResult> logins = new ArrayList<>();
    private final List<Object> answers = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Each LoginResult is appended, so callers wait for logins to become non-empty.
     */
    private void login() {
        SPGameController.getInstance().login(new LoginCallback() {
            @Override
            public void onResult(LoginResult result) {
                logins.add(result);
            }
        });
    }

    /** The platform's own login dialog, filled in and submitted as a player does. */
    private void loginOnTheDialog(String username) throws Exception {
        // The account exists at the platform before login, so the submitted credentials are
        // accepted. The dialog appears asynchronously, hence the wait before its fields are looked
        // up by resource id.
        game.platform.addUser(username, "secret1");
        login();
        SpTestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) dialog.findViewById(XResourceUtil.getId(game.activity, "et_login_username"))).setText(username);
        ((android.widget.TextView) dialog.findViewById(XResourceUtil.getId(game.activity, "et_login_password"))).setText("secret1");
        dialog.findViewById(XResourceUtil.getId(game.activity, "btn_login_login")).performClick();
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
    }

    /** The channel's route: started with SDK_CHANNEL 1 and the platform leaving the login to the channel. */
    private void startWithTheChannel() throws Exception {
        startWithTheChannel(0);
    }

    /** antiAddiction: the platform's switch; 1 asks the channel for the player's identity. */
    private void startWithTheChannel(int antiAddiction) throws Exception {
// The platform config is set before started(), so the start reads it. player02 is added only
// afterwards, with an identity number, which the certification test relies on for code 11.
game = new SpGame(1);
        game.platform.setConfig("login_swift", 0);
        game.platform.setConfig("anti_addiction", antiAddiction);
        game.started();
        game.operate.server.addUser("player02", "secret2").idNumber = "110101198001010010";
    }

    /** The operate centre's web login page, submitted as a player does. */
    private void loginThroughTheChannel() throws Exception {
login();
        // The credentials go through the operate centre's own login page, not the platform dialog.
        game.operate.submitLogin(game.operate.loginPage(), "player02", "secret2");
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
    }

    /**
     * The floating ball is added through the window manager rather than the activity's view tree,
     * so it is found among the window manager's views.
     */
    private List<View> windows() {
        WindowManager windows = (WindowManager) game.activity.getSystemService(android.content.Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    }

    @Test
    public void theApplicationSetsTheChannelAndInitAnswersOne() throws Exception {
        // Robolectric builds the manifest's application, so GameApplication has already set the
        // channel before the test body runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.sp.sdk.core.GameApplication);
        game = new SpGame(0).started();
        // inits holds every init answer; exactly one, with code 1.
        assertEquals(List.of(1), game.inits);
        // the channel's init ran at the operate centre, the platform's at the SP server
        assertEquals(1, game.operate.server.calls("/game-conf.html").size());
        assertEquals(1, game.platform.calls("sdk_config").size());
    }

    @Test
    public void aChannelThatCannotInitTellsTheGameItsCode() throws Exception {
        game = new SpGame(0);
        // the operate centre knows no game under this key
        MainSDK.getSdkBaseConfig().put("OPERATE_GAME_KEY", "unknown-game");
        try {
            game.created();
            SpTestPlatform.waitFor(() -> !game.inits.isEmpty());
        } finally {
            MainSDK.getSdkBaseConfig().put("OPERATE_GAME_KEY", OperateTestCentre.GAME_KEY);
        }
        // The operate centre's failure code 404 reaches the game unchanged.
        assertEquals(List.of(404), game.inits);
    }

    @Test
    public void withoutAChannelThePlatformsDialogLogsInAndShowsTheBall() throws Exception {
        game = new SpGame(0).started();
        SensorManager sensors = (SensorManager) game.activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        // An accelerometer is added before login so the shake listener has a sensor to register
        // on; the listener count below depends on it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        loginOnTheDialog("player01");
        assertEquals(1, logins.get(0).getStatus());
        assertEquals("player01", logins.get(0).getUsername());
        // The login also stores the account with its password locally, and CommonUtil reads it
        // back.
        assertEquals("secret1", com.sp.sdk.utils.CommonUtil.getLoginAccount("player01").getPassword());
        SpTestPlatform.waitFor(() -> {
            for (View view : windows()) {
                if (view.findViewById(XResourceUtil.getId(game.activity, "ll_float_main_btn")) != null) {
                    return true;
                }
            }
            return false;
        });
        // a shake brings the ball back while the game runs; the game's destroy ends the listening
        assertEquals(1, shadowOf(sensors).getListeners().size());
        SPGameController.getInstance().onDestroy(game.activity);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void withTheChannelTheOperateCentresLoginLogsIn() throws Exception {
        startWithTheChannel();
        loginThroughTheChannel();
        assertEquals(1, logins.get(0).getStatus());
        assertEquals("player02", logins.get(0).getUsername());
        assertTrue(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void certificationThroughTheChannelComesFromTheOperateCentresIdentity() throws Exception {
        CertificationInfoCallback certification = new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int age, String msg) {
                answers.add(code);
            }
        };
        startWithTheChannel(1);
        // An empty logout listener is set before logout so that only certification codes land in
        // answers.
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
            }
        });
        loginThroughTheChannel();
        // No wait follows, yet answers ends up in call order: 11 for player02, who has an identity
        // number, then 9 for player03, who has none.
        SPGameController.getInstance().getCertificationInfo(certification);
        // a player whose identity the operate centre doesn't hold
        SPGameController.getInstance().logout();
        game.operate.server.addUser("player03", "secret3");
        // Cleared so the next wait holds until player03's login arrives rather than passing on
        // player02's.
        logins.clear();
        login();
        game.operate.submitLogin(game.operate.loginPage(), "player03", "secret3");
        SpTestPlatform.waitFor(() -> !logins.isEmpty());
        SPGameController.getInstance().getCertificationInfo(certification);
        assertEquals(List.of(11, 9), answers);
    }

    @Test
    public void logoutTellsTheGameAndEndsTheChannelsSession() throws Exception {
        startWithTheChannel();
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                answers.add("logout");
            }
        });
        loginThroughTheChannel();
        SPGameController.getInstance().logout();
        // The logout listener is called before logout returns, with no wait, and the operate
        // centre session ends too.
        assertEquals(List.of("logout"), answers);
        assertFalse(OperateCenter.getInstance().isLogin());
    }

    @Test
    public void payWithoutAChannelOpensThePlatformsPayPageAndAnswersSevenUnpaid() throws Exception {
        game = new SpGame(0).started();
        loginOnTheDialog("player01");
        GameData data = new GameData();
        data.setServerid("s1");
        data.setRoleName("hero");
        data.setLevel("3");
        // Game data is set before pay; its arrival at the platform is checked at the end through
        // the enter_game call.
        SPGameController.getInstance().setGameData(data, 2);
        SPGameController.getInstance().pay("6", "60 gems", "gems", "order-1", new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                answers.add(order.getStatus());
            }
        });
        // Status 7 is answered at once, before the pay page is inspected, so the game is told the
        // order is not yet paid.
        assertEquals(List.of(7), answers);
        Intent page = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(SPWebviewActivity.class.getName(), page.getComponent().getClassName());
        // the platform's order: the product name as its product, the game's extra info as its extra
        JSONObject order = new JSONObject(new JSONObject(page.getStringExtra(XCommUtil.EXTRA_POST_DATA)).getString("data"));
        assertEquals("60 gems", order.getString("product"));
        assertEquals("order-1", order.getString("extra"));
        // the game data reached the platform (entering the game)
        SpTestPlatform.waitFor(() -> !game.platform.calls("enter_game").isEmpty());
    }

    @Test
    public void payThroughTheChannelOpensTheOperateCentresCashier() throws Exception {
        startWithTheChannel();
        loginThroughTheChannel();
        GameData data = new GameData();
        data.setServerid("s1");
        SPGameController.getInstance().setGameData(data, 2);
        SPGameController.getInstance().pay("6", "60 gems", "gems", "", new PayCallback() {
            @Override
            public void onResult(PayOrder order) {
                answers.add(order);
            }
        });
        SpTestPlatform.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent cashier = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), cashier.getComponent().getClassName());
        // pay_money comes from the amount "6" and server from the game data's server id "s1".
        assertEquals("6", game.operate.server.calls("/sdk_pay_index.php").get(0).get("pay_money"));
        assertEquals("s1", game.operate.server.calls("/sdk_pay_index.php").get(0).get("server"));
        // No pay answer arrives while the cashier is open.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void certificationInfoAndExitComeFromThePlatform() throws Exception {
        game = new SpGame(0);
        // the platform's anti-addiction switch on: the answer comes from the player's id there
        game.platform.setConfig("anti_addiction", 1);
        game.started();
        loginOnTheDialog("player01");
        // The identity card is set after login, so the certification answer 11 reflects it.
        game.platform.setIdCard("player01", "11010119900101123X");
        SPGameController.getInstance().getCertificationInfo(new CertificationInfoCallback() {
            @Override
            public void onResult(int code, int age, String msg) {
                answers.add(code);
            }
        });
        SpTestPlatform.waitFor(() -> !answers.isEmpty());
        ExitListener exit = new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                answers.add(code);
            }
        };
        // The same listener is used twice: the other button answers 404, and confirm answers 1,
        // giving 11, 404, 1 with the certification code.
        SPGameController.getInstance().exit(exit);
        ShadowDialog.getLatestDialog().findViewById(XResourceUtil.getId(game.activity, "sp_dialog_other")).performClick();
        SPGameController.getInstance().exit(exit);
        ShadowDialog.getLatestDialog().findViewById(XResourceUtil.getId(game.activity, "sp_dialog_confirm")).performClick();
        assertEquals(List.of(11, 404, 1), answers);
    }

    @Test
    public void exitThroughTheChannelAsksTheOperateCentre() throws Exception {
        startWithTheChannel();
        SPGameController.getInstance().exit(new ExitListener() {
            @Override
            public void onExit(int code, String msg) {
                answers.add(code);
            }
        });
        // The quit dialog is recognised by the operate centre's resource id, looked up through its
        // ResourceUtil rather than XResourceUtil.
        SpTestPlatform.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(cn.m4399.operate.ResourceUtil.getIdRes("m4399_id_tv_negative")) != null);
        // the operate centre's quit dialog: its negative button quits
        ShadowDialog.getLatestDialog().findViewById(cn.m4399.operate.ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();
        SpTestPlatform.waitFor(() -> !answers.isEmpty());
        assertEquals(1, answers.get(0));
    }

    @Test
    public void theUserCentreChangesThePasswordAndLogsTheGameOut() throws Exception {
        game = new SpGame(0).started();
        loginOnTheDialog("player01");
        SPGameController.getInstance().setLogoutListener(new LogoutCallback() {
            @Override
            public void onResult() {
                answers.add("logout");
            }
        });
        // The personal centre is a UserCenterDialog; choosing change password opens a further
        // dialog that becomes the latest.
        SPGameController.getInstance().getPersonalCenter();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof com.sp.sdk.view.UserCenterDialog);
        assertEquals("player01", ((android.widget.TextView) centre.findViewById(XResourceUtil.getId(game.activity, "tv_username"))).getText().toString());
        centre.findViewById(XResourceUtil.getId(game.activity, "rl_change_password")).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) change.findViewById(XResourceUtil.getId(game.activity, "et_old_password"))).setText("secret1");
        ((android.widget.TextView) change.findViewById(XResourceUtil.getId(game.activity, "et_password"))).setText("secret9");
        ((android.widget.TextView) change.findViewById(XResourceUtil.getId(game.activity, "et_password_again"))).setText("secret9");
        change.findViewById(XResourceUtil.getId(game.activity, "btn_modify_password")).performClick();
        // Waits for both the platform's stored password to change and the dialog to close.
        SpTestPlatform.waitFor(() -> "secret9".equals(game.platform.password("player01")) && !change.isShowing());
        // a changed password ends the session: the game is told once and the ball goes
        SpTestPlatform.waitFor(() -> !answers.isEmpty());
        assertEquals(List.of("logout"), answers);
        // After the logout, no window still holds the floating ball.
        for (View view : windows()) {
            assertEquals(null, view.findViewById(XResourceUtil.getId(game.activity, "ll_float_main_btn")));
        }
    }

    @Test
    public void theServiceAndGiftCentresOpenFromTheController() throws Exception {
        game = new SpGame(0).started();
        loginOnTheDialog("player01");
        SPGameController.getInstance().getServiceCenter();
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service.isShowing());
        SPGameController.getInstance().getPackageCenter();
        // The package centre passes either by showing a new dialog or by starting an activity; the
        // assertion accepts either.
        assertTrue(ShadowDialog.getLatestDialog() != service || shadowOf(game.activity).peekNextStartedActivity() != null);
    }
}
