/*
 * Stand-in for the relocated HTTP library: a request's parameters under their long name.
 */
package com.welvaren.xutils.http;

import com.welvaren.xutils.c.g;

public class RequestParams2 extends g {

    public void put(String name, String value) {
        a(name, value);
    }
}
