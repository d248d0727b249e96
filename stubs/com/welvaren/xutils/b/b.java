/*
 * Stand-in for the HTTP library that com.welvaren.xutils relocates (no registry serves it):
 * the exception a failed request reports, under the library's short name.
 */
package com.welvaren.xutils.b;

public class b extends Exception {

    public b(String message) {
        super(message);
    }

    public b(Throwable cause) {
        super(cause);
    }
}
