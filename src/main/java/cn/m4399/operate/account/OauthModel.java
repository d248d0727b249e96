/*
 * Parses the response of an OAuth request and sorts it by its code. isSuccess reads code and
 * message from the top-level JSON and accepts nine codes. parse then uses that code to decide
 * which fields to fill. Codes 100 and 200 are logged in and hold the user directly. Codes 101, 103
 * and 104 carry a verification model. Codes 102 and 10219 carry a sync dialog model, and 607 and
 * 608 carry web and SMS login URLs. Callers use needsVerify, needsSyncUi and isLoggedIn to choose
 * the next step.
 */
package cn.m4399.operate.account;

import android.text.TextUtils;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.UserAccount;
import cn.m4399.operate.account.verify.VerifyModel;
import cn.m4399.operate.support.network.ResultParser;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Result of an oauth request; which fields are filled depends on the returned code.
 */
public class OauthModel implements ResultParser, Serializable {
    private static final int CODE_VERIFY_USER = 101;
    private static final int CODE_SYNC_USER = 102;
    private static final int CODE_SYNC_USER_ALT = 10219;
    private static final int CODE_VERIFY_SMS = 103;
    public static final int CODE_VERIFY_PHONE = 104;

    // common
    int code;
    /**
     * Server message for the code, also passed into VerifyModel.parse for the verification codes.
     */
    String message;
    /**
     * Created by every parse call, so it is non-null after parsing even when the code carries no
     * user data.
     */
    UserAccount user;

    // 101, 103, 104
    VerifyModel verifyModel;

    // 102, 10219
    SyncUiModel syncUiModel;

    // 607, 608
    String webMainUrl, webBackupUrl;
    String smsMainUrl, smsBackupUrl;

    /**
     * True only for 102 and 10219, the codes for which parse builds syncUiModel.
     */
    public boolean needsSyncUi() {
        return code == CODE_SYNC_USER || code == CODE_SYNC_USER_ALT;
    }

    /**
     * True for 101, 103 and 104, the codes for which parse builds verifyModel.
     */
    public boolean needsVerify() {
        return code == CODE_VERIFY_USER
                || code == CODE_VERIFY_SMS
                || code == CODE_VERIFY_PHONE;
    }

    public boolean isLoggedIn() {
        return code == 100 || code == 200;
    }

    /**
     * The errorCode argument is ignored; success depends only on the body's "code". parse switches
     * on the code stored here, so this must run first. For example, a body with code 105 fails
     * here, and even if parse ran, it would fill only an empty user.
     */
    @Override
    public boolean isSuccess(int errorCode, JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");

        return code == 200
                || code == 100
                || code == CODE_VERIFY_USER
                || code == CODE_SYNC_USER
                || code == CODE_SYNC_USER_ALT
                || code == CODE_VERIFY_SMS
                || code == CODE_VERIFY_PHONE
                || code == 607
                || code == 608;
    }

    @Override
    public void parse(JSONObject data) {
        // For codes 100 and 200 the user is parsed from the data object itself, while 101, 102 and
        // 10219 read a nested "user" object and skip it when that object is absent.
        user = new UserAccount();
        switch (code) {
            case 200:
            case 100:
                user.parse(data);
                break;
            case CODE_VERIFY_USER: {
                JSONObject userJson = data.optJSONObject("user");
                if (userJson != null) {
                    user.parse(userJson);
                }
                // A 101 response fills both a user and a verification model; 103 and 104 fill only
                // the verification model and leave the user empty.
                verifyModel = new VerifyModel();
                verifyModel.parse(data, message);
            }
            break;
            case CODE_VERIFY_SMS:
            case CODE_VERIFY_PHONE:
                verifyModel = new VerifyModel();
                verifyModel.parse(data, message);
                break;
            case CODE_SYNC_USER:
            case CODE_SYNC_USER_ALT: {
                JSONObject userJson = data.optJSONObject("user");
                if (userJson != null) {
                    user.parse(userJson);
                }
                // syncUiModel is created even without a "config" object, but its fields then stay
                // null, buttonText included.
                syncUiModel = new SyncUiModel();
                JSONObject configJson = data.optJSONObject("config");
                if (configJson != null) {
                    syncUiModel.parse2(configJson);
                }
            }
            break;
            case 607: // fall through
            case 608:
                // A missing key gives the empty string from optString, not null.
                webMainUrl = data.optString("login_url");
                webBackupUrl = data.optString("login_url_backup");
                smsMainUrl = data.optString("login_url_phone");
                smsBackupUrl = data.optString("login_url_backup_phone");
                break;
            default:
        }
    }

    @Override
    public String toString() {
        return "OauthModel{" +
                ", code=" + code +
                ", user=" + user +
                ", verifyModel=" + verifyModel +
                ", syncUiModel=" + syncUiModel +
                ", webMainUrl='" + webMainUrl + '\'' +
                ", webBackupUrl='" + webBackupUrl + '\'' +
                ", smsMainUrl='" + smsMainUrl + '\'' +
                ", smsBackupUrl='" + smsBackupUrl + '\'' +
                '}';
    }

    /**
     * Text for the sync-user dialog, read from the "config" object of a 102 or 10219 response.
     */
    static class SyncUiModel {
        String title;
        String content;
        String account;
        String nickname;
        String buttonText;

        void parse2(JSONObject config) {
            // Each text field defaults to the empty string when its key is missing.
            title = config.optString("title", "");
            content = config.optString("content", "");
            account = config.optString("account", "");
            nickname = config.optString("nickname", "");

            JSONObject btnInfo = config.optJSONObject("btn_ok");
            if (btnInfo != null) {
                buttonText = btnInfo.optString("name", "");
            }

            // When "btn_ok" is missing or its name is empty, the localized confirm label is used,
            // so the button always has text after parse2.
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_action_confirm"));
            }
        }
    }
}
