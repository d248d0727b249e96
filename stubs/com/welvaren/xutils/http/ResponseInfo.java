/*
 * Stand-in for the relocated HTTP library: a finished request's response under its long name.
 */
package com.welvaren.xutils.http;

import com.welvaren.xutils.c.i;

public class ResponseInfo extends i {

    public ResponseInfo(int statusCode, String body) {
        this.statusCode = statusCode;
        this.result = body;
    }
}
