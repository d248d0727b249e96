/*
 * Holds a single client id. withId sets it and returns this for chaining.
 */
package cn.m4399.operate.account.onekey.api;

public final class Client {
    private String id;

    public String id() {
        return id;
    }

    public Client withId(String id) {
        this.id = id;
        return this;
    }
}
