/*
 * Robolectric tests that drive the SDK's post-login dialogs by typing into their views and
 * clicking their buttons, then check the listener answers and the user record on the test server.
 * Each test gets a fresh OperateTestCentre with one already-verified user, and stops it
 * afterwards. Listener results are appended to answers, so tests can assert on their order and
 * count. dialogWith and waitFor poll until the expected dialog or server call exists, which keeps
 * the asynchronous network and UI steps in order.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.standin.OperateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * After login: binding a phone and checking it, the game notice, real-name authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {
    private static final String ADULT_ID = "110101199003077571";
    private OperateTestCentre centre;
    private OperateServer.User account;
    /**
     * One array per listener answer: the code and message for the phone calls, or a tag with an
     * optional code for name authentication.
     */
    private final List<Object[]> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        centre = new OperateTestCentre();
        account = centre.server.addUser("player01", "secret1");
        // verified earlier: play time is not limited
        account.realName = "李四";
        account.idNumber = "110101198001010010";
    }

    @After
    public void tearDown() throws Exception {
        centre.stop();
    }

    /**
     * Waits until the newest dialog is showing and contains the named view, so a dialog left over
     * from an earlier step does not satisfy the wait.
     */
    private Dialog dialogWith(String viewName) throws Exception {
        OperateTestCentre.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getIdRes(viewName)) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, String viewName, String text) {
        ((EditText) dialog.findViewById(ResourceUtil.getIdRes(viewName))).setText(text);
    }

    /**
     * Opens the bind-phone dialog and takes it as far as a sent SMS code. It waits for the captcha
     * answer, types the number, types the captcha, and clicks the send-code button. It returns
     * once the server holds a code for that number.
     */
    private Dialog openBindDialog() throws Exception {
        OperateCenter.getInstance().bindPhone(centre.activity, new OperateCenter.OnPhoneBindResultListener() {
            @Override
            public void onPhoneBindResult(int code, String message) {
                answers.add(new Object[]{code, message});
            }
        });
        Dialog dialog = dialogWith("m4399_ope_id_edt_phone");
        OperateTestCentre.waitFor(() -> centre.server.captchaAnswer() instanceof String);
        type(dialog, "m4399_ope_id_edt_phone", "13800138000");
        // Runs the pending work so that the dialog has handled the typed number before the captcha
        // goes in.
        OperateTestCentre.idle();
        type(dialog, "m4399_ope_id_edt_verify_code", (String) centre.server.captchaAnswer());
        dialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_bpb_msg_code")).performClick();
        OperateTestCentre.waitFor(() -> centre.server.smsCode("13800138000") != null);
        return dialog;
    }

    @Test
    public void aPhoneBoundWithTheSmsCodeIsThenReportedBound() throws Exception {
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog dialog = openBindDialog();
        // After a code is sent, the dialog disables the send button; waiting for that stops the
        // typing from racing the send response.
        OperateTestCentre.waitFor(() -> !dialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_bpb_msg_code")).isEnabled());
        type(dialog, "m4399_ope_id_edt_sms_code", centre.server.smsCode("13800138000"));
        dialog.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        OperateTestCentre.waitFor(() -> !answers.isEmpty());
        // Code 2 with 绑定成功 is the bind result, and the server's user record now holds the number.
        assertEquals(2, answers.get(0)[0]);
        assertEquals("绑定成功", answers.get(0)[1]);
        assertEquals("13800138000", account.phone);

        OperateCenter.getInstance().checkBindPhoneState(new OperateCenter.OnCheckPhoneBindStateListener() {
            @Override
            public void onCheckPhoneBindState(int code, String message) {
                answers.add(new Object[]{code, message});
            }
        });
        OperateTestCentre.waitFor(() -> answers.size() == 2);
        // The later state check answers 1 with 已绑定手机, a different code from the bind's 2.
        assertEquals(1, answers.get(1)[0]);
        assertEquals("已绑定手机", answers.get(1)[1]);

        // bound now: answered at once, no dialog
        OperateCenter.getInstance().bindPhone(centre.activity, (code, message) -> answers.add(new Object[]{code, message}));
        // Read without waiting, so bindPhone must append this answer synchronously; otherwise
        // index 2 would not exist and the test would fail.
        assertEquals(1, answers.get(2)[0]);
    }

    @Test
    public void aWrongSmsCodeGetsTheServersMessage() throws Exception {
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog dialog = openBindDialog();
        type(dialog, "m4399_ope_id_edt_sms_code", "000000");
        dialog.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        OperateTestCentre.waitFor(() -> !answers.isEmpty());
        // A wrong code ends the bind with -2 and the server's own message, and the stored phone
        // stays empty.
        assertEquals(-2, answers.get(0)[0]);
        assertEquals("短信验证码错误", answers.get(0)[1]);
        assertEquals("", account.phone);
    }

    @Test
    public void theNoticeShowsOnceAndNotAgainAfterDontShowAgain() throws Exception {
        // Notice id 7 is the value the close call later reports as nid.
        centre.server.setNotice(7, "停服公告", "今晚停服维护");
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog notice = dialogWith("m4399_ope_id_cb_select_not_tip");
        assertEquals("今晚停服维护", ((TextView) notice.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_message"))).getText().toString());
        ((CheckBox) notice.findViewById(ResourceUtil.getIdRes("m4399_ope_id_cb_select_not_tip"))).setChecked(true);
        notice.findViewById(ResourceUtil.getIdRes("m4399_ope_id_base_dialog_iv_close")).performClick();
        OperateTestCentre.waitFor(() -> centre.server.calls("complaint-closeNotice.html").size() == 1);
        assertEquals("7", centre.server.calls("complaint-closeNotice.html").get(0).get("nid"));

        // the next login asks again, and the server has no notice for this user any more
        OperateCenter.getInstance().logout();
        centre.login("player01", "secret1");
        // The second notice request proves the new login asked for a notice; idle then lets any
        // dialog it would open appear before the count.
        OperateTestCentre.waitFor(() -> centre.server.calls("complaint-notice.html").size() == 2);
        OperateTestCentre.idle();
        int notices = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            notices += shown.findViewById(ResourceUtil.getIdRes("m4399_ope_id_cb_select_not_tip")) != null ? 1 : 0;
        }
        // Only the first login's notice had the checkbox view, so a count of exactly one means the
        // second login showed none.
        assertEquals(1, notices);
    }

    /**
     * Opens the real-name form. A cancel adds a one-element array; a success adds the tag and the
     * code.
     */
    private Dialog openNameAuth() throws Exception {
        OperateCenter.getInstance().nameAuthentication(centre.activity, new OperateCenter.NameAuthSuccessListener() {
            @Override
            public void onCancel() {
                answers.add(new Object[]{"cancel"});
            }

            @Override
            public void onAuthSuccess(int code) {
                answers.add(new Object[]{"success", code});
            }
        });
        return dialogWith("m4399_ope_id_edt_id");
    }

    @Test
    public void aValidNameAndIdAuthenticateAndAnInvalidIdIsRefused() throws Exception {
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog form = openNameAuth();
        assertEquals("身份证号", ((TextView) form.findViewById(ResourceUtil.getIdRes("m4399_ope_id_tv_id"))).getText().toString());
        type(form, "m4399_ope_id_edt_name", "张三");
        type(form, "m4399_ope_id_edt_id", "110101199003077570");
        form.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        // the dialog's own check refuses the check code; taken for a minor's, the under-age tip asks first
        assertEquals("身份证号码有误，请检查", ShadowToast.getTextOfLatestToast());
        Dialog tip = dialogWith("m4399_component_tv_message");
        assertEquals("未成年人游戏时长受限", ((TextView) tip.findViewById(ResourceUtil.getIdRes("m4399_component_tv_message"))).getText().toString());
        tip.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        // Confirming the tip returns to the form without sending anything: there is no realname
        // call and no listener answer.
        assertTrue(form.isShowing());
        assertTrue(centre.server.calls("oauth-realname.html").isEmpty());
        assertTrue(answers.isEmpty());

        // The same form is reused: only the id field is retyped, and the name stays as typed.
        type(form, "m4399_ope_id_edt_id", ADULT_ID);
        form.findViewById(ResourceUtil.getIdRes("m4399_id_tv_positive")).performClick();
        OperateTestCentre.waitFor(() -> !answers.isEmpty());
        assertEquals("success", answers.get(0)[0]);
        assertEquals(ADULT_ID, account.idNumber);
        // Success also sets idCheckedReal on the stored login result and closes the form.
        assertTrue(OperateContext.getInstance().getLoginResult().idCheckedReal);
        assertFalse(form.isShowing());
    }

    @Test
    public void cancellingTheFormAndItsTipReachesOnCancel() throws Exception {
        centre.initialised();
        centre.login("player01", "secret1");
        Dialog form = openNameAuth();
        // Cancelling the form opens a tip first; closing that tip with its close icon is what
        // produces the cancel answer.
        form.findViewById(ResourceUtil.getIdRes("m4399_id_tv_negative")).performClick();
        Dialog tip = dialogWith("m4399_ope_id_tv_write");
        tip.findViewById(ResourceUtil.getIdRes("m4399_ope_id_iv_close")).performClick();
        assertEquals("cancel", answers.get(0)[0]);
    }
}
