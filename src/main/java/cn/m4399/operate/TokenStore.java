/*
 * Keeps this device's temporary-account suid. requestTempUser writes the game key and a resolved
 * API host into the login library's static settings, then asks for the temporary user with a
 * ten-second limit. An answer with a non-empty suid is stored through onSuidReceived. A failure
 * only logs and a cancellation does nothing, so in both cases the previous suid stays.
 */
package cn.m4399.operate;

import com.welvaren.tempaccount.OnGetTempUserCallBack;
import com.welvaren.tempaccount.TempUser;
import com.welvaren.tempaccount.login.ApiHost;
import com.welvaren.tempaccount.login.TempLoginManager;
import com.welvaren.tempaccount.util.DeviceInfo;

/**
 * Holds the suid of this device's temporary account, obtained from the temporary-account service.
 */
class TokenStore {
    private static final long TEMP_USER_TIMEOUT_MILLIS = 10 * 1000;
    /**
     * Read once when the class loads, so every call resolves from this first value rather than
     * from a host it has already rewritten.
     */
    private static final String API_HOST = ApiHost.baseUrl;
    private String suid = "";

    String getUsableSuid() {
        return suid;
    }

    void onSuidReceived(String suid) {
        // Null becomes empty, so getUsableSuid never returns null.
        this.suid = suid == null ? "" : suid;
    }

    /**
     * Asks for the temporary user of this device and game; runs on the main thread, where the
     * answer arrives too.
     */
    void requestTempUser() {
        DeviceInfo.gameKey = AppContext.getOptions().gameKey;
        ApiHost.baseUrl = ServerEnv.resolve(API_HOST);
        new TempLoginManager(AppContext.getAppContext()).getTempUid(TEMP_USER_TIMEOUT_MILLIS, new OnGetTempUserCallBack() {
            @Override
            public void onSuccess(TempUser user) {
                if (user != null && user.suid.length() > 0) {
                    onSuidReceived(user.suid);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.debug("No temporary user: %s, %s", code, msg);
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
