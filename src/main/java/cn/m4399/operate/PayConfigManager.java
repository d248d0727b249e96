/*
 * Runs recharges as a process-wide singleton. recharge stores amount, mark and subject in fields
 * and validates them. It then checks login and, if no recharge config has been loaded yet, runs
 * init from the logged-in user's detail first. submitOrder posts the order, signed by
 * buildSdkSign, to UrlConfig.payIndexUrl. A code 200 reply carrying a "result" object passes its
 * token to submitApiRecharge, which hands the pay data to RechargeManager. Every outcome goes
 * through the single listener field, and the callbacks read the order fields when they run.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.operate.support.app.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Handles recharge: submits the order, then sends the pay request through RechargeManager.
 */
public class PayConfigManager {
    /**
     * Created eagerly at class load; getInstance only returns it.
     */
    private static final PayConfigManager INSTANCE = new PayConfigManager();
    /**
     * PAY_TYPE is sent as "pay_type" and is also part of the signed string in buildSdkSign.
     */
    private static final String PAY_TYPE = "77",
            ALLOWED_CHARS = "";
    private static final int MAX_MARK_LENGTH = 32;
    /**
     * Starts as a no-op, so failures reported before any caller supplies a listener have somewhere
     * to go.
     */
    private OperateCenter.OnRechargeFinishedListener listener;

    {
        listener = new OperateCenter.OnRechargeFinishedListener() {
            public void onRechargeFinished(boolean result, int code, String msg) {
            }
        };
    }

    private OperateContext account;
    private RechargeManager apiClient;

    /**
     * Set through setJeLock. It is sent as "jelock" 1 or 0, passed to
     * RechargeManager.setDebugMode, and given inverted to RechargeSettings as support-excess.
     */
    private boolean jeLock;
    private String mark, subject;
    private int money;
    /**
     * Becomes true only when init receives a non-null recharge config; until then recharge takes
     * the startRecharge path.
     */
    private boolean initialized;

    /**
     * check to see if amount valid
     */
    private boolean isAmountValid() {
        // Accepts 1 to 50000 inclusive: 0 or 50001 report code 67, while 50000 passes.
        if (money < 1 || money > 50000) {
            listener.onRechargeFinished(
                    false,
                    67,
                    ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_ope_pay_failed_je_error")
                    )
            );
            return false;
        }

