/*
 * Runs the network side of phone binding for the logged-in account. fetchCaptcha stores the
 * captcha id and image in static fields. sendSmsCode checks the phone and captcha answer locally,
 * then posts them with that stored id, so a captcha has to be fetched first. showDialog opens the
 * dialog whose confirm button validates input and calls doBindPhone, which posts the phone and SMS
 * code, records a bind on the shared login result and reports a code to the listener.
 * checkPhoneBindState asks the server for the bind state, caches it and maps it to a message.
 */
package cn.m4399.operate.account.bindphone;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import cn.m4399.operate.UserAccount;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ServerEnv;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneManager {
    private static final String URL_DO_BIND_PHONE = "https://m.sdk.example/openapiv2/oauth" +
            "-doBindPhone.html";
    private static final String URL_BIND_PHONE_SMS = "https://m.sdk.example/openapiv2/oauth" +
            "-bindPhoneSms.html";
    private static final String URL_OAUTH = "https://m.sdk.example/openapiv2/oauth.html";
    // Results
    private static final int CODE_CANCELED = -3;
    /**
     * Codes passed to OnPhoneBindResultListener: -3 when the user cancels, -2 for an error
     * reported by the server, -1 when the bind request fails, 0 when the server reports the user
     * as not logged in, and 2 on success.
     */
    private static final int CODE_ERROR = -2;
    private static final int CODE_ERROR_NETWORK = -1;
    public static final int CODE_UNLOGGED = 0;

    public static final int CODE_BOUND = 1;
    private static final int CODE_BIND_SUCCESS = 2;
    public static final int CODE_UNBOUND = 3;
    public static final int CODE_NO_SET_BIND = 4;
    public static final int CODE_ERROR_UNKNOWN = -4;

    // Check state.
    private static final int STATE_ERROR = -2;
    /**
     * Values as carried in the server's phone_bound field and passed to
     * OnCheckPhoneBindStateListener. -2 is also used when that field is absent or the response is
     * unusable, and -1 when the request itself fails.
     */
    private static final int STATE_ERROR_NETWORK = -1;
    public static final int STATE_NO_LOGIN = 0;
    private static final int STATE_BOUND = 1;
    private static final int STATE_UNBOUND = 2;
    private static final int STATE_NO_SET_BIND = 3;
    private static final int STATE_NO_SET_UNBIND = 4;

    /**
     * Written by fetchCaptcha and read by the next fetchCaptcha and by sendSmsCode; being static,
     * they are shared by every dialog and view.
     */
    private static String captchaId;
    private static String captchaImage;

    /**
     * Get captcha id and image data.
     *
     * @param callback Callback.
     */
    static void fetchCaptcha(final ResultCallback<Void> callback) {
        Map<String, String> params = new HashMap<>();
        // Like the other requests, device info is always sent and the login state only when it is
        // non-empty.
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        UserAccount lr = OperateContext.getInstance().getLoginResult();
        if (!TextUtils.isEmpty(lr.state)) {
            params.put("state", lr.state);
        }

        // The previous id is sent when there is one; on the first fetch it is null, and
        // TextUtils.isEmpty treats null as empty, so it is left out.
        if (!TextUtils.isEmpty(captchaId)) {
            params.put("captcha_id", captchaId);
        }

        RequestBuilder.post().setUrl(ServerEnv.CAPTCHA_URL).addBodyParams(params).executeAsync
                (RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        if (result.isSuccess()) {
                            JSONObject json = result.getData().getJson();
                            // optString returns an empty string for a missing key, so a successful
                            // response without these keys leaves empty strings rather than null.
                            captchaId = json.optString("captcha_id");
                            captchaImage = json.optString("image");
                            // The base64 image travels in the result's message slot, and
                            // VerityCodeView decodes it from getMessage(); code 0 here only goes
                            // with success.
                            callback.onComplete(new Result<>(CODE_UNLOGGED, true, captchaImage));
                        } else {
                            // Failures carry code 3 and the server's message.
                            callback.onComplete(new Result<>(3, false, result.getMessage()));
                        }
                    }
                });
    }

    /**
     * Send sms code
     *
     * @param callback Callback.
     */
    static void sendSmsCode(String phone, String captchaCode,
                            final ResultCallback<Void> callback) {
        // The phone checks match BindPhoneDialog.validateInput but report through the callback
        // with code 3 instead of a toast, so no request is sent for bad input.
        if (phone.trim().length() != 11) {
            callback.onComplete(new Result<Void>(3, false, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_wrong_length"))));
            return;
        }

        if (!phone.trim().startsWith("1")) {
            callback.onComplete(new Result<Void>(3, false, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_wrong_format"))));
            return;
        }

        // This checks the captcha answer, not the SMS code.
        if (TextUtils.isEmpty(captchaCode.trim())) {
            callback.onComplete(new Result<Void>(3, false,  ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_no_null_code"))));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("phone", phone.trim());
        params.put("captcha_code", captchaCode.trim());
        // Taken from the last completed fetchCaptcha, so it refers to the image currently shown;
        // before any fetch completes it is null.
        params.put("captcha_id", captchaId);
        UserAccount lr = OperateContext.getInstance().getLoginResult();
        if (!TextUtils.isEmpty(lr.state)) {
            params.put("state", lr.state);
        }

        RequestBuilder.post().setUrl(URL_BIND_PHONE_SMS).addBodyParams(params).executeAsync
                (RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        if (result.isSuccess()) {
                            // Success reuses code 0 and carries a ready-made "sent" message;
                            // BindPhoneDialog looks only at isSuccess.
                            callback.onComplete(new Result<Void>(CODE_UNLOGGED, true, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_sms_msg_has_sent"))));
                        } else {
                            callback.onComplete(new Result<Void>(3, false, result.getMessage()));
                        }
                    }
                });
    }

    /**
     * Check phone bind state.
     *
     * @param listener Listener.
     */
    public void checkPhoneBindState(final OperateCenter.OnCheckPhoneBindStateListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        // The login state is sent as read, without the empty check the other requests apply.
        params.put("state", OperateContext.getInstance().getLoginResult().state);
        params.put("top_bar", "1");
        params.put("refresh", "1");

        RequestBuilder.post().setUrl(URL_OAUTH).addBodyParams(params).executeAsync(RedDotResponse
                .class, new ResultCallback<RedDotResponse>() {
            @Override
            public void onComplete(Result<RedDotResponse> result) {
                if (result.isSuccess()) {
                    JSONObject json = result.getData().getJson();
                    // A response without phone_bound yields -2 (STATE_ERROR).
                    int state = json.optInt("phone_bound", STATE_ERROR);
                    // Cached on the shared login result, the same field doBindPhone sets after a
                    // bind.
                    OperateContext.getInstance().getLoginResult().phoneBindState = state;

                    // Rebuilt on every response and covering only 0 to 4; any other state, such as
                    // -2 from a missing field, reaches the listener with a null message.
                    Map<Integer, String> msgMap = new HashMap<>();
                    msgMap.put(STATE_NO_LOGIN, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_no_login")));
                    msgMap.put(STATE_BOUND, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_state_set_bound")));
                    msgMap.put(STATE_UNBOUND, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_state_set_unbind")));
                    msgMap.put(STATE_NO_SET_BIND, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_state_no_set_bind")));
                    msgMap.put(STATE_NO_SET_UNBIND, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_state_no_set_unbind")));
                    listener.onCheckPhoneBindState(state, msgMap.get(state));
                } else {
                    // A failed result with code 200 means the request went through but the data
                    // was unusable, so it is reported as -2 rather than -1.
                    if (result.getCode() == 200) { // Request success, invalid data.
                        listener.onCheckPhoneBindState(STATE_ERROR, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_check_state_failure")));
                    } else {
                        listener.onCheckPhoneBindState(STATE_ERROR_NETWORK, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_check_state_failure_network")));
                    }
                }
            }
        });
    }

    /**
     * Bind phone.
     *
     * @param dialog   Bind phone dialog
     * @param phone    Phone
     * @param smsCode  SMS code
     * @param listener Listener.
     */
    private void doBindPhone(final BindPhoneDialog dialog, String phone, String smsCode,
                             final OperateCenter.OnPhoneBindResultListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("device", OperateContext.getInstance().getDeviceInfo());
        params.put("phone", phone.trim());
        params.put("sms_code", smsCode.trim());

        UserAccount lr = OperateContext.getInstance().getLoginResult();
        if (!TextUtils.isEmpty(lr.state)) {
            params.put("state", lr.state);
        }
        RequestBuilder.post().setUrl(URL_DO_BIND_PHONE).addBodyParams(params).executeAsync
                (RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onComplete(Result<RedDotResponse> result) {
                        if (result.isSuccess()) {
                            // A successful result can still carry a non-200 code, and the code
                            // alone picks one of the three outcomes below.
                            int code = result.getCode();
                            if (code == 200) {
                                // Update phone bind state here.
                                OperateContext.getInstance().getLoginResult().phoneBindState = STATE_BOUND;
                                listener.onPhoneBindResult(CODE_BIND_SUCCESS, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_success")));
                            } else if (code == 607 || code == 608) { // Unlogged.
                                listener.onPhoneBindResult(CODE_UNLOGGED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_error_unlogin")));
                            } else {
                                JSONObject json = result.getData().getJson();
                                // For any other code the server's own message is passed on;
                                // optString gives an empty string if it is absent.
                                listener.onPhoneBindResult(CODE_ERROR, json.optString("message"));
                            }
                            // The dialog closes after any server reply, errors included, but stays
                            // open when the request fails, so the user can try again.
                            dialog.dismiss();
                        } else {
                            listener.onPhoneBindResult(CODE_ERROR_NETWORK, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_failure")));
                        }
                    }
                });
    }

    /**
     * Show dialog.
     *
     * @param activity The activity to bind phone.
     * @param listener Listener.
     */
    public void showDialog(Activity activity, final OperateCenter.OnPhoneBindResultListener listener) {
        // A new dialog is built on each call; the listener gets -3 on cancel and the doBindPhone
        // codes after confirm.
        new BindPhoneDialog(activity, new AbsDialog.DialogBuilder()
                .setNegativeButton(ResourceUtil.getStringRes("m4399_ope_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed before the cancel result is reported.
                        dialog.dismiss();
                        listener.onPhoneBindResult(CODE_CANCELED, ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_ope_bind_phone_cancel_bind")));
                    }
                })
                .setPositiveButton(ResourceUtil.getStringRes("m4399_ope_bind_phone_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cast back to BindPhoneDialog to reach its fields by the same ids
                        // bindContent uses; the captcha field is not read here.
                        BindPhoneDialog phoneDialog = (BindPhoneDialog) dialog;
                        EditText etPhone = (EditText) phoneDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_phone"));
                        EditText etSmsCode = (EditText) phoneDialog.findViewById(ResourceUtil.getIdRes("m4399_ope_id_edt_sms_code"));

                        String phone = etPhone.getText().toString();
                        String smsCode = etSmsCode.getText().toString();
                        // validateInput returns true for bad input, so the bind request is sent
                        // only when it returns false, after a hint has been shown for any failure.
                        if (!phoneDialog.validateInput(phone, smsCode)) {
                            doBindPhone(phoneDialog, phone, smsCode, listener);
                        }
                    }
                })).show();
    }
}
