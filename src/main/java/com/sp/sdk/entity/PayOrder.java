/*
 * Carries a payment order and its outcome back to the game through PayCallback. All fields are
 * plain mutable values set one at a time, so unset strings stay null. money and the product fields
 * are strings, so arithmetic on them needs parsing first.
 */
package com.sp.sdk.entity;

/**
 * 支付订单, 返回给游戏
 */
public class PayOrder {

    /**
     * An order whose status was never set holds 0, which matches none of 1, 7 or 404.
     */
    private int status; // 1成功,7下单成功,404失败
    private String msg;
    /**
     * Kept as text; for example, "6.00" stays exactly as given rather than becoming a double.
     */
    private String money;
    private String orderid;
    private String extendInfo;
    private String productid;
    private String productname;
    private String productdesc;
    private String account;
    private String accountname;
    private String result;
    /**
     * Independent of status; each is set through its own setter.
     */
    private boolean processing;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getMoney() {
        return money;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getProductid() {
        return productid;
    }

    public String getProductname() {
        return productname;
    }

    public String getProductdesc() {
        return productdesc;
    }

    public String getAccount() {
        return account;
    }

    public String getAccountname() {
        return accountname;
    }

    public String getResult() {
        return result;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }
}