        return true;
    }

    /**
     * check to see if mark valid
     */
    private boolean isMarkValid() {
        // First checks the length against 32, then requires each character to appear in
        // ALLOWED_CHARS. The first offending character is appended to the message in quotes; both
        // failures report code 68.
        int l = mark.length();

        if (l > MAX_MARK_LENGTH) {
            listener.onRechargeFinished(
                    false,
                    68,
                    ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_ope_pay_failed_mark_length_error")
                    )
            );
            return false;
        }

        for (int i = 0; i < l; i++) {
            if (ALLOWED_CHARS.indexOf(mark.charAt(i)) == -1) {
                listener.onRechargeFinished(
                        false,
                        68,
                        ResourceUtil.getStringValue(
                                ResourceUtil.getStringRes("m4399_ope_pay_failed_mark_char_error")
                        ) + "'" + mark.charAt(i) + "'"
                );
                return false;
            }
        }

        return true;
    }

    /**
     * Concatenates, in this order, the user detail id, PAY_TYPE, money, mark, uid, the URL-encoded
     * username and the token. It Base64-encodes the result, hashes it with Md5Util, and returns
     * the substring from index 8 up to 24. Example: money 6 contributes the text "6". If URL
     * encoding fails, the raw username stays in the string.
     */
    private String buildSdkSign() {
        String a = "", b = PAY_TYPE;
        String c = "", d = mark;
        String e = "", f = "";
        OperateContext ta = OperateContext.getInstance();
        f = ta.getLoginResult().username;
        try {
            f = URLEncoder.encode(f, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Logger.error("URLEncode error: %s", e1.getMessage());
        }
        a = ta.getUserDetail().id + "";
        c = money + "";
        e = ta.getLoginResult().uid;
        String forEncoded = a + b + c + d + e + f
                + ta.getLoginResult().token;
        byte[] out = Base64.encodeToString(forEncoded.getBytes(), 10).getBytes();
        String ts = "";
        try {
            ts = Md5Util.stringMd5(new String(out, "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return ts.substring(8, 24);
    }

    public static PayConfigManager getInstance() {
        return INSTANCE;
    }

    public void setJeLock(boolean jeLock) {
        this.jeLock = jeLock;
    }

    private void submitOrder(final Activity activity) {
        // Uses the current jeLock, so setJeLock must be called before recharge to affect this
        // order.
        apiClient.setDebugMode(jeLock);

        AsyncHttpClient client = new SdkHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", account.getDeviceInfo());
        params.put("state", account.getLoginResult().state);
        params.put("mark", mark);
        params.put("pay_type", PAY_TYPE);
        params.put("token", account.getLoginResult().token);
        params.put("subject", subject);
        params.put("pay_money", String.valueOf(money));
        params.put("jelock", jeLock ? "1" : "0");
        // Signed from the fields as they are at submission, so it matches the mark and money sent
        // alongside.
        params.put("sdk_sign", buildSdkSign());
        params.put("", "info");
        params.put("server", account.getLoginResult().server);
        params.put("body", account.getUserDetail().gameName);
        Logger.debug("rechargeImp,:{" + UrlConfig.payIndexUrl);
        // Shown in onStart and dismissed in onFinish, which runs after either success or failure.
        final ProgressDialog progressDialog = new ProgressDialog(activity,
                ResourceUtil.getStringRes("m4399_ope_requesting_recharge"));

        client.post(
                UrlConfig.payIndexUrl,
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Logger.debug("onFailure: [ statusCode=" + statusCode
                                + ", errorResponse=" + errorResponse + "]");
                        // A transport or parse failure with a JSON body is reported as code -2.
                        notifyFailure();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Dialog dialog = progressDialog;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Logger.debug("onSuccess: [ statusCode=" + statusCode
                                + ", response=" + response + "]");
                        // A 2xx reply with no JSON body is treated the same as a network failure.
                        if (response == null) {
                            notifyFailure();
                        } else {
                            // Code 200 with a "result" object continues to payment using
                            // result.token. 606 reports not-logged-in, and 58 is passed to the
                            // listener as success with the server's message. Any other code is a
                            // failure carrying the server's code and message.
                            if (response.optInt("code") == 200 && response.optJSONObject("result") != null) {
                                submitApiRecharge(activity, response.optJSONObject("result")
                                        .optString("token"));
                            } else if (response.optInt("code") == 606) {
                                listener.onRechargeFinished(
                                        false,
                                        response.optInt("code"),
                                        ResourceUtil.getStringValue(
                                                ResourceUtil.getStringRes("m4399_ope_error_unlogin")
                                        )
                                );
                            } else if (response.optInt("code") == 58) {
                                listener.onRechargeFinished(true,
                                        response.optInt("code"),
                                        response.optString("message")
                                );
                            } else {
                                listener.onRechargeFinished(false,
                                        response.optInt("code"),
                                        response.optString("message")
                                );
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Logger.debug("onFailure: [ statusCode=" + statusCode
                                + ", responseString=" + responseString + "]");
                        // A failure with a non-JSON body is also reported as code -2.
                        notifyFailure();
                    }

                    private void notifyFailure() {
                        // Looks up -2 in ResultMessages, falling back to the unknown-error text.
                        listener.onRechargeFinished(
                                false,
                                -2,
                                getErrorMessage(-2)
                        );
                    }
                }
        );
    }

    /**
     * Expects a login result, a user detail and OperateCenter's config to be present, since it
     * calls methods on each of them. It creates a new RechargeManager on every call and pushes
     * device info and window settings. It marks itself initialized only when a config object is
     * given.
     */
    public void init(final JSONObject rechargePreBeans) {
        account = OperateContext.getInstance();
        apiClient = new RechargeManager(AppContext.getAppContext());

        // set params for the pay window
        OperateContext context = OperateContext.getInstance();
        SdkContext.getInstance().setDeviceInfo(context.getDeviceInfo());
        String serverId = context.getLoginResult().server;
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        new RechargeSettings.Builder()
                .setDebugEnabled(config.isDebugEnabled())
                .setGameName(context.getUserDetail().gameName)
                .setGameUnion(context.getUserDetail().gameUnion)
                .setOrientation(config.getOrientation())
                .setSupportExcess(!jeLock)
                .setServerId(serverId)
                .build();
        // load config data
        if (null != rechargePreBeans) {
            apiClient.loadRechargeConfig(rechargePreBeans);
            initialized = true;
        }
    }

    public void recharge(
            final Activity activity, int cost, String mark, String subject,
            OperateCenter.OnRechargeFinishedListener rlistener
    ) {
        // Fields are written before validation, so a rejected call still replaces the previous
        // order's values.
        this.money = cost;
        this.mark = mark;
        this.subject = subject;

        // A null listener keeps whichever listener was set before, initially the no-op.
        if (null != rlistener) {
            this.listener = rlistener;
        }

        // Short-circuit order: the mark is checked only when the amount passes, and each failing
        // check reports its own error.
        if (!isAmountValid() || !isMarkValid()) {
            return;
        }

        // 判断初始化是否成功
        if (initialized) {
            // check online status
            if (!OperateContext.getInstance().isLoggedIn()) {
                listener.onRechargeFinished(
                        false,
                        606,
                        ResourceUtil.getStringValue(
                                ResourceUtil.getStringRes("m4399_ope_error_unlogin")
                        )
                );
                return;
            }
            submitOrder(activity);
        } else {
            // Without a loaded config, startRecharge loads one from the user detail and then
            // submits.
            startRecharge(activity);
        }
    }

    /**
     * Reports code 66 when there is no user detail and 606 when not logged in. Otherwise it runs
     * init with the user detail's rechargeConfig and submits. If that config is null, initialized
     * stays false and the next recharge comes back here.
     */
    private void startRecharge(final Activity activity) {
        if (null != OperateContext.getInstance().getUserDetail()) {
            if (!OperateContext.getInstance().isLoggedIn()) {
                listener.onRechargeFinished(
                        false,
                        606,
                        ResourceUtil.getStringValue(
                                ResourceUtil.getStringRes("m4399_ope_error_unlogin")
                        )
                );
                return;
            }
            init(OperateContext.getInstance().getUserDetail().rechargeConfig);
            submitOrder(activity);
        } else {
            listener.onRechargeFinished(
                    false,
                    66,
                    getErrorMessage(66)
            );
        }
    }

    /**
     * use rechargeManager to submit the recharge params to interactive interface of
     * pay header
     *
     * @param activity context
     * @param token    recharge token
     */
    private void submitApiRecharge(Activity activity, String token) {
        // The token here is the one returned by the order request, not the login token.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("token", token);
        data.put("uid", account.getLoginResult().uid);
        data.put("uname", account.getLoginResult().username);
        data.put("server", account.getLoginResult().server);
        data.put("mark", mark);
        data.put("subject", subject);
        data.put("je", String.valueOf(money));
        data.put("jelock", jeLock ? "1" : "0");
        // suid is added only for users whose detail has sub-accounts enabled.
        if (account.getUserDetail().subAccountEnabled) {
            data.put("suid", account.getLoginResult().suid);
        }
        data.put("device_info", OperateContext.getInstance().getDeviceInfo());
        Logger.debug("ApiRecharge, pay params: " + data.keySet());
        apiClient.init(
                activity,
                data,
                new RechargeManager.RechargeCallback() {
                    @Override
                    public void onRechargeResult(boolean success, int code, String msg) {
                        // Reads the listener field when the result arrives, so a later recharge
                        // call's listener receives it.
                        listener.onRechargeFinished(success, code, msg);
                    }
                }
        );
    }

    /**
     * Returns the ResultMessages text for the code, or the generic unknown-error text when there
     * is none.
     */
    private String getErrorMessage(int request) {
        String message = ResourceUtil.getStringValue(
                ResourceUtil.getStringRes("m4399_ope_pay_failed_unknown_error")
        );
        return ResultMessages.messages.get(request, message);
    }
}
