/*
 * Stand-in for the relocated HTTP library: the failed request's exception under its long name.
 */
package com.welvaren.xutils.exception;

import com.welvaren.xutils.b.b;

public class HttpException extends b {
    public final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public HttpException(Throwable cause) {
        super(cause);
        this.code = 0;
    }
}
