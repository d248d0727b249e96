/*
 * Shows the Unicom one-key login page: logo, masked phone number, brand label, privacy consent and
 * a login button. Data comes from two sources: the launching Intent supplies the masked number and
 * pre-login access code, and the WoLoginService behind OneKeyLoginManager supplies the UI model
 * and result callback. initData must run before setContentView and bindViews, because both read
 * uiModel. A ticked box, or the privacy dialog's confirm, leads to startLogin, which requests a
 * token from UniAccountHelper. handleLoginResult then hands a Result to the callback and closes
 * the page, while back and return report a cancel.
 */
package cn.m4399.operate.account.onekey.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.OneKeyLoginManager;
import cn.m4399.operate.LogoProvider;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.account.onekey.api.LoginUiModel;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.HtmlDialog;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

public class WoLoginActivity extends FragmentActivity {
    /**
     * Extra keys that WoLoginService.launchLoginActivity fills from the pre-login manager.
     */
    static final String KEY_DESENSITISED_PHONE_NO = "UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO";
    static final String KEY_DESENSITISED_ACCESS_CODE =
            "UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE";

    /**
     * Code the SDK's login answer carries on success; any other value is treated as failure.
     */
    private static final long DEFAULT_RESULT_CODE = 0;
    /**
     * Reported for back key and return button; public so code outside this class can recognise a
     * user cancel.
     */
    public static final long LOGIN_CANCELED_CODE = 80200;
    private static final long OTHER_LOGIN_CODE = 80201;

    private String desensitisedPhoneNo;
    private String accessCode;
    private ResultCallback<String> resultCallback;
    private LoginUiModel uiModel;

    @Override
    public void finish() {
        super.finish();

        // The exit animation comes from uiModel, so finish relies on initData having already run.
        overridePendingTransition(uiModel.finishEnterAnimation(), uiModel.finishExitAnimation());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());
        initData();
        setContentView(uiModel.loginActivityLayout());
        bindViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; returning true consumes it, so the default back
        // handling does not close the page a second time after the cancel is reported.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        notifyLoginCancelled();

