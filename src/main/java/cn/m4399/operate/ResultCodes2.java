/*
 * Declares integer result codes as public constants: 100 for success, 200 for failure, error codes
 * 600 through 609, and four more codes named by their values.
 */
package cn.m4399.operate;

public class ResultCodes2 {

    public static final int CODE_SUCCESS = 100;
    public static final int CODE_FAILURE = 200;

    /**
     * Each constant's value equals the number in its name.
     */
    public static final int ERROR_CODE_600 = 600;
    public static final int ERROR_CODE_601 = 601;
    public static final int ERROR_CODE_602 = 602;
    public static final int ERROR_CODE_603 = 603;
    public static final int ERROR_CODE_604 = 604;
    public static final int ERROR_CODE_605 = 605;
    public static final int ERROR_CODE_606 = 606;
    public static final int ERROR_CODE_607 = 607;
    public static final int ERROR_CODE_608 = 608;
    public static final int ERROR_CODE_609 = 609;

    public static final int CODE_58 = 58;
    public static final int CODE_10709 = 10709;

    public static final int CODE_10211 = 10211;
    public static final int CODE_10605 = 10605;


}
