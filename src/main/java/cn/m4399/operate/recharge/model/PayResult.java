/*
 * Carries the outcome of a recharge: a status code, a result code, a message, extra info and a
 * tip. It can be sent between Android components as a Parcelable. The code constants and
 * CODE_MESSAGES link each result code to a string resource ID, which getMessageForCode turns into
 * text. CANCELLED_RESULT and REPEAT_RESULT are ready-made results that are built when the class
 * first loads.
 */
package cn.m4399.operate.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

import cn.m4399.operate.ResourceUtil;

public class PayResult implements Parcelable {

    public static final int ZERO_VALUE = 0;
    public static final int ONE_VALUE = 1;

    /** 充值成功 */
    public static final int CODE_SUCCESS = 9000;

    /** 充值处理中 */
    public static final int CODE_PROCESSING = 9001;

    /** 充值单已提交 */
    public static final int CODE_ORDER_SUBMITTED = 9002;

    /* 参数或网络问题 */
    public static final int CODE_NO_NETWORK = 3002;

    /**
     * This code and 3004, 3008 and 3009 have no entry in CODE_MESSAGES except
     * CODE_FETCH_DATE_FAILED. The others go to the SparseIntArray default in getMessageForCode.
     */
    public static final int CODE_FETCH_DATE_FAILED = 3003;

    public static final int CODE_3004 = 3004;

    public static final int CODE_3008 = 3008;

    public static final int CODE_3009 = 3009;

    /** 系统问题 */
    public static final int CODE_SYSTEM_ABNORMAL = 4000;

    /** 错误数据 */
    public static final int CODE_ERROR_DATA = 4001;

    /** 重复充值 */
    public static final int CODE_MARK_REPEAT = 4002;

    /** 用户取消 */
    public static final int CODE_USER_CANCELLED = 6001;

    /** 充值失败 */
    public static final int CODE_FAILED_PAY = 6002;

    /** 在线支付失败 */
    public static final int CODE_FAILED_PAY_ONLINE = 7001;

    /** 金额兑换游戏币失败 */
    public static final int CODE_FAILED_EXCHANGE_YOUBI = 7002;

    /** 未获得结果 */
    public static final int CODE_MISS_RESULT = 7003;

    /** 短信发送失败 */
    public static final int CODE_SEND_SMS_FAILED = 7004;

    /** 未知错误 */
    public static final int CODE_FAILED_UNKNOWN = 7020;


    private int statusCode;
    private int code;
    private String message;
    private String extraInfo;
    private String tips;

    /**
     * The cancelled and repeat results are shared static instances, and the class has setters. A
     * change made through one of them is seen by every later user. Their strings are read from
     * resources while the class loads.
     */
    public static final PayResult CANCELLED_RESULT = new PayResult(
            68,
            CODE_USER_CANCELLED,
            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_user_canclled")),
            null,
            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_recharge_cancel"))
    );

    public static final PayResult REPEAT_RESULT = new PayResult(
            68,
            CODE_MARK_REPEAT,
            ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_mark_repeat")),
            null,
            ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rec_sms_hint_prefix")) +
                    ResourceUtil.getStringValue(ResourceUtil.getStringRes("m4399_rec_result_mark_repeat_warmtips")
            )
    );

    public static final String EXTRA_REGISTER_PHONE = "REGISTERPHONE";

