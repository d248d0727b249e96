/*
 * Collects device, app, channel and login details into one JSON string. init must run first: it
 * prepares the helper providers, sets the runtime marker and may override model and version from a
 * local file, and buildDeviceJson reads all of these. buildDeviceJson leaves the object open so
 * each public getter can append the UID before closing it.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DeviceProvider {

  private static final String GAME_BOX = "GameBox";
  private static final String YI_WAN = "YiWan";
  private static final String ORIGIN = "Origin";
  private static final String MODEL_JSON_PATH = "/mnt/sdcard/model.json";
  /**
   * Defaults are taken from NetworkProvider when the instance is built; loadModel may replace them
   * later.
   */
  String model = NetworkProvider.model;
  String version = NetworkProvider.systemVersion;
  private String runtime;
  private final SmAntiFraudHelper smIdProvider = new SmAntiFraudHelper();
  private final ChannelProvider channelProvider = new ChannelProvider();
  private final UdidProvider udidProvider = new UdidProvider();

  /**
   * Returns an unclosed object; each caller adds the UID key and then calls endObject.
   */
  private JSONStringer buildDeviceJson() throws JSONException {
    final OperateContext context = OperateContext.getInstance();
    final OperateCenterConfig config = OperateCenter.getInstance().getConfig();

    JSONStringer deviceInfoStringer = new JSONStringer()
      .object()
      .key("DEVICE_IDENTIFIER").value(NetworkProvider.getDeviceId())
      .key("SCREEN_RESOLUTION").value(NetworkProvider.getScreenResolution())
      .key("DEVICE_MODEL").value(model)
      .key("DEVICE_MODEL_VERSION").value(version)
      .key("SYSTEM_VERSION").value(NetworkProvider.systemVersion)
      .key("PLATFORM_TYPE").value("Android")
      .key("SDK_VERSION").value(OperateContext.getVersionName())
      .key("GAME_KEY").value(config.getGameKey())
      .key("GAME_VERSION").value(AppInfo.getAppVersionName())
      .key("BID").value(AppContext.getAppContext().getPackageName())
      .key("IMSI").value(NetworkProvider.getImsi())
      .key("PHONE").value(NetworkProvider.getPhone())
      .key("RUNTIME").value(runtime)
      .key("CANAL_IDENTIFIER").value(channelProvider.getChannel())
      .key("UDID").value(udidProvider.getUdid())
      .key("DEBUG").value(String.valueOf(config.isDebugEnabled()))
      .key("NETWORK_TYPE").value(NetworkProvider.getNetworkType())
    ;

    // Anti fraud device id.
    final String smId = smIdProvider.getDeviceId();
    // The key is left out when the id is null or empty.
    if (!TextUtils.isEmpty(smId)) deviceInfoStringer.key("DEVICE_IDENTIFIER_SM").value(smId);

    // Add server_serial if the login result has one
    final String serverSerial = context.getLoginResult() == null
      ? "" : context.getLoginResult().serverSerial;
    // The same rule applies here: no login result or an empty serial omits the key.
    if (!TextUtils.isEmpty(serverSerial)) {
      deviceInfoStringer.key("SERVER_SERIAL").value(serverSerial);
    }

    return deviceInfoStringer;
  }

  String getChannel() {
    return channelProvider.getChannel();
  }

  void init() {
    smIdProvider.init();

    channelProvider.init();
    udidProvider.loadUdid();
    // detectRuntime and loadModel both run before the info is built and logged, so the logged
    // string already holds their values.
    detectRuntime();
    loadModel();

    Logger.error("DeviceProvider inited: %s", getDeviceInfo());
  }

  /**
   * 获取设备信息
   *
   * @return String
   */
  String getDeviceInfo() {
    try {
      final JSONStringer deviceInfoStringer = buildDeviceJson();
      final OperateContext context = OperateContext.getInstance();
      // UID falls back to an empty string when there is no login result or the result has no uid.
      final String uid = context.getLoginResult() != null && context.getLoginResult().uid != null
        ? context.getLoginResult().uid : "";

      return deviceInfoStringer.key("UID").value(uid).endObject().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // On a JSON error the caller gets an empty object rather than null.
    return "{}";
  }

  void loadModel() {
    // Override model and version from model.json if present
    if (FileUtil.exists(MODEL_JSON_PATH)) {
      String m5DeviceJson = FileUtil.readText(MODEL_JSON_PATH);
      if (!TextUtils.isEmpty(m5DeviceJson)) {

        try {
          // Tabs and line breaks are stripped before the file text is parsed.
          m5DeviceJson = m5DeviceJson.replaceAll("[\r\n\t]", "");
          final JSONObject modelJson = new JSONObject(m5DeviceJson);
          model = modelJson.optString("model", model);
          // Unlike model, a missing version key clears the value to an empty string instead of
          // keeping the default.
          version = modelJson.optString("version", "");
        } catch (JSONException e) {
          Logger.debug(e.getMessage());
        }
      }
    }
  }

  void detectRuntime() {
    runtime = ORIGIN;
    File filesDir = AppContext.getAppContext().getFilesDir();

    // The game box marker is tested first, so if both marker files exist in the app's files
    // directory the runtime is GameBox. With neither file it stays Origin.
    if (new File(filesDir, "com.m4399.gamecenter").exists()) {
      runtime = GAME_BOX;
    } else if (new File(filesDir, "com.diskplay.app").exists()) {
      runtime = YI_WAN;
    }
  }

  /**
   * 获取生成的UDID
   *
   * @return udid
   */
  String getUdid() {
    return udidProvider.getUdid();
  }

  /**
   * 设置UDID
   *
   * @param udid udid
   */
  void setUdid(String udid) {
    udidProvider.storeUdid(udid);
  }

  /**
   * 获取设备信息
   *
   * @return String
   */
  String getDeviceInfoWithUid(String uid) {
    try {
      JSONStringer deviceInfoStringer = buildDeviceJson();
      // The caller's uid is used as given, without the empty-string fallback of getDeviceInfo.
      deviceInfoStringer.key("UID").value(uid);

      return deviceInfoStringer.endObject().toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return "{}";
  }
}
