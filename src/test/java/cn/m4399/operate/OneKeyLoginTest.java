/*
 * Robolectric tests of login with one-key login switched on at the test server, varying the SIM
 * operator and the static UniAccountHelper.simNumber. Depending on the SIM, login falls back to
 * the web page or starts WoLoginActivity; other tests check that a failed carrier start leaves
 * LoginNonPassword not initialised and that a non-JSON answer parses as a failure. tearDown resets
 * simNumber so one test's number does not leak into the next.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import cn.m4399.operate.account.onekey.api.Client;
import cn.m4399.operate.account.onekey.api.LoginNonPassword;
import cn.m4399.operate.account.onekey.api.Options;
import cn.m4399.operate.account.onekey.wo.WoLoginActivity;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Login with the one-key (carrier) route switched on: a SIM without carrier login falls back to
 * the web login; a Unicom SIM opens the one-key page, whose account login leads to the web login.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyLoginTest {
    private OperateTestCentre centre;

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        centre.server.addUser("player01", "secret1").idNumber = "110101198001010010";
        centre.server.oneKeyLogin = true;
    }

    @After
    public void tearDown() throws Exception {
        UniAccountHelper.simNumber = null;
        centre.stop();
    }

    @Test
    public void withoutACarrierSimTheWebLoginOpens() throws Exception {
        centre.initialised();
        User user = centre.login("player01", "secret1");
        assertEquals("player01", user.getName());
        // The one-key config endpoint is queried exactly once before the fallback.
        assertEquals(1, centre.server.calls("/oauth-onekeyConfig.html").size());
    }

    @Test
    public void theOneKeyPageShowsTheMaskedNumberAndItsAccountLoginLeadsToTheWebLogin() throws Exception {
        TelephonyManager telephony = (TelephonyManager) centre.activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("46001");
        // With an operator and a number set, login starts the one-key page instead of the web
        // login.
        UniAccountHelper.simNumber = "13800000000";
        centre.initialised();
        List<User> users = new ArrayList<>();
        OperateCenter.getInstance().login(centre.activity, (result, code, user) -> users.add(user));
        OperateTestCentre.waitFor(() -> shadowOf(centre.activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(centre.activity).getNextStartedActivity();
        assertEquals(WoLoginActivity.class.getName(), intent.getComponent().getClassName());
        WoLoginActivity page = Robolectric.buildActivity(WoLoginActivity.class, intent).setup().get();
        // The page masks the number, keeping the first three and last four digits: 13800000000
        // becomes 138****0000.
        assertEquals("138****0000", ((TextView) page.findViewById(ResourceUtil.getIdRes("ct_account_insensitive_phone"))).getText().toString());

        page.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_account_login")).performClick();
        // Choosing account login finishes the one-key page; the web login page then takes over.
        assertTrue(page.isFinishing());
        centre.submitLogin(centre.loginPage(), "player01", "secret1");
        OperateTestCentre.waitFor(() -> !users.isEmpty());
        assertEquals("player01", users.get(0).getName());
    }

    @Test
    public void aCarrierServiceThatFailedToStartIsNotReadyOnTheNextTry() throws Exception {
        centre.initialised();
        List<Long> codes = new ArrayList<>();
        // no SIM first, so no service is kept from an earlier test; then a Unicom SIM whose
        // service finds no number, twice
        for (int n = 1; n <= 3; n++) {
            LoginNonPassword.init(new Options(), new Client().withId("client"), (code, message) -> codes.add(code));
            // Copied because the lambda needs an effectively final value; the nth init waits for
            // the nth code.
            int size = n;
            OperateTestCentre.waitFor(() -> codes.size() == size);
            TelephonyManager telephony = (TelephonyManager) centre.activity.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator is set after the first round, so only rounds two and three start with
            // it.
            shadowOf(telephony).setSimOperator("46001");
        }
        assertNotEquals(0L, (long) codes.get(1));
        assertNotEquals(0L, (long) codes.get(2));
        // After the failed starts, the service is not marked as initialised.
        assertFalse(LoginNonPassword.isInited());
    }

    @Test
    public void aCarrierAnswerThatIsNotJsonIsNoSuccess() {
        // A non-JSON answer parses to a result that reports no success instead of throwing.
        assertFalse(CtLoginResult.parse("<html>busy</html>").isSuccess());
    }
}