    /**
     * Maps each result code to a string resource ID, not to text. Code 4009 is added with a bare
     * number because it has no named constant.
     */
    public static final SparseIntArray CODE_MESSAGES = new SparseIntArray();
    static {
        CODE_MESSAGES.put(CODE_NO_NETWORK,
                ResourceUtil.getStringRes("m4399_rec_result_no_network"));
        CODE_MESSAGES.put(CODE_FETCH_DATE_FAILED,
                ResourceUtil.getStringRes("m4399_rec_result_faile_fetch_online_date"));
        CODE_MESSAGES.put(CODE_SUCCESS,
                ResourceUtil.getStringRes("m4399_rec_result_success"));
        CODE_MESSAGES.put(CODE_PROCESSING,
                ResourceUtil.getStringRes("m4399_rec_result_on_process"));
        CODE_MESSAGES.put(CODE_ORDER_SUBMITTED,
                ResourceUtil.getStringRes("m4399_rec_result_order_submitted_tips"));
        CODE_MESSAGES.put(4009,
                ResourceUtil.getStringRes("m4399_rec_result_order_error"));
        CODE_MESSAGES.put(CODE_SYSTEM_ABNORMAL,
                ResourceUtil.getStringRes("m4399_rec_result_system_abnormal"));
        CODE_MESSAGES.put(CODE_ERROR_DATA,
                ResourceUtil.getStringRes("m4399_rec_result_error_data"));
        CODE_MESSAGES.put(CODE_MARK_REPEAT,
                ResourceUtil.getStringRes("m4399_rec_result_mark_repeat"));
        CODE_MESSAGES.put(CODE_USER_CANCELLED,
                ResourceUtil.getStringRes("m4399_rec_result_user_canclled"));
        CODE_MESSAGES.put(CODE_FAILED_PAY,
                ResourceUtil.getStringRes("m4399_rec_result_failed_pay"));

        CODE_MESSAGES.put(CODE_FAILED_PAY_ONLINE,
                ResourceUtil.getStringRes("m4399_rec_result_failed_pay_online"));
        CODE_MESSAGES.put(CODE_FAILED_EXCHANGE_YOUBI,
                ResourceUtil.getStringRes("m4399_rec_result_failed_exchange_youbi"));
        CODE_MESSAGES.put(CODE_MISS_RESULT,
                ResourceUtil.getStringRes("m4399_rec_result_miss_result"));
        CODE_MESSAGES.put(CODE_SEND_SMS_FAILED,
                ResourceUtil.getStringRes("m4399_rec_result_send_sms_failed"));
        CODE_MESSAGES.put(CODE_FAILED_UNKNOWN,
                ResourceUtil.getStringRes("m4399_rec_result_failed_unknown"));
    }

    /**
     * The default result has code -1, which none of the success or pending checks match. Its
     * strings are empty rather than null.
     */
    public PayResult() {
        this.statusCode = 68;
        this.code = -1;
        this.message = "";
        this.extraInfo = "";
        this.tips = "";
    }

    /**
     * A code with no entry makes SparseIntArray return 0 as the resource ID. If the lookup throws
     * for any reason, the general unknown-failure text is returned instead.
     */
    public static String getMessageForCode(int code) {
        String msg;

        try {
            msg = ResourceUtil.getStringValue(CODE_MESSAGES.get(code));
        } catch (Exception e) {
            msg = ResourceUtil.getStringValue(
                    ResourceUtil.getStringRes("m4399_rec_result_failed_unknown"));
        }

        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public String getTips() {
        return tips;
    }

    /**
     * 支付是否等待结果
     */
    public boolean isPending() {
        return code == CODE_PROCESSING || code == CODE_ORDER_SUBMITTED;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    @Override
    public String toString() {
        return  "Result: [" + code
                + ", " + message
                + ", " + statusCode
                + ", " + extraInfo
                + ", " + tips
                + "]";
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {

        @Override
        public PayResult createFromParcel(Parcel source) {
            return new PayResult(source);
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
        dest.writeInt(code);
        dest.writeString(message);
        dest.writeString(extraInfo);
        dest.writeString(tips);
    }

    public void setMessage(String message) {
        this.message = message;

    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getCode() {
        return code;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public PayResult(int statusCode, int code, String message, String extraInfo, String tips) {
        this.statusCode = statusCode;
        this.code = code;
        this.message = message;
        this.extraInfo = extraInfo;
        this.tips = tips;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Strings that were null when
     * written come back null.
     */
    public PayResult(Parcel in) {
        this.statusCode = in.readInt();
        this.code = in.readInt();
        this.message = in.readString();
        this.extraInfo = in.readString();
        this.tips = in.readString();
    }
}
