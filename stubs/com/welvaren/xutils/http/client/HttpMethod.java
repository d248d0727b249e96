/*
 * Stand-in for the relocated HTTP library: the request methods its callers use.
 */
package com.welvaren.xutils.http.client;

public enum HttpMethod {
    /**
     * Only GET here, while the xUtils enum also lists POST, PUT, DELETE and other methods.
     */
    GET
}
