/*
 * Provides one-key login through the CtAuth SDK, keeping the state that links pre-login, the auth
 * page and the token exchange. init sets up the SDK and starts pre-login on a PreLoginController.
 * preLogin reports the helper's check result, or error 80103 when not initialised. openAuthPage
 * initialises the SDK on demand and checks pre-login. On success it stores the configured API
 * value and opens the SDK's auth activity. A successful auth result is kept in authResult and
 * exchanged for a session through UserSession2. loginWithUsername later repeats that exchange with
 * a real username.
 */
package cn.m4399.operate;

import android.app.Activity;

import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;
import cn.m4399.operate.account.onekey.api.AccountNegotiation;
import cn.m4399.operate.account.onekey.api.LoginUiModel;
import cn.m4399.operate.account.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * One-key login provider for China Telecom.
 */
public class CtLoginProvider implements OnekeyLoginProvider {
    private final String operatorName;
    private final PreLoginController loginHelper;
    private boolean inited;
    /**
     * Holds config.getTelecomApi(), set only after a successful pre-login check in openAuthPage;
     * it is the first argument of both token exchanges.
     */
    private String accessToken;
    /**
     * Set only in the auth page callback on success; buildLoginParams reads it, so it must be set
     * before any exchange.
     */
    private CtLoginResult authResult;

    public CtLoginProvider() {
        this.operatorName = LogoProvider.current().name();
        this.loginHelper = new PreLoginController();
    }

    @Override
    public boolean isReady() {
        return inited;
    }

    @Override
    public String getOperator() {
        return operatorName;
    }

    /**
     * Reads authResult, so it is only valid after a successful auth callback. The "accessCode" key
     * takes authResult.accessToken. The sign covers the same five values in the order accessToken,
     * authCode, clientId, packageName, username.
     */
    private Map<String, String> buildLoginParams(final String username) {
        final OneKeyLoginManager initializer = OneKeyLoginManager.getInstance();
        final String clientId = initializer.getClientId();
        final Map<String, String> params = new HashMap<>();
        final String packageName = ApiUtils.getAppPackage();
        params.put("accessCode", authResult.accessToken);
        params.put("authCode", authResult.authCode);
        params.put("clientId", clientId);
        params.put("packageName", packageName);
        params.put("username", username);
        params.put("sign", ApiUtils.sign(authResult.accessToken, authResult.authCode, clientId, packageName, username));
        return params;
    }

    @Override
    public void init(final LoginAccount config, final OnResultListener listener) {
        // The SDK is initialised before pre-login starts, so the helper runs against an
        // initialised SDK.
        initSdk(config);
        loginHelper.preLogin(listener);
    }

    private void initSdk(final LoginAccount config) {
        CtAuth.getInstance().init(AppContext.getAppContext(), config.getTelecomKey(), config.getTelecomSecret(), AppContext.getOptions().debug);
        // Set right after the init call, so isReady returns true from here on.
        inited = true;

        Logger.error("====== 1.2 Init 3rd service: %s ======", getOperator() + ", " + isReady());
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        return loginHelper.getStatus();
    }

    @Override
    public void preLogin(final OnResultListener listener) {
        // Without init, it reports 80103 with a localised message and never reaches the helper.
        if (!isReady()) {
            listener.onResult(80103L, ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_login_error_not_inited")));
            return;
        }

        loginHelper.checkPreLogin(new ResultCallback<CtPreLoginStatus>() {
            @Override
            public void onResult(final ApiResult<CtPreLoginStatus> result) {
                listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    @Override
    public void openAuthPage(final Activity activity, final LoginAccount config, final LoginUiModel model,
                      final OnLoginFinishedListener listener, final AccountNegotiation negotiation) {
        // Lazy init lets the auth page work even if init() was never called; no separate pre-login
        // is started here, because checkPreLogin below covers it.
        if (!inited) {
            initSdk(config);
            Logger.error("====== 3.1 Login-Ct: 3rd service OK: %s", inited);
        }

        loginHelper.checkPreLogin(new ResultCallback<CtPreLoginStatus>() {
            @Override
            public void onResult(final ApiResult<CtPreLoginStatus> r) {
                // A failed check is reported to the listener passed to this method. A successful
                // one goes on to the private overload, which uses the manager's listener instead.
                if (!r.isSuccess()) {
                    OneKeyLoginManager.notifyLoginFinished(listener, r.getCode(), r.getMessage());
                    return;
                }

                CtLoginProvider.this.accessToken = config.getTelecomApi();
                openAuthPage(activity, model, negotiation);
            }
        });
    }

    private void openAuthPage(final Activity activity, final LoginUiModel model, final AccountNegotiation negotiation) {
        // The listener comes from OneKeyLoginManager, not from the one passed to login.
        final OnLoginFinishedListener listener = OneKeyLoginManager.getInstance().getLoginListener();
        final AuthConfigFactory configFactory = new AuthConfigFactory(activity.getLayoutInflater());
        Logger.verbose("====== 3.2 Login-Ct use 3rd service...");
        CtAuth.getInstance().openAuthActivity(activity,
                configFactory.buildPageConfig(model),
                configFactory.buildViewConfig(model), new ResultListener() {
                    @Override
                    public void onResult(final String s) {
                        // The SDK auth activity is closed first on every result, whether it
                        // succeeded or failed.
                        CtAuth.getInstance().finishAuthActivity();

                        final CtLoginResult result = CtLoginResult.parse(s);
                        Logger.error("====== 3.3 Login-Ct callback: %s", result.isSuccess());
                        Logger.error("****** 3.3 Login-Ct callback: %s", s);
                        if (!result.isSuccess()) {
                            OneKeyLoginManager.notifyLoginFinished(listener, result.getCode(), result.getMessage());
                        } else {
                            CtLoginProvider.this.authResult = result;
                            // The first exchange uses an empty username; loginWithUsername
                            // rebuilds the parameters from the same stored authResult.
                            final Map<String, String> params = buildLoginParams("");
                            UserSession2.exchangeTokenWithNegotiation(accessToken, params, listener, negotiation);
                        }
                        // Reset happens on both outcomes, after the exchange call has been
                        // started.
                        CtLoginProvider.this.loginHelper.reset();
                    }
                });
    }

    @Override
    public void loginWithUsername(final String username) {
        // Needs authResult and accessToken from an earlier successful auth page flow.
        final Map<String, String> params = buildLoginParams(username);
        UserSession2.exchangeToken(accessToken, params, OneKeyLoginManager.getInstance().getLoginListener());
    }
}
