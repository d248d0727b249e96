/*
 * Signs requests by joining the given strings in order, appending the fixed salt and hashing with
 * Md5Util. Also exposes the app package name and the CDN base address.
 */
package cn.m4399.operate;

public class ApiUtils {
    private static final String CDN_URL = "https://cdn.gamesdk.example";
    private static final String SIGN_SALT = "ef2vx#sf*^FlklSD*9sdf(m$&qw%d7po";

    /**
     * No separator is inserted, so sign("ab", "c") and sign("a", "bc") hash the same text.
     */
    public static String sign(String... params) {
        StringBuilder buffer = new StringBuilder();
        for (String param : params) {
            buffer.append(param);
        }
        buffer.append(SIGN_SALT);
        return Md5Util.stringMd5(buffer.toString());
    }

    public static String getAppPackage() {
        return AppContext.getAppContext().getPackageName();
    }

    static String getCdnUrl() {
        return CDN_URL;
    }
}
