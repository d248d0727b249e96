package cn.m4399.operate;

/**
 * 充值接口地址 (经 ServerEnv 指向测试环境)
 */
public class UrlConfig {
    /**
     * 充值下单入口: 校验游戏订单并给出支付令牌
     */
    public static final String payIndexUrl = "https://pay.example/sdk_pay_index.php";
    /**
     * 渠道下单
     */
    public static final String payOrderUrl = "https://pay.example/sdk_pay_order.php";
    /**
     * 平台币余额
     */
    public static final String youbiBalanceUrl = "https://pay.example/sdk_youbi_balance.php";
}
