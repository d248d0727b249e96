/*
 * Runs the SDK's account flows: captcha requests, phone and password login, registration, password
 * change and reset, phone binding, real-name verification, saved-account listing and deletion,
 * logout and QR-code login. Each network call fills a ParamsGenerate, turns it into a "data"
 * string with getHttpParams and an endpoint constant, and posts it to
 * getPrefixURL(Constant.BASE_URL). Outcomes go back as in-app broadcasts:
 * "action_js_callback_result" carries the result tagged with the caller's method_name for the web
 * page, and when that name is "Native" a second broadcast on "com.sp.loginpage" drives the native
 * login screen. The fields mCallbackMethodName and mResponseStr are shared across calls. Each
 * request overwrites them, and the async callbacks, errorTip, loginComplete and registerComplete
 * read them later, so whichever call set them last decides what is reported.
 */
package com.sp.sdk.logic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.core.callback.SPCallback;
import com.sp.sdk.core.callback.SPCommonCallback;
import com.sp.sdk.entity.Account;
import com.sp.sdk.entity.LoginResult;
import com.sp.sdk.entity.LoginUserInfo;
import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.http.OKHttpCallback;
import com.sp.sdk.http.OkHttp;
import com.sp.sdk.http.OkHttpParams;
import com.sp.sdk.utils.AESEncryptor;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.LogUtil;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.view.AccSecurityDialog;
import com.sp.sdk.view.SPLogin;
import com.sp.sdk.view.SetPswDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
    /**
     * Activity used as the context for HTTP, preferences, string lookup, broadcasts and UI-thread
     * posts.
     */
    private Activity mActivity;
    /**
     * Last response text to report. errorTip, the login, phoneLogin and register success paths,
     * and logout set it. loginComplete and registerComplete only broadcast it, so it has to be set
     * before they run.
     */
    private String mResponseStr;
    /**
     * method_name from the most recent request. It tags the "methodName" extra of result
     * broadcasts, and the value "Native" turns on the extra "com.sp.loginpage" broadcasts.
     */
    private String mCallbackMethodName;
    /**
     * Set only by the three-argument phoneLogin and never cleared, so later phone logins on this
     * instance also dismiss it when the account turns out to be unregistered.
     */
    private SPLogin spLogin;
    /**
     * Copied from finishLogin's boolean. loginComplete reads it only while loginState is
     * PHONE_LOGIN, then resets it to false so it cannot affect the next login.
     */
    private boolean isOnlySaveUsername;

    public LoginModel(Activity activity) {
        this.mActivity = activity;
    }

    private void sendAppBroadcast(Intent intent) {
        // Restricting the intent to this app's package means only receivers inside the same app
        // get these broadcasts.
        intent.setPackage(mActivity.getPackageName());
        mActivity.sendBroadcast(intent);
    }


    /**
     * Normalises any failure into a JSON result string and reports it. For example, "timeout"
     * becomes {"status":-1,"msg":"timeout"}, while a server body that starts with "{" is forwarded
     * unchanged.
     */
    private void errorTip(String errorMsg) {
        int errorStatus = -1;
        if (errorMsg == null) {
            // A null message, such as an exception with no message, becomes "" so the startsWith
            // checks below cannot throw.
            errorMsg = "";
        }
        try {
            // Only the leading brace is checked. Text that starts with "{" but is not valid JSON
            // still goes to the page as is, and the native branch below then falls back to its
            // fixed failure text.
            if (errorMsg.startsWith("{")) {
                mResponseStr = errorMsg;
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", -1);
                jsonObject.put("msg", errorMsg);
                mResponseStr = jsonObject.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        //相应给h5的广播
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("action_js_callback_result");
        intentBroadcast.putExtra("type", "h5_result");
        intentBroadcast.putExtra("methodName", mCallbackMethodName);
        intentBroadcast.putExtra("resultStr", mResponseStr);
        sendAppBroadcast(intentBroadcast);


        //native回调
        if ("Native".equals(mCallbackMethodName)) {
            // For a JSON body the native message takes the server's msg and status. optInt gives 0
            // when "status" is missing.
            if (errorMsg.startsWith("{")) {
                try {
                    JSONObject o = new JSONObject(errorMsg);
                    errorMsg = o.optString("msg");
                    errorStatus = o.optInt("status");
                } catch (JSONException e) {
                    errorMsg = "操作失败";
                }
            }
            //发送广播
            errorMsg += "[错误码: " + errorStatus + "]";
            Intent intent = new Intent();
            intent.setAction("com.sp.loginpage");
            intent.putExtra("Native", "error_tip");
            intent.putExtra("msg", errorMsg);
            sendAppBroadcast(intent);
        }
    }

    //验证码登录/注册 ，根据phone 动态判断
    //获取手机验证码
    public void getCode(final JSONObject jsonObj, ParamsGenerate paramsGenerate) {
        String phone = jsonObj.optString("phone");
        mCallbackMethodName = jsonObj.optString("method_name");

        paramsGenerate.put("username", phone);
        paramsGenerate.put("send_captcha", 1);

        String paramsData = paramsGenerate.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                try {
                    JSONObject resultObj = new JSONObject(resultStr);
                    int status = resultObj.optInt("status");
                    // Only status 0 counts as success. Any other status goes to errorTip, which
                    // forwards the JSON body unchanged.
                    if (status == 0) {
                        //相应给h5的广播
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("action_js_callback_result");
                        intentBroadcast.putExtra("type", "h5_result");
                        intentBroadcast.putExtra("methodName", mCallbackMethodName);
                        intentBroadcast.putExtra("resultStr", resultStr);
                        sendAppBroadcast(intentBroadcast);

                        //native回调
                        if ("Native".equals(mCallbackMethodName)) {
                            Intent intent = new Intent();
                            intent.setAction("com.sp.loginpage");
                            intent.putExtra("Native", "verification_code");
                            sendAppBroadcast(intent);
                        }
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    String msg = e.getMessage();
                    // When the body is not JSON, an empty body reports the parser's message, and a
                    // non-empty body is reported as the message text.
                    if (TextUtils.isEmpty(resultStr)) {
                        errorTip(msg);
                    } else {
                        errorTip(resultStr);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }

    //获取手机验证码
    public void getCode2(final JSONObject jsonObj, final NativeCallback nativeCallback) {
        String step = jsonObj.optString("step");
        mCallbackMethodName = jsonObj.optString("method_name");

        ParamsGenerate paramsGenerate = new ParamsGenerate(mActivity);
        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", step);
        paramsGenerate.put("username", jsonObj.optString("username"));
        // optString returns "" for a missing key, so step is never null here. Only step "0"
        // carries the captcha.
        if (step.equals("0")) {
            //验证码
            String captcha = jsonObj.optString("captcha");
            paramsGenerate.put("captcha", captcha);
        }
        String paramsData = paramsGenerate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        Log.i("SPH5", "send_url : " + send_url);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                //相应给h5的广播
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("action_js_callback_result");
                intentBroadcast.putExtra("type", "h5_result");
                intentBroadcast.putExtra("methodName", mCallbackMethodName);
                intentBroadcast.putExtra("resultStr", resultStr);
                sendAppBroadcast(intentBroadcast);
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }


    //设置新密码
    public void getPassword(final JSONObject jsonObj, ParamsGenerate paramsGenerate, final NativeCallback nativeCallback) {
        String code = jsonObj.optString("code");
        String password = jsonObj.optString("password");
        String username = jsonObj.optString("username");
        final String methodName = jsonObj.optString("method_name");

        paramsGenerate.put("type", "phone");
        paramsGenerate.put("step", jsonObj.optString("step"));
        paramsGenerate.put("code", code);
        paramsGenerate.put("password", password);
        paramsGenerate.put("username", username);
        String paramsData = paramsGenerate.getHttpParams(Constant.GET_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                Log.i("SPH5", "resultStr : " + resultStr);
                Log.i("SPH5", "data : " + data);
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("action_js_callback_result");
                intentBroadcast.putExtra("type", "h5_result");
                intentBroadcast.putExtra("methodName", methodName);
                intentBroadcast.putExtra("resultStr", resultStr);
                sendAppBroadcast(intentBroadcast);
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }

    //手机号登录   Native调用方式
    public void phoneLogin(final JSONObject jsonObj, ParamsGenerate paramsGenerate, SPLogin login) {
        // Stores the native login dialog so the success path can dismiss it before showing the
        // set-password dialog.
        spLogin = login;
        phoneLogin(jsonObj, paramsGenerate);
    }

    //手机号登录   h5调用方式
    public void phoneLogin(final JSONObject jsonObj, ParamsGenerate paramsGenerate) {
        String username = jsonObj.optString("username");
        String captcha = jsonObj.optString("captcha");
        mCallbackMethodName = jsonObj.optString("method_name");

        paramsGenerate.put("username", username);
        paramsGenerate.put("captcha", captcha);
        paramsGenerate.put("device_imei", XDeviceManager.getInstance().getImei(mActivity));

        String paramsData = paramsGenerate.getHttpParams(Constant.PHONE_LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        String loginding = mActivity.getString(XResourceUtil.getStringId(mActivity, "sp_login_loding"));

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback<LoginUserInfo>(loginding) {
            @Override
            public void onSuccess(String resultStr, LoginUserInfo resultObj) {
                mResponseStr = resultStr;
                int i = resultObj.getStatus();
                if (i == 0) {
                    // loginState is set here before finishLogin runs, because loginComplete checks
                    // it to decide whether isOnlySaveUsername applies.
                    MasterAPI.getInstance().loginState = MasterAPI.PHONE_LOGIN;
                    //已注册
                    if (resultObj.isIs_register_device()) {
                        finishLogin(resultObj, false, "");
                    } else {
                        //未注册，关闭自己显示注册信息
                        if (spLogin != null && spLogin.isShowing()) {
                            spLogin.dismiss();
                        }
                        showSetPasswordDialog(resultObj);
                    }
                } else {
                    errorTip(resultStr);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                errorTip(msg);
                teaLoginUpload("");
            }
        });
    }

    /**
     * Completes a login from a LoginUserInfo. It builds the websocket URL, copies the session data
     * into a LoginResult, saves the phone number, and then either demands ID verification or calls
     * loginComplete. A non-empty password argument is stored as the account password; an empty one
     * stores the IMEI-derived value.
     */
    public void finishLogin(LoginUserInfo resultObj, boolean b, String password) {
        isOnlySaveUsername = b;
        String ws_host = resultObj.getUser().getWs_host();
        String ws_port = resultObj.getUser().getWs_port();
        if (!TextUtils.isEmpty(ws_host)) {
            if (ws_host.startsWith("ws://")) {
                Constant.WEBSOCKET_URL = ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
            } else {
                Constant.WEBSOCKET_URL = "ws://" + ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
            }
        }
        String id_card = resultObj.getUser().getId_card();

        CommonUtil.getLoginAccount(resultObj.getUser().getUsername());

        final LoginResult loginResult = new LoginResult();
        loginResult.setStatus(resultObj.getStatus());
        loginResult.setUsername(resultObj.getUser().getUsername());
        loginResult.setSession_id(resultObj.getSession_id());
        loginResult.setToken(resultObj.getUser().getToken());
        loginResult.setMsg(resultObj.getMsg());
        loginResult.setTimestamp(resultObj.getTimestamp());

        String imei = XDeviceManager.getInstance().getImei(mActivity);
        //这个地方决定采用哪个aes加密因子做为密码保存
        String enpwd = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", imei);

        XPreferenceUtil.savePreference(mActivity, "phone", resultObj.getUser().getPhone());

        XPreferenceUtil.savePreference(mActivity, "iscodelogin", false);

        // When verification is required and the user has no id_card, the method returns before
        // loginComplete. In that case the account is not saved, no login callback fires and no
        // success broadcast is sent.
        if (1 == MasterAPI.getInstance().mIsIdcardVerify && TextUtils.isEmpty(id_card)) {
            idCardVerify(loginResult, enpwd);
            return;
        }
        if (!TextUtils.isEmpty(password)) {
            loginComplete(loginResult, password);
        } else {
            loginComplete(loginResult, enpwd);
        }
    }

    /**
     * Shows SetPswDialog built from the login response. The attached dismiss listener does
     * nothing.
     */
    private void showSetPasswordDialog(LoginUserInfo info) {
        SetPswDialog dialog = new SetPswDialog(mActivity, info);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.show();
    }

    //修改登录密码
    public void modifyPassword(JSONObject jsonObj, final NativeCallback nativeCallback) {

        String old_password = jsonObj.optString("old_password");
        String password = jsonObj.optString("password");
        mCallbackMethodName = jsonObj.optString("method_name");

        final ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("password", password);
        pg.put("old_password", old_password);

        String paramsData = pg.getHttpParams(Constant.CHANGE_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = pg.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                try {
                    JSONObject resultObj = new JSONObject(resultStr);
                    int status = resultObj.optInt("status");
                    // On success the stored password of the last-used account is blanked, so an
                    // auto-login cannot reuse the old one.
                    if (status == 0) {
                        //清除自动保存的密码
                        Account loginAccount = CommonUtil.getLastLoginAccount();
                        loginAccount.setPassword("");
                        CommonUtil.saveLoginAccount(loginAccount);

                        // runOnUiThread makes logout execute on the main thread whichever thread
                        // delivers this HTTP callback.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //修改密码成功时清除登录状态
                                MainController.getInstance().logout();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("action_js_callback_result");
                intentBroadcast.putExtra("type", "h5_result");
                intentBroadcast.putExtra("methodName", mCallbackMethodName);
                intentBroadcast.putExtra("resultStr", resultStr);
                sendAppBroadcast(intentBroadcast);
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }


    //绑定手机号
    public void bindingPhone(JSONObject jsonObj, final NativeCallback nativeCallback) {
        String binding_phone = jsonObj.optString("binding_phone");
        String binding_code = jsonObj.optString("binding_code");
        String step = jsonObj.optString("step");
        final String binding_methodName = jsonObj.optString("method_name");

        final ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("phone", binding_phone);
        pg.put("captcha", binding_code);
        pg.put("step", step);


        String paramsData = pg.getHttpParams(Constant.BINDING_PHONE, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = pg.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("action_js_callback_result");
                intentBroadcast.putExtra("type", "h5_result");
                intentBroadcast.putExtra("methodName", binding_methodName);
                intentBroadcast.putExtra("resultStr", resultStr);
                sendAppBroadcast(intentBroadcast);
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }


    //实名认证
    public void bdIDCard(JSONObject jsonObj, final NativeCallback nativeCallback) {
        String name = jsonObj.optString("bd_name");
        String id_card = jsonObj.optString("bd_idcard");
        mCallbackMethodName = jsonObj.optString("method_name");

        final ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("name", name);
        pg.put("id_card", id_card);

        String paramsData = pg.getHttpParams(Constant.REAL_NAME_AUTHENTICATION, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = pg.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback("认证中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {
                if (nativeCallback != null) {
                    nativeCallback.onResult(resultStr);
                }
                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("action_js_callback_result");
                intentBroadcast.putExtra("type", "h5_result");
                intentBroadcast.putExtra("methodName", mCallbackMethodName);
                intentBroadcast.putExtra("resultStr", resultStr);
                sendAppBroadcast(intentBroadcast);
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }

    //获取该设备上保存的所有账号
    public void getAccount(JSONObject jsonObj) {
        //方法名
        String method_name = jsonObj.optString("method_name");

        List<Account> notDeleteAccounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jArray = new JSONArray();
        try {
            if (notDeleteAccounts.size() > 0) {
                for (Account account : notDeleteAccounts) {
                    String s = new Gson().toJson(account);
                    JSONObject jsonObject = new JSONObject(s);
                    jArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("action_js_callback_result");
        intentBroadcast.putExtra("type", "h5_result");
        intentBroadcast.putExtra("methodName", method_name);
        intentBroadcast.putExtra("resultStr", jArray.toString());
        sendAppBroadcast(intentBroadcast);
    }

    //删除指定账号
    public void deleteAccount(JSONObject jsonObj) {
        //方法名
        String method_name = jsonObj.optString("method_name");

        String username = jsonObj.optString("username");
        CommonUtil.deleteLoginAccount(username);

        List<Account> notDeleteAccounts = CommonUtil.getNotDeleteAccounts();
        JSONArray jArray = new JSONArray();
        try {
            if (notDeleteAccounts.size() > 0) {
                for (Account account : notDeleteAccounts) {
                    String s = new Gson().toJson(account);
                    JSONObject jsonObject = new JSONObject(s);
                    jArray.put(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("action_js_callback_result");
        intentBroadcast.putExtra("type", "h5_result");
        intentBroadcast.putExtra("methodName", method_name);
        intentBroadcast.putExtra("resultStr", jArray.toString());
        sendAppBroadcast(intentBroadcast);
    }

    //账号登录
    public void login(final JSONObject jsonObj, ParamsGenerate paramsGenerate) {
        String username = jsonObj.optString("username");
        String password = jsonObj.optString("password");
        // With no password supplied, this sends the same IMEI-derived value that finishLogin
        // stores. A phone-login account then authenticates identically whether its saved password
        // or nothing is passed.
        if (TextUtils.isEmpty(password)) {//未传密码时，用设备信息生成加密密码登录
            password = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, "1234567890123456", XDeviceManager.getInstance().getImei(mActivity));//这边需要加密一下
        }
        mCallbackMethodName = jsonObj.optString("method_name");

        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);

        String paramsData = paramsGenerate.getHttpParams(Constant.LOGIN, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);
        // A final copy is needed because password may be reassigned above, and the anonymous
        // callback can only capture effectively final locals.
        final String finalPassword = password;
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback<LoginUserInfo>() {
            @Override
            public void onSuccess(String resultStr, LoginUserInfo resultObj) {
                mResponseStr = resultStr;
                int status = resultObj.getStatus();
                if (status == 0) {//成功
                    //获取websocket ip信息，动态传递进来
                    String ws_host = resultObj.getUser().getWs_host();
                    String ws_port = resultObj.getUser().getWs_port();
                    if (!TextUtils.isEmpty(ws_host)) {
                        if (ws_host.startsWith("ws://")) {
                            Constant.WEBSOCKET_URL = ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                        } else {
                            Constant.WEBSOCKET_URL = "ws://" + ws_host + ":" + ws_port + Constant.WEBSOCKET_URLDATA;
                        }
                    }

                    // The saved account is read before loginComplete rewrites it. Type "1" is
                    // written by loginComplete and registerComplete, so an account that has
                    // already completed a login or registration on this device skips the
                    // verification dialog.
                    Account loginAccount = CommonUtil.getLoginAccount(resultObj.getUser().getUsername());
                    final LoginResult loginResult = new LoginResult();
                    loginResult.setStatus(resultObj.getStatus());
                    loginResult.setUsername(resultObj.getUser().getUsername());
                    loginResult.setSession_id(resultObj.getSession_id());
                    loginResult.setToken(resultObj.getUser().getToken());
                    loginResult.setMsg(resultObj.getMsg());
                    loginResult.setTimestamp(resultObj.getTimestamp());

                    //判断是否需要实名认证
                    if (1 == MasterAPI.getInstance().mIsIdcardVerify) {
                        //当前是否是用户已认证状态
                        if (loginAccount != null && "1".equals(loginAccount.getType())) {
                            loginComplete(loginResult, finalPassword);
                        } else {//用户未认证
                            idCardVerify(loginResult, finalPassword);
                        }
                    } else {
                        loginComplete(loginResult, finalPassword);
                    }

                } else {
                    // Statuses -1 and -5 replace the server text with a fixed "expired, re-enter
                    // password" message. errorTip wraps plain text with status -1, so the native
                    // tip shows -1 even for -5.
                    if (status == -1 || status == -5) {
                        errorTip("账号信息已过期,请重新输入密码进行登陆");
                    } else {
                        errorTip(resultStr);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                errorTip(msg);
                teaLoginUpload("");
            }
        });
    }

    //登出
    public void logout(JSONObject jsonObj) {
        //方法名
        mCallbackMethodName = jsonObj.optString("method_name");
        MainController.getInstance().logout();
        //对h5调用登出接口，返回的广播
        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.put("status", 0);
            jsonResult.put("msg", "登出成功");
            mResponseStr = jsonResult.toString();
        } catch (Exception e) {
            e.printStackTrace();
            mResponseStr = "{}";
        }

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("action_js_callback_result");
        intentBroadcast.putExtra("type", "h5_result");
        intentBroadcast.putExtra("methodName", mCallbackMethodName);
        intentBroadcast.putExtra("resultStr", mResponseStr);
        sendAppBroadcast(intentBroadcast);
    }

    //用户注册接口
    public void register(final JSONObject jsonObj, ParamsGenerate paramsGenerate) {
        final String username = jsonObj.optString("username");
        final String password = jsonObj.optString("password");
        mCallbackMethodName = jsonObj.optString("method_name");

        paramsGenerate.put("username", username);
        paramsGenerate.put("password", password);

        String paramsData = paramsGenerate.getHttpParams(Constant.REGISTER, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = paramsGenerate.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                boolean isSuccess = false;
                try {
                    mResponseStr = resultStr;
                    JSONObject resultObj = new JSONObject(resultStr);
                    int status = resultObj.optInt("status");
                    if (status == 0) {
                        // registerComplete is passed false, so the page receives type
                        // "h5_result_register" instead of "h5_result".
                        LoginModel.this.registerComplete(false, username, password);
                        isSuccess = true;
                    } else {
                        errorTip(resultStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String msg = e.getMessage();
                    errorTip(msg);
                }
                teaRegistUpload("quickRegister", username, isSuccess);
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                String msg = e.getMessage();
                errorTip(msg);
            }
        });
    }

    //登录成功
    private void loginComplete(LoginResult loginResult, String finalPassword) {
        // loginState is set to PHONE_LOGIN only by phoneLogin in this class. In that state
        // isOnlySaveUsername decides between storing the password and storing a blank one, and the
        // flag is then cleared.
        if (MasterAPI.getInstance().loginState == MasterAPI.PHONE_LOGIN) {
            if (!isOnlySaveUsername) {
                CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), "" + finalPassword, "cslogin");
            } else {
                CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), "", "cslogin");
            }
            isOnlySaveUsername = false;
        } else {
            CommonUtil.saveLoginAccount(mActivity, loginResult.getUsername(), finalPassword, "cslogin");
        }
        //提供接口之间的登录信息
        SPCallback<LoginResult> spCallback = MasterAPI.getInstance().getLoginCallback();
        // Session id, token, timestamp and the serialised LoginResult go to preferences only when
        // a login callback is registered. Without one, none of these are saved.
        if (spCallback != null) {
            String sessionId = loginResult.getSession_id();
            String token = loginResult.getToken();
            long timeStamp = loginResult.getTimestamp();
            loginResult.setSession_id(sessionId);
            loginResult.setUsername(loginResult.getUsername());
            MasterAPI.getInstance().setUsername(loginResult.getUsername());
            XPreferenceUtil.savePreference(mActivity, "sessionId", sessionId);
            XPreferenceUtil.savePreference(mActivity, "token", token);
            XPreferenceUtil.savePreference(mActivity, "timestamp", timeStamp + "");
            XPreferenceUtil.savePreference(mActivity, "loginInfo", new Gson().toJson(loginResult));
            // The callback receives code 1 together with the filled LoginResult.
            spCallback.onSuccess(1, loginResult);
        }

        Account loginAccount = CommonUtil.getLoginAccount(loginResult.getUsername());
        if (loginAccount != null) {
            // Type "1" is the marker that login reads to skip the ID-verification dialog on later
            // logins.
            loginAccount.setType("1");
            CommonUtil.saveLoginAccount(loginAccount, "cslogin");
        }
        //今日头条登录上报
        teaLoginUpload(loginResult.getUsername());


        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("action_js_callback_result");
        intentBroadcast.putExtra("type", "h5_result");
        intentBroadcast.putExtra("methodName", mCallbackMethodName);
        intentBroadcast.putExtra("resultStr", mResponseStr);
        sendAppBroadcast(intentBroadcast);

        //native回调
        if ("Native".equals(mCallbackMethodName)) {
            Intent intent = new Intent();
            intent.setAction("com.sp.loginpage");
            intent.putExtra("Native", "phone_login");
            sendAppBroadcast(intent);
        }
    }

    //注册成功
    private void registerComplete(boolean isNative, String username, String password) {
        CommonUtil.saveLoginAccount(mActivity, username, password, "csregister");
        Account loginAccount = CommonUtil.getLoginAccount(username);
        if (loginAccount != null) {
            loginAccount.setType("1");
            CommonUtil.saveLoginAccount(loginAccount, "cslogin");
        }

        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction("action_js_callback_result");
        intentBroadcast.putExtra("type", isNative ? "h5_result" : "h5_result_register");
        intentBroadcast.putExtra("methodName", mCallbackMethodName);
        intentBroadcast.putExtra("resultStr", mResponseStr);
        intentBroadcast.putExtra("username", username);
        sendAppBroadcast(intentBroadcast);

        //native回调
        if ("Native".equals(mCallbackMethodName)) {
            Intent intent = new Intent();
            intent.setAction("com.sp.loginpage");
            intent.putExtra("Native", "quick_register");
            sendAppBroadcast(intent);
        }
    }

    /**
     * Sends registration reports. On success an "ad_register" broadcast carries {"username":...}
     * in ad_params. When MainSDK.getJrttType() is 1, a "tea_agent_register" event with the type
     * and outcome goes to the native page if the caller was "Native", and to the web page
     * otherwise.
     */
    public void teaRegistUpload(String tea_type, String username, boolean isRegistSucess) {
        if (isRegistSucess) {
            //注册成功时发送广告上报广播
            Intent intentad = new Intent();
            intentad.setAction("com.sp.ad");
            intentad.putExtra("ad_type", "ad_register");
            JSONObject pjo = new JSONObject();
            try {
                pjo.put("username", username);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            intentad.putExtra("ad_params", pjo.toString());
            sendAppBroadcast(intentad);
        }

        //今日头条统计数据上报
        if (MainSDK.getJrttType() == 1) {
            //native回调
            if ("Native".equals(mCallbackMethodName)) {
                Intent intentJRTT_Native = new Intent();
                intentJRTT_Native.setAction("com.sp.loginpage");
                intentJRTT_Native.putExtra("Native", "tea_agent_register");
                intentJRTT_Native.putExtra("regist_type", tea_type);
                intentJRTT_Native.putExtra("is_success", isRegistSucess);
                sendAppBroadcast(intentJRTT_Native);
            } else {
                Intent intentJRTT_Native = new Intent();
                intentJRTT_Native.setAction("action_js_callback_result");
                intentJRTT_Native.putExtra("type", "tea_agent_register");
                intentJRTT_Native.putExtra("regist_type", tea_type);
                intentJRTT_Native.putExtra("is_success", isRegistSucess);
                sendAppBroadcast(intentJRTT_Native);
            }
        }
    }

    //今日头条数据上报
    private void teaLoginUpload(String accountName) {
        //今日头条统计数据上报
        if (MainSDK.getJrttType() == 1 && !TextUtils.isEmpty(accountName)) {
            Intent intentJsCallBack = new Intent();
            intentJsCallBack.setAction("action_js_callback_result");
            intentJsCallBack.putExtra("type", "tea_agent");
            intentJsCallBack.putExtra("username", accountName);
            sendAppBroadcast(intentJsCallBack);
        }
    }

    /**
     * Shows the not-verified toast and the AccSecurityDialog on the main thread. loginComplete is
     * not called here, so the login result is neither saved nor delivered at this point.
     */
    private void idCardVerify(LoginResult loginResult, String finalPassword) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.clientToastShort(mActivity, Tips.TIPS_ERR_NOT_VERIFY);
                new AccSecurityDialog(mActivity).show();
            }
        });
    }

    //获取二维码登录信息
    public void getQrCode() {
        final ParamsGenerate pg = new ParamsGenerate(mActivity);
        String paramsData = pg.getHttpParams(Constant.PRODUCE_QRCODE, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = pg.getPrefixURL(Constant.BASE_URL);
        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback() {
            @Override
            public void onSuccess(String resultStr, Object data) {
                LogUtil.d(Constant.TAG, "" + data);
                try {
                    JSONObject jsonObj = new JSONObject(resultStr);
                    //0表示成功
                    int status = jsonObj.optInt("status");
                    String msg = jsonObj.optString("msg");
                    if (status == 0) {
                        // If "data" is absent, optJSONObject returns null. The exception on the
                        // next line is caught below, so nothing is broadcast.
                        JSONObject dataObj_status = jsonObj.optJSONObject("data");
                        String qrlogin_code = dataObj_status.optString("qrcode_uid");

                        //获取websocket ip信息，动态传递进来
                        String ws_host = dataObj_status.optString("ws_host");
                        String ws_port = dataObj_status.optString("ws_port");

                        Intent intent = new Intent();
                        intent.setAction("com.sp.loginpage");
                        intent.putExtra("Native", "qrcode_login");
                        intent.putExtra("qrlogin_code", qrlogin_code);
                        intent.putExtra("ws_host", ws_host);
                        intent.putExtra("ws_port", ws_port);
                        sendAppBroadcast(intent);
                    } else {
                        ToastUtils.toastShort(mActivity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets a new password at CHANGE_PASSWORD without the old one, adding session_id only when the
     * input has that key. commonCallback is invoked without a null check, so callers must pass
     * one. The page broadcast sent afterwards has no methodName extra.
     */
    public void resetPassword(JSONObject jsonObj, final SPCommonCallback commonCallback) {
        final String password = jsonObj.optString("password");

        final ParamsGenerate pg = new ParamsGenerate(mActivity);
        pg.put("password", password);
        if (jsonObj.has("session_id")) {
            pg.put("session_id", jsonObj.optString("session_id"));
        }

        String paramsData = pg.getHttpParams(Constant.CHANGE_PASSWORD, 1);
        OkHttpParams params = new OkHttpParams();
        params.put("data", paramsData);
        String send_url = pg.getPrefixURL(Constant.BASE_URL);

        OkHttp.getInstance(mActivity).post(send_url, params, true, new OKHttpCallback("修改中...") {
            @Override
            public void onSuccess(String resultStr, Object data) {

                try {
                    JSONObject jsonResult = new JSONObject(resultStr);
                    int status = jsonResult.optInt("status");
                    String msg = jsonResult.optString("msg");

                    // Status 0 reports the server msg as success. Any other status, or a body that
                    // fails to parse, goes to onError.
                    if (status == 0) {
                        commonCallback.onSuccess(msg);
                    } else {
                        commonCallback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    commonCallback.onError(e.getMessage());
                }

                Intent intentBroadcast = new Intent();
                intentBroadcast.setAction("action_js_callback_result");
                intentBroadcast.putExtra("type", "h5_result");
                intentBroadcast.putExtra("resultStr", resultStr);
                sendAppBroadcast(intentBroadcast);
            }

            @Override
            public void onFailure(Exception e) {
                String msg = e.getMessage();
                errorTip(msg);
            }
        });

    }
}
