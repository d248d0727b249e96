/*
 * Drives a login that the server, after a correct password, holds back for a check chosen by the
 * account's verifyType: 1 is an SMS code guarded by a picture code, 2 a slider puzzle, 3 tapping
 * characters in order, 4 an outside service dialog and 5 a bare message. Each test sets the type,
 * submits the real login page, waits for the dialog holding the expected view and works it as a
 * user would. Login callbacks collect in logins, and loggedIn reads index 0 to confirm player01
 * got through.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.m4399.operate.account.verify.BlockVerifyLayout;
import cn.m4399.operate.account.verify.ClickVerifyLayout;
import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A login the server wants verified: the dialog for each kind of check, and its answer sent with
 * the login retry.
 */
@RunWith(RobolectricTestRunner.class)
public class OperateVerifyTest {
    private OperateTestCentre centre;
    private OperateServer.User account;
    /**
     * Every OnLoginFinishedListener call as {result, code, user}; it stays empty while a check is
     * pending, which is how the tests tell that the game has heard nothing yet.
     */
    private final List<Object[]> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        account = centre.server.addUser("player01", "secret1");
        // Typed into the SMS dialog later, and the key under which server.smsCode finds the code
        // that was sent.
        account.phone = "13800138000";
        centre.initialised();
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /** Logs in with the right password; the server asks for the given check. */
    private Dialog loginAsked(int verifyType, String viewName) throws Exception {
        // Set before login because the check is asked for when the password is submitted.
        account.verifyType = verifyType;
        OperateCenter.getInstance().login(centre.activity, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean result, int code, User user) {
                logins.add(new Object[]{result, code, user});
            }
        });
        centre.submitLogin(centre.loginPage(), "player01", "secret1");
        return dialogWith(viewName);
    }

    private static Dialog dialogWith(String viewName) throws Exception {
        // The dialog can be showing before its content is in place, so the wait also requires the
        // named view; only the latest dialog is looked at, never an older one.
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes(viewName)) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search in child order: a nested group is searched before the siblings after it,
     * and the first view of the type wins; null when none is found. A matching subtree is searched
     * a second time to return the same view.
     */
    private static <T extends View> T child(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup && child((ViewGroup) view, type) != null) {
                return child((ViewGroup) view, type);
            }
        }
        return null;
    }

    private void loggedIn() throws Exception {
        // Only the first callback is checked; a test that logs in twice removes the first one
        // itself.
        OperateTestCentre.waitFor(() -> !logins.isEmpty());
        assertEquals(true, logins.get(0)[0]);
        assertEquals("player01", ((User) logins.get(0)[2]).getName());
    }

    @Test
    public void theSliderIsAskedAgainAfterAWrongOffsetAndThenLetsTheLoginThrough() throws Exception {
        Dialog dialog = loginAsked(2, "block_captcha_layout");
        BlockVerifyLayout puzzle = dialog.findViewById(ResourceUtil.getIdRes("block_captcha_layout"));
        SeekBar slider = child(puzzle, SeekBar.class);
        OperateTestCentre.waitFor(() -> slider.isEnabled());
        // Sixty steps past the answer is a wrong offset; the server then serves a new puzzle, so
        // jigsaw.html is fetched a second time and the slider is enabled again.
        slider.setProgress((Integer) centre.server.captchaAnswer() + 60);
        // setProgress alone submits nothing; the release of the thumb does, so the listener is
        // called directly.
        puzzle.onStopTrackingTouch(slider);
        OperateTestCentre.waitFor(() -> centre.server.calls("jigsaw.html").size() == 2 && slider.isEnabled());
        assertEquals("验证未通过，请重试", child(puzzle, TextView.class).getText().toString());
        // A wrong offset must not end the login either way.
        assertTrue(logins.isEmpty());

        // captchaAnswer now gives the new puzzle's answer, not the first one's.
        slider.setProgress((Integer) centre.server.captchaAnswer());
        puzzle.onStopTrackingTouch(slider);
        loggedIn();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappingTheNamedCharactersInOrderLetsTheLoginThrough() throws Exception {
        Dialog dialog = loginAsked(3, "click_captcha_layout");
        ClickVerifyLayout captcha = dialog.findViewById(ResourceUtil.getIdRes("click_captcha_layout"));
        // The prompt appears once the puzzle has loaded, so no tap lands on an empty picture.
        OperateTestCentre.waitFor(() -> child(captcha, TextView.class).getText().toString().startsWith("请依次点击"));
        ImageView picture = child(captcha, ImageView.class);
        // Robolectric lays nothing out, so the picture is given a 544 by 306 frame that the tap
        // coordinates can fall inside.
        picture.layout(0, 0, 544, 306);
        @SuppressWarnings("unchecked")
        List<int[]> points = (List<int[]>) centre.server.captchaAnswer();
        for (int[] point : points) {
            long now = SystemClock.uptimeMillis();
            // One ACTION_UP per point, with down time equal to event time, in the order the server
            // lists the points.
            picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point[0], point[1], 0));
        }
        loggedIn();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePhoneGetsAnSmsCodeAfterThePictureCodeAndTheCodeLetsTheLoginThrough() throws Exception {
        Dialog dialog = loginAsked(1, "m4399_sms_verify_phone_number");
        ((EditText) dialog.findViewById(ResourceUtil.getIdRes("m4399_sms_verify_phone_number"))).setText(account.phone);
        dialog.findViewById(ResourceUtil.getIdRes("m4399_sms_verify_code_btn")).performClick();

        // the picture code first
        OperateTestCentre.waitFor(() -> centre.server.captchaAnswer() instanceof String);
        Dialog picture = ShadowDialog.getLatestDialog();
        ViewGroup content = (ViewGroup) picture.getWindow().getDecorView();
        OperateTestCentre.waitFor(() -> child(content, ImageView.class).getDrawable() != null);
        // Kept so the wait below can tell when the wrong code has brought a new picture.
        Object firstImage = child(content, ImageView.class).getDrawable();
        child(content, EditText.class).setText("0000");
        child(content, Button.class).performClick();
        // a wrong picture code: a new picture
        OperateTestCentre.waitFor(() -> child(content, ImageView.class).getDrawable() != firstImage);
        assertTrue(picture.isShowing());
        child(content, EditText.class).setText((String) centre.server.captchaAnswer());
        child(content, Button.class).performClick();
        OperateTestCentre.waitFor(() -> !picture.isShowing());
        // The countdown shows only after the right picture code has let the SMS go out.
        assertEquals(View.VISIBLE, dialog.findViewById(ResourceUtil.getIdRes("m4399_sms_verify_down_timer_text")).getVisibility());

        ((EditText) dialog.findViewById(ResourceUtil.getIdRes("m4399_sms_verify_sms_code"))).setText(centre.server.smsCode(account.phone));
        dialog.findViewById(ResourceUtil.getIdRes("m4399_ope_sms_verify_confirm_btn")).performClick();
        loggedIn();
    }

    @Test
    public void theOutsideServiceAndAMessageOnlyCheckEndTheLoginUnverified() throws Exception {
        // Type 4 shows a plain dialog found by its message view; dismissing it ends the login
        // unverified.
        Dialog service = loginAsked(4, "android:message");
        service.dismiss();
        OperateTestCentre.waitFor(() -> !logins.isEmpty());
        // Removed, so the type 5 login's callback is again at index 0.
        assertEquals(false, logins.remove(0)[0]);

        Dialog message = loginAsked(5, "m4399_id_tv_dialog_title");
        assertEquals("账号存在异常，请联系客服",
                ((TextView) message.findViewById(ResourceUtil.getIdRes("m4399_id_tv_dialog_title"))).getText().toString());
        OperateTestCentre.waitFor(() -> !logins.isEmpty());
        assertEquals(false, logins.get(0)[0]);
        // A message-only check leaves the user logged out as well as failing the callback.
        assertFalse(OperateCenter.getInstance().isLogin());
    }
}
