/*
 * Holds one recharge order as strings plus an integer state code. The short constructor stamps the
 * order time as the current epoch milliseconds, and toBindArgs returns the fields in column order
 * for a database insert.
 */
package cn.m4399.operate.recharge.model;

/**
 * 一条充值订单记录 (本地订单库的一行)
 */
public class PayRequest {

    private final String uid;
    private final String uname;
    private final String gname;
    private final String gunion;
    private final String server;
    private final String ctype;
    private final String mark;
    private final String pmoney;
    private final String subject;
    private final String ptime;
    private final String porder;
    /**
     * The state is stored as a raw code and converted to PayState only when it is read. It is the
     * one field that is not final, though nothing in this class changes it.
     */
    private int state;

    public PayRequest(String uid, String uname, String gname, String gunion, String server, String ctype, String mark,
                      String pmoney, String subject, String ptime, String porder, int state) {
        this.uid = uid;
        this.uname = uname;
        this.gname = gname;
        this.gunion = gunion;
        this.server = server;
        this.ctype = ctype;
        this.mark = mark;
        this.pmoney = pmoney;
        this.subject = subject;
        this.ptime = ptime;
        this.porder = porder;
        this.state = state;
    }

    /**
     * 新下的订单, 下单时间为当前时间
     */
    public PayRequest(String uid, String uname, String gname, String gunion, String server, String ctype, String mark,
                      String pmoney, String subject, String porder, int state) {
        // The time is inserted before porder here to match the argument order of the full
        // constructor.
        this(uid, uname, gname, gunion, server, ctype, mark, pmoney, subject,
                String.valueOf(System.currentTimeMillis()), porder, state);
    }

    public String getOrderId() {
        return porder;
    }

    /**
     * 下单时间 (毫秒)
     */
    public String getTime() {
        return ptime;
    }

    public PayState getState() {
        // PayState.fromCode converts the stored code on every call.
        return PayState.fromCode(state);
    }

    public String getMoney() {
        return pmoney;
    }

    /**
     * 按表的列顺序给出的插入参数
     */
    public Object[] toBindArgs() {
        // The element order must match the insert's columns and placeholders; reordering the
        // fields here would store values in the wrong columns. state is boxed to an Integer.
        return new Object[]{uid, uname, gname, gunion, server, ctype, mark, pmoney, subject, ptime, porder, state};
    }
}
