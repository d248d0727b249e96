/*
 * An immutable pre-login result that holds a result code, a masked phone number and an operator
 * type. The constructor takes the operator as a short string and stores it as one of the four int
 * constants. Callers compare operatorType() with Mobile, Unicom, Telecom or Other.
 */
package cn.m4399.operate.account.onekey.api;

/**
 * 预登录的状态信息实体定义类，包括 Code、运营商、打码电话号码。
 */
public class PreLoginStatus {
    /**
     * 移动运营商中国移动。
     */
    public static final int Mobile = 0;
    /**
     * 移动运营商中国联通。
     */
    public static final int Unicom = 1;
    /**
     * 移动运营商中国电信。
     */
    public static final int Telecom = 2;
    /**
     * 其它的运营商。
     */
    public static final int Other = 3;

    /**
     * 结果码。
     */
    private final long code;
    /**
     * 运营商：0中国移动，1联通，2电信，3其它
     */
    private final int operatorType;
    /**
     * 打码处理后手机号。
     */
    private final String desensitisedPhone;

    public PreLoginStatus(long code, String operator, String desensitisedPhone) {
        this.code = code;
        this.desensitisedPhone = desensitisedPhone;
        this.operatorType = toOperatorCode(operator);
    }

    /**
     * An exact, case-sensitive match: "CM" gives 0, "CU" gives 1 and "CT" gives 2. null, "cm" or
     * any other string gives Other (3), so an unknown operator never fails.
     */
    private static int toOperatorCode(String operator) {
        if ("CM".equals(operator))
            return Mobile;
        else if ("CU".equals(operator))
            return Unicom;
        else if ("CT".equals(operator))
            return Telecom;
        else
            return Other;
    }

    public long code() {
        return code;
    }

    public String desensitisedPhone() {
        return desensitisedPhone;
    }

    public int operatorType() {
        return operatorType;
    }

    @Override
    public String toString() {
        return "PreLoginStatus{" +
                "code=" + code +
                ", operatorType=" + operatorType +
                ", desensitisedPhone='" + desensitisedPhone + '\'' +
                '}';
    }
}
