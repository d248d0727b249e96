/*
 * Parses a login response into session credentials or, for a multi-account reply, into a list of
 * candidate accounts. isSuccess must run before parse, because it stores the response code that
 * parse branches on. Parse then fills either the token fields or the candidate list, never both.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.api.AccountCandidate;
import cn.m4399.operate.support.network.ResultParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Identified data of user, include uid, access token and so on.
 */
public class UserSession implements ResultParser {
    protected String uid;
    protected String accessToken;
    protected String refreshToken;
    protected boolean register;
    /**
     * Response code stored by isSuccess and read by parse and toString.
     */
    int code;

    final List<AccountCandidate> candidates = new ArrayList<>();
    String desensitizedPhone;

    public String accessToken() {
        return accessToken;
    }

    public String uid() {
        return uid;
    }

    @Override
    public boolean isSuccess(int statusCode, JSONObject json) {
        // Success also requires HTTP 200 and a non-null "result", so code 100 with status 500
        // fails.
        code = json.optInt("code");
        // 100001 means multiple candidate for one-key login.
        return statusCode == 200
                && (code == 100 || code == 100001)
                && !json.isNull("result");
    }

    @Override
    public void parse(JSONObject json) {
        // Any code other than 100 takes the candidate branch.
        if (code == 100) {
            this.uid = json.optString("uid");
            this.accessToken = json.optString("accessToken");
            this.refreshToken = json.optString("refreshToken");
            // register is true only when the field equals 1; an absent field defaults to 0, which
            // gives false.
            this.register = json.optInt("register", 0) == 1;
        } else {
            // A missing phone falls back to a masked placeholder; a missing data array leaves
            // candidates empty, and null entries are skipped.
            desensitizedPhone = json.optString("phone", "1**********");
            JSONArray accounts = json.optJSONArray("data");
            if (accounts == null) return;
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject candidate = accounts.optJSONObject(i);
                if (candidate == null) continue;
                this.candidates.add(new AccountCandidate(
                        candidate.optString("uid"),
                        candidate.optString("username"),
                        candidate.optString("nick"),
                        candidate.optString("loginTime"),
                        candidate.optString("sface")));
            }
        }
    }

    public String refreshToken() {
        return refreshToken;
    }

    public boolean register() {
        return register;
    }

    @Override
    public String toString() {
        return "User{" +
                "uid='" + uid + '\'' +
                ", code='" + code + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", register='" + register + '\'' +
                '}';
    }
}
