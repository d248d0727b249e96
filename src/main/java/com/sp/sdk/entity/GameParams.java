/*
 * Holds game parameters as plain settable fields. Only gameId, referer, ad_param, _server and
 * device_imei have getters, so union, developerServer, server, platform and screenOrientation
 * cannot be read back except through toString. _server and server are separate fields with
 * separate setters.
 */
package com.sp.sdk.entity;

/**
 * 游戏参数
 */
public class GameParams {

    private String gameId;
    private String referer; // 渠道标识
    private String union;
    private String developerServer;
    private String ad_param;
    private String _server;
    private String server;
    private String device_imei;
    /**
     * Primitive int, so it shows 0 in toString until setPlatform is called; the same holds for
     * screenOrientation.
     */
    private int platform;
    private int screenOrientation;

    public String getGameId() {
        return gameId;
    }

    public String getReferer() {
        return referer;
    }

    public String getAd_param() {
        return ad_param;
    }

    public String get_server() {
        return _server;
    }

    public String getDevice_imei() {
        return device_imei;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setUnion(String union) {
        this.union = union;
    }

    public void setDeveloperServer(String developerServer) {
        this.developerServer = developerServer;
    }

    public void setAd_param(String ad_param) {
        this.ad_param = ad_param;
    }

    public void set_server(String _server) {
        this._server = _server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setDevice_imei(String device_imei) {
        this.device_imei = device_imei;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Lists every field, including those without getters, so it is the only way shown to read
     * union, server, platform or screenOrientation back out.
     */
    @Override
    public String toString() {
        return "GameParams{gameId='" + gameId + "', referer='" + referer + "', union='" + union
                + "', developerServer='" + developerServer + "', ad_param='" + ad_param + "', _server='" + _server
                + "', server='" + server + "', device_imei='" + device_imei + "', platform=" + platform
                + ", screenOrientation=" + screenOrientation + "}";
    }
}
