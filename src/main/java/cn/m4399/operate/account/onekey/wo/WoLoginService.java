/*
 * Unicom implementation of OnekeyLoginProvider, wrapping UniAccountHelper. init configures the SDK
 * and starts a pre-login through WoPreLoginManager. openAuthPage makes sure a valid pre-login
 * exists, then stores a UI model and a one-shot login callback and starts WoLoginActivity, which
 * reads both back through getUiModel and getLoginCallback. On success the callback keeps the token
 * and exchanges it, with signed parameters, through UserSession2. loginWithUsername reuses the
 * kept token and appKey for a later exchange that carries a username.
 */
package cn.m4399.operate.account.onekey.wo;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.ApiUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.LoginAccount;
import cn.m4399.operate.OneKeyLoginManager;
import cn.m4399.operate.LogoProvider;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OnekeyLoginProvider;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.UserSession2;
import cn.m4399.operate.account.onekey.api.AccountNegotiation;
import cn.m4399.operate.account.onekey.api.LoginUiModel;
import cn.m4399.operate.account.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;

import com.unicom.xiaowo.account.shield.UniAccountHelper;

import java.util.HashMap;
import java.util.Map;

public class WoLoginService implements OnekeyLoginProvider {
    /**
     * One manager per service, so its cached pre-login answer is shared by init, preLogin and
     * openAuthPage.
     */
    private final WoPreLoginManager preLoginManager = new WoPreLoginManager();
    private String appKey;
    /**
     * Set only when the login callback succeeds; before that, buildLoginParams sends null.
     */
    private String accessToken;
    private boolean initialized;
    private ResultCallback<String> loginCallback;
    private LoginUiModel uiModel;
    /**
     * Used for all three timeout arguments the pre-login sets on the SDK: 10000 ms each.
     */
    static final int TIMEOUT_MS = 10000;

    static UniAccountHelper getSdk() {
        return UniAccountHelper.getInstance();
    }

    ResultCallback<String> getLoginCallback() {
        return loginCallback;
    }

    LoginUiModel getUiModel() {
        return uiModel;
    }

    @Override
    public String getOperator() {
        return LogoProvider.Unicom.name();
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    private Map<String, String> buildLoginParams(String username) {
        // The signature covers the same four values sent in the map, in the order accessToken,
        // clientId, packageName, username.
        String clientId = OneKeyLoginManager.getInstance().getClientId();
        Map<String, String> params = new HashMap<>();
        String packageName = ApiUtils.getAppPackage();

        params.put("accessToken", accessToken);
        params.put("clientId", clientId);
        params.put("packageName", packageName);
        params.put("username", username);
        params.put("sign",
                ApiUtils.sign(accessToken, clientId, packageName, username));
        return params;
    }

    @Override
    public void init(LoginAccount account, OnResultListener listener) {
        // The SDK must be configured before preLogin asks it for the phone number.
        initSdk(account);
        preLoginManager.preLogin(listener);
    }

    private void initSdk(LoginAccount account) {
        getSdk().init(AppContext.getAppContext(), account.getDefaultKey(),
                account.getDefaultSecret());
        // The flag is raised right after the init call, and isReady reports only this flag.
        initialized = true;

        Logger.error("====== 1.2 Init 3rd service: %s, %s ", getOperator(), isReady());
    }

    @Override
    public void preLogin(final OnResultListener listener) {
        // Not initialised: answers with code 80103 at once instead of touching the SDK.
        if (!isReady()) {
            listener.onResult(
                    80103,
                    ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_login_error_not_inited")
                    )
            );
            return;
        }

        preLoginManager.ensurePreLogin(new ResultCallback<WoPreLoginStatus>() {
            @Override
            public void onComplete(Result<WoPreLoginStatus> result) {
                // Only the code and message reach the listener; the status itself stays in the
                // manager.
                listener.onResult(result.getCode(), result.getMessage());
            }
        });
    }

    @Override
    public PreLoginStatus getPreLoginStatus() {
        // Reads the manager's cached status directly, so a pre-login must already have answered.
        return preLoginManager.getPreLoginStatus();
    }

    @Override
    public void openAuthPage(
            final Activity activity,
            final LoginAccount account,
            final LoginUiModel uiModel,
            final OnLoginFinishedListener listener,
            final AccountNegotiation negotiation) {
        // openAuthPage may run without init; it then configures the SDK itself, but ensurePreLogin
        // below still does the pre-login.
        if (!initialized) {
            initSdk(account);
            Logger.error("====== 3.1 Login-Wo: 3rd service OK: %s", initialized);
        }

        preLoginManager.ensurePreLogin(new ResultCallback<WoPreLoginStatus>() {
            @Override
            public void onComplete(Result<WoPreLoginStatus> result) {
                if (result.isSuccess()) {
                    // Stored for the later token exchange, both in the login callback and in
                    // loginWithUsername.
                    appKey = account.getDefaultApi();
                    launchLoginActivity(activity, uiModel, negotiation);
                } else {
                    OneKeyLoginManager.notifyLoginFinished(
                            listener,
                            result.getCode(),
                            result.getMessage()
                    );
                }
            }
        });
    }

    private void launchLoginActivity(
            final Activity activity,
            LoginUiModel uiModel,
            final AccountNegotiation negotiation) {
        // Falls back to a default model because WoLoginActivity and the transition below use it
        // without null checks.
        this.uiModel = null != uiModel ? uiModel : new LoginUiModel();
        // The listener current at launch is the one told about the outcome.
        final OnLoginFinishedListener listener = OneKeyLoginManager.getInstance().getLoginListener();
        this.loginCallback = new ResultCallback<String>() {
            @Override
            public void onComplete(Result<String> result) {
                Logger.error("====== 3.3 Login-Wo callback: %s", result.isSuccess());
                Logger.error("****** 3.3 Login-Wo callback: %s", result);

                if (result.isSuccess()) {
                    // The token from WoLoginActivity is exchanged with an empty username.
                    accessToken = result.getData();
                    UserSession2.exchangeTokenWithNegotiation(
                            appKey,
                            buildLoginParams(""),
                            listener,
                            negotiation
                    );
                } else {
                    OneKeyLoginManager.notifyLoginFinished(
                            listener,
                            result.getCode(),
                            result.getMessage()
                    );
                }

                // then release the callback.
                loginCallback = null;
            }
        };

        Logger.verbose("====== 3.2 Login-Wo start activity...");
        Intent intent = new Intent(activity, WoLoginActivity.class);
        // Both extras are "" when no pre-login answer is cached.
        intent.putExtra(WoLoginActivity.KEY_DESENSITISED_PHONE_NO, preLoginManager.getMobile());
        intent.putExtra(WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE,
                preLoginManager.getAccessCode());
        activity.startActivity(intent);
        activity.overridePendingTransition(this.uiModel.startEnterAnimation(),
                this.uiModel.startExitAnimation());
    }

    @Override
    public void loginWithUsername(String username) {
        UserSession2.exchangeToken(
                appKey,
                buildLoginParams(username),
                OneKeyLoginManager.getInstance().getLoginListener()
        );
    }
}
