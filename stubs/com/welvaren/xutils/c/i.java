/*
 * Stand-in for the relocated HTTP library: a finished request's response, under its short name.
 */
package com.welvaren.xutils.c;

public class i {
    /**
     * The body as text.
     */
    public Object result;
    public int statusCode;
}
