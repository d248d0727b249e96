/*
 * Sends the profile fetch and save requests as asynchronous POSTs identified by the device id and
 * the login state. Replies are parsed into VipInfo or RedDotResponse. Each method passes the
 * result to its caller first and then shows a toast chosen from the result code.
 */
package cn.m4399.operate.extension.person;

import cn.m4399.operate.ApiResult;
import cn.m4399.operate.NoticeToast;
import cn.m4399.operate.OperateContext;
import cn.m4399.operate.RedDotResponse;
import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.network.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

class VipInfoRepository {
    private static final String infoUrl = "https://m.api.example/openapiv2/vipUser-info.html";
    public static String setInfoUrl = "https://m.api.example/openapiv2/vipUser-setInfo.html";

    void fetchInfo(final ResultCallback<VipInfo> callback) {
        Map<String, String> props = new HashMap<>();
        props.put("device", OperateContext.getInstance().getDeviceId());
        props.put("state", OperateContext.getInstance().getLoginResult().state);
        RequestBuilder.post().setUrl(infoUrl)
                .addBodyParams(props)
                .executeAsync(VipInfo.class, new ResultCallback<VipInfo>() {
                    @Override
                    public void onResult(ApiResult<VipInfo> result) {
                        // The caller runs before any toast, so its screen update happens whether
                        // or not an error is then shown.
                        callback.onResult(result);

                        // Codes 607 and 608 get a fixed message, any other non-200 code shows the
                        // server's message, and 200 shows nothing.
                        boolean invalidToken =
                                result.code() == 607
                                        ||
                                        result.code() == 608;
                        if (invalidToken) {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_switch_user_failed_error_known"));
                        } else if (result.code() != 200) {
                            NoticeToast.show(result.message());
                        }
                    }
                });
    }

    /**
     * All four fields are sent on every save, empty ones included, so the server receives the
     * whole profile each time.
     */
    void submitInfo(VipInfo info, final ResultCallback<RedDotResponse> callback) {
        Map<String, String> props = new HashMap<>();
        props.put("device", OperateContext.getInstance().getDeviceId());
        props.put("state", OperateContext.getInstance().getLoginResult().state);
        props.put("personal_realname", info.realName);
        props.put("personal_birthday", info.birthday);
        props.put("personal_qq", info.qqAccount);
        props.put("personal_phone", info.phoneNo);
        RequestBuilder.post().setUrl(setInfoUrl)
                .addBodyParams(props)
                .executeAsync(RedDotResponse.class, new ResultCallback<RedDotResponse>() {
                    @Override
                    public void onResult(ApiResult<RedDotResponse> result) {
                        callback.onResult(result);

                        // Success shows a confirmation, codes 607 and 608 show a fixed failure
                        // message, and any other code shows the server's message.
                        if (result.isSuccess()) {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_perfect_info_submit_success"));
                        } else if (result.code() == 607 || result.code() == 608) {
                            NoticeToast.show(ResourceUtil.getStringRes("m4399_ope_perfect_info_submit_fail"));
                        } else {
                            NoticeToast.show(result.message());
                        }
                    }
                });
    }
}
