/*
 * String constants for the messages shown to the user: confirmations first, then error texts
 * grouped by kind of failure.
 */
package com.sp.sdk.logic;

/**
 * 提示语
 */
public class Tips {
    public static final String TIPS_CODE = "验证码已发送";
    public static final String TIPS_COPY_USERNAME = "账号已复制";
    public static final String TIPS_COPY_WXCODE = "公众号已复制";
    public static final String TIPS_DOWN = "正在后台下载";
    public static final String TIPS_MODIFY_PSD = "密码修改成功";
    public static final String TIPS_REGISTER_BIND = "注册成功, 请尽快绑定手机号";
    public static final String TIPS_VERIFY_QRCODE = "扫码成功";
    public static final String TIPS_VERIFY_QRLOGIN = "扫码登录已确认";

    /**
     * Error messages for actions that could not be carried out and for password entries that are
     * rejected.
     */
    public static final String TIPS_ERR_BROWSER = "未找到可用的浏览器";
    public static final String TIPS_ERR_CALLPHONE = "无法拨打电话";
    public static final String TIPS_ERR_DOWNLOADFAIL = "下载失败";
    public static final String TIPS_ERR_QQ = "未安装QQ或版本不支持";
    public static final String TIPS_ERR_PASSWORDAGAIN = "两次输入的密码不一致";
    public static final String TIPS_ERR_PSD_IDENTICAL = "新密码不能与原密码相同";

    /**
     * The TIPS_ERR_NOT_ messages report missing or invalid input, or a required step not yet done.
     */
    public static final String TIPS_ERR_NOT_CODE = "请输入验证码";
    public static final String TIPS_ERR_NOT_GAMEPARAMS = "请先设置游戏区服信息";
    public static final String TIPS_ERR_NOT_IDCARD = "请输入正确的身份证号";
    public static final String TIPS_ERR_NOT_INIT = "请先初始化SDK";
    public static final String TIPS_ERR_NOT_NAME = "请输入真实姓名";
    public static final String TIPS_ERR_NOT_PARAMS = "缺少渠道参数";
    public static final String TIPS_ERR_NOT_PERMISSION_CAMERA = "请在设置里允许使用相机";
    public static final String TIPS_ERR_NOT_PHONE = "请输入正确的手机号";
    public static final String TIPS_ERR_NOT_PIC_CAPTCHA = "请输入图片验证码";
    public static final String TIPS_ERR_NOT_PSD = "请输入密码";
    public static final String TIPS_ERR_NOT_QQ = "未安装QQ";
    public static final String TIPS_ERR_NOT_USERNAME = "请输入账号";
    public static final String TIPS_ERR_NOT_VERIFY = "请先完成实名认证";

    /**
     * Payment messages. TIPS_ERR_PAY alone ends with a colon and space, so it reads as a prefix
     * for a reason appended after it.
     */
    public static final String TIPS_ERR_PAY = "支付失败: ";
    public static final String TIPS_ERR_PAY_JSONERROR = "支付参数解析失败";
    public static final String TIPS_ERR_PAY_NOT_GAMEPARAMS = "请先上报游戏角色信息";
    public static final String TIPS_ERR_PAY_NOT_INIT = "支付失败, 请先初始化SDK";
    public static final String TIPS_ERR_PAY_NOT_LOGIN = "支付失败, 请先登录";
}