        finish();
        return true;
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            desensitisedPhoneNo = intent.getStringExtra(KEY_DESENSITISED_PHONE_NO);
            accessCode = intent.getStringExtra(KEY_DESENSITISED_ACCESS_CODE);
        }

        // An absent or empty extra falls back to a default label from resources.
        if (TextUtils.isEmpty(desensitisedPhoneNo)) {
            desensitisedPhoneNo =
                    ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("ct_account_label_desensitise_phone_no_default")
                    );
        }

        // Assumes the service launched this page through openAuthPage, which sets uiModel and the
        // login callback before starting the activity.
        WoLoginService service = (WoLoginService) OneKeyLoginManager.getInstance().getProvider();
        uiModel = service.getUiModel();
        resultCallback = service.getLoginCallback();
    }

    private void bindViews() {
        setClickAction(
                ResourceUtil.getIdRes("ct_account_nav_return"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        notifyLoginCancelled();
                        finish();
                    }
                }
        );

        setClickAction(
                ResourceUtil.getIdRes("ct_account_other_login_way"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switchToOtherLoginWay();
                    }
                }
        );

        // Logo.
        ImageView logo = findViewById(ResourceUtil.getIdRes("ct_account_app_logo"));
        // A zero logo id means no custom logo: a drawable already set by the layout is kept, and
        // only an empty ImageView gets the provider logo.
        if (uiModel.appLogo() != 0) {
            logo.setImageResource(uiModel.appLogo());
        } else {
            if (null == logo.getDrawable()) {
                logo.setImageResource(LogoProvider.getInstance().logoRes());
            }
        }

        TextView textView = findViewById(ResourceUtil.getIdRes("ct_account_insensitive_phone"));
        textView.setText(desensitisedPhoneNo);

        // Brand.
        textView = findViewById(ResourceUtil.getIdRes("ct_account_brand_view"));
        textView.setText(
                ResourceUtil.getStringValue(ResourceUtil.getStringRes("unicom_label_service_provider"))
        );

        setClickAction(
                ResourceUtil.getIdRes("ct_account_login_btn"),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checked = findViewById(
                                ResourceUtil.getIdRes("ct_auth_privacy_checkbox")
                        );
                        // The checkbox gates login: unticked, the dialog's confirm still starts
                        // the same login path.
                        if (checked.isChecked()) {
                            startLogin();
                        } else {
                            showPrivacyDialog();
                        }
                    }
                }
        );

        // Privacy links.
        TextView privacyView = findViewById(ResourceUtil.getIdRes("ct_auth_privacy_text"));
        LinkTextHelper helper = new LinkTextHelper(privacyView);
        String link =
                ResourceUtil.getStringValue(ResourceUtil.getStringRes("unicom_link_privacy_name"));
        // Here the prompt holds a single link, the Unicom privacy page.
        helper.setLinkText(
                getString(
                        ResourceUtil.getStringRes("al_formatter_privacy_prompt"),
                        link
                ),
                LinkTextHelper.createLink(
                        link,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showHtmlDialog(ResourceUtil.getStringRes("m4399_login_privacy_protocol_unicom"));
                            }
                        }
                )
        );

        // Extend listeners.
        setExtendViewListeners(uiModel.extendViewHolders());
    }

    private void notifyLoginCancelled() {
        // With no callback nothing is reported, but callers still finish the page.
        if (null == resultCallback) {
            return;
        }

        int messageRes = ResourceUtil.getStringRes("unicom_message_80200");
        resultCallback.onComplete(
                new Result<String>(LOGIN_CANCELED_CODE, false, messageRes)
        );
    }

    private void startLogin() {
        showLoginLoading();

        // Exchanges the access code obtained during pre-login for a login token.
        UniAccountHelper.getInstance().getLoginToken(
                WoLoginActivity.this,
                accessCode,
                new ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // An answer that arrives after the page began closing is dropped, so no
                        // result is sent to the callback.
                        if (WoLoginActivity.this.isFinishing()) {
                            return;
                        }
                        WoLoginResult loginResult = WoLoginResult.parse(result);
                        // handleLoginResult always finishes the activity, so the log lines below
                        // run after finish has been requested.
                        handleLoginResult(loginResult);

                        Logger.error("====== 3.3 Login-Wo callback: %s", loginResult.resultCode == DEFAULT_RESULT_CODE);
                        Logger.error("****** 3.3 Login-Wo callback: %s", loginResult);
                    }
                }
        );
    }

    private void handleLoginResult(WoLoginResult loginResult) {
        // Undoes showLoginLoading so the button is usable again whatever the outcome.
        findViewById(ResourceUtil.getIdRes("ct_account_login_btn")).setEnabled(true);
        findViewById(ResourceUtil.getIdRes("ct_account_login_text")).setVisibility(View.VISIBLE);

        ImageView loading = findViewById(ResourceUtil.getIdRes("ct_account_login_loading"));
        loading.clearAnimation();
        loading.setVisibility(View.GONE);

        // Without a callback the user only sees a toast, and the page still closes below.
        if (null == resultCallback) {
            Toast.makeText(
                    WoLoginActivity.this,
                    ResourceUtil.getStringValue(
                            ResourceUtil.getStringRes("m4399_login_error_no_login_listener")
                    ),
                    Toast.LENGTH_SHORT
            ).show();
        } else if (loginResult.resultCode == DEFAULT_RESULT_CODE) {
            // On success the result data is the SDK token; WoLoginService stores it as its access
            // token and exchanges it with the server.
            resultCallback.onComplete(
                    new Result<String>(
                            0L,
                            true,
                            "success",
                            loginResult.accessCode
                    )
            );
        } else {
            // Every non-success SDK code collapses to code 3 with a generic message and empty
            // data, so the SDK's own code is not passed on.
            resultCallback.onComplete(
                    new Result<String>(
                            3L,
                            false,
                            ResourceUtil.getStringValue(
                                    ResourceUtil.getStringRes("m4399_login_error_normal")
                            ),
                            ""
                    )
            );
        }
        // Reached on all three branches, so the page closes after any login answer.
        finish();
    }

    private void showLoginLoading() {
        // Disabling the button stops repeat taps from starting a second token request while one is
        // pending.
        findViewById(ResourceUtil.getIdRes("ct_account_login_btn")).setEnabled(false);
        findViewById(ResourceUtil.getIdRes("ct_account_login_text")).setVisibility(View.GONE);
    }

    private void switchToOtherLoginWay() {
        // Unlike cancel, this path returns without finishing when there is no callback.
        if (null == resultCallback) {
            return;
        }

        int messageRes = ResourceUtil.getStringRes("unicom_message_80201");
        // Code 80201 tells the caller to offer a different login method.
        resultCallback.onComplete(
                new Result<String>(OTHER_LOGIN_CODE, false, messageRes)
        );
        finish();
    }

    private void showPrivacyDialog() {
        // Anonymous subclass: confirm skips the checkbox and starts login; each link opens its
        // document in an HTML dialog.
        new PrivacyDialog(this) {
            @Override
            void onConfirm() {
                startLogin();
            }

            @Override
            void onOpenQuickAuthAgreement() {
                showHtmlDialog(ResourceUtil.getStringRes("m4399_login_privacy_protocol_4399"));
            }

            @Override
            void onOpenUnicomPrivacy() {
                showHtmlDialog(ResourceUtil.getStringRes("m4399_login_privacy_protocol_unicom"));
            }
        }.show();
    }

    /**
     * The string resource holds the address loaded into a full-screen, cancelable HTML dialog.
     */
    private void showHtmlDialog(int uriRes) {
        new HtmlDialog(
                this,
                ResourceUtil.getStringValue(uriRes),
                0,
                new AbsDialog.DialogBuilder()
                        .setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen)
                        .setLayout(ResourceUtil.getLayoutRes("m4399_ope_support_fragment_html"))
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setTitleRes(ResourceUtil.getStringRes("ct_account_title_privacy_activity"))
                        .setCancelable(true)
        ).show();
    }

    private void setClickAction(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        // Made clickable and focusable so layouts that use plain views for these controls still
        // receive clicks.
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(listener);
    }

    private void setExtendViewListeners(LoginUiModel.ExtendViewHolder... viewHolders) {
        // A null or empty array means no extra views; ids not found in the layout are skipped
        // instead of failing.
        if (null == viewHolders || viewHolders.length <= 0) {
            return;
        }

        for (LoginUiModel.ExtendViewHolder each : viewHolders) {
            View view = findViewById(each.view);
            if (null == view) {
                continue;
            }

            view.setOnClickListener(each.listener);
        }
    }
}
