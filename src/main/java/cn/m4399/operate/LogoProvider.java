/*
 * Turns the SIM operator code into one of three constants, each holding resource names that the
 * accessors resolve to ids on each call, with 0 meaning none. current reads the operator afresh
 * every time, so no carrier is cached, and getInstance is only another way to reach it.
 * createLoginImpl builds the one-key service object from the chosen constant.
 */
package cn.m4399.operate;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.m4399.operate.account.onekey.wo.WoLoginService;

/**
 * The carrier of the SIM card, with its one-key login service and the logo and privacy terms its
 * pages show. Other carriers have no one-key login.
 */
public enum LogoProvider {
    Unicom("m4399_ope_onekey_logo_unicom", "m4399_ope_onekey_privacy_unicom", "m4399_ope_onekey_privacy_url_unicom"),
    Telecom("m4399_ope_onekey_logo_telecom", "m4399_ope_onekey_privacy_telecom", "m4399_ope_onekey_privacy_url_telecom"),
    /**
     * All three names are null here, so every resource accessor returns 0 for this constant.
     */
    Other(null, null, null);

    private final String logo;
    private final String privacyName;
    private final String privacyUrl;

    LogoProvider(String logo, String privacyName, String privacyUrl) {
        this.logo = logo;
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }

    /**
     * The carrier of the SIM card, from its operator code.
     */
    public static LogoProvider current() {
        // Starts empty so that a failed lookup falls through both checks below and ends at Other.
        String operator = "";
        try {
            TelephonyManager telephony = (TelephonyManager) AppContext.getAppContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            operator = telephony.getSimOperator();
        } catch (Exception e) {
            Logger.debug("No SIM operator: %s", e.getMessage());
        }
        // Calling equals on the literals keeps a null operator from throwing; any code in neither
        // list yields Other.
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return Unicom;
        }
        if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return Telecom;
        }
        return Other;
    }

    public static LogoProvider getInstance() {
        return current();
    }

    OnekeyLoginProvider createLoginImpl() {
        // Only Unicom gets a WoLoginService; every other constant gets a CtLoginProvider.
        return this == Unicom ? new WoLoginService() : new CtLoginProvider();
    }

    public int logoRes() {
        // The name is looked up through ResourceUtil on every call; the id is not kept.
        return logo == null ? 0 : ResourceUtil.getDrawableId(logo);
    }

    public int privacyNameRes() {
        return privacyName == null ? 0 : ResourceUtil.getStringRes(privacyName);
    }

    public int privacyUrlRes() {
        return privacyUrl == null ? 0 : ResourceUtil.getStringRes(privacyUrl);
    }
}
