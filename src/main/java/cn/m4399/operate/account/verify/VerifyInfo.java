/*
 * Plain holder filled by VerifyModel.parse; type is 0 when the answer has no verify object.
 */
package cn.m4399.operate.account.verify;

/**
 * How the server wants an account verified: type 2 slider, 3 tap points, 4 the outside captcha
 * service, 5 a message only, otherwise phone and SMS code. id is the captcha address.
 */
public class VerifyInfo {
    public int type;
    public String id;
    public String extra;
    public String message;
}
