/*
 * Stand-in for the relocated HTTP library: the request callback. The transport calls the short
 * name and then the long one of each event: a() and onStart(), a(b, String) and onFailure(...),
 * a(i) and onSuccess(...), all on the main thread.
 */
package com.welvaren.xutils.c.a;

import com.welvaren.xutils.b.b;
import com.welvaren.xutils.c.i;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;

public class d {
    Object tag;

    public void a() {
    }

    /**
     * Progress; the transport reports none for these small bodies.
     */
    public void a(long total, long current, boolean isUploading) {
    }

    public void a(b error, String msg) {
    }

    public void a(i info) {
    }

    public void onStart() {
    }

    public void onFailure(HttpException error, String msg) {
    }

    public void onSuccess(ResponseInfo info) {
    }

    /**
     * The request's URL.
     */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
