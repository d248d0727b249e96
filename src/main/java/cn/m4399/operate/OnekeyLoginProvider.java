package cn.m4399.operate;

import android.app.Activity;

import cn.m4399.operate.account.onekey.api.AccountNegotiation;
import cn.m4399.operate.account.onekey.api.LoginUiModel;
import cn.m4399.operate.account.onekey.api.OnLoginFinishedListener;
import cn.m4399.operate.account.onekey.api.OnResultListener;
import cn.m4399.operate.account.onekey.api.PreLoginStatus;

/**
 * 本机号码一键登录服务
 */
public interface OnekeyLoginProvider {

    /**
     * 获取预登录状态
     *
     * @return 预登录状态
     */
    PreLoginStatus getPreLoginStatus();

    /**
     * 初始化运营商服务并预取号
     */
    void init(LoginAccount account, OnResultListener listener);

    /**
     * @param listener 结果回调
     */
    void preLogin(OnResultListener listener);

    /**
     * 拉起授权页接口
     *
     * @param activity    上下文
     * @param params      登录参数
     * @param uiModel     登录页信息
     * @param listener    登录回调监听器
     * @param negotiation 协议内容
     */
    void openAuthPage(Activity activity, LoginAccount params, LoginUiModel uiModel,
                      OnLoginFinishedListener listener, AccountNegotiation negotiation);

    /**
     * 以选定的账号名再次登录
     *
     * @param username 账号名
     */
    void loginWithUsername(String username);

    /**
     * 获取运营商类型
     *
     * @return 运营商
     */
    String getOperator();

    /**
     * 一键登录服务是否已正常初始化
     */
    boolean isReady();

}
