/*
 * Tracks requests built on the xutils callback base so all of them can be flagged as cancelled at
 * once. A request adds itself to a shared static list when the no-argument a() runs. It removes
 * itself when the a overload taking an exception and text, or the one taking an i, runs. cancelAll
 * only sets each listed request's cancelled flag and empties the list, so subclasses must check
 * isCancelled to act on it.
 */
package com.welvaren.tempaccount.login.callback;

import com.welvaren.xutils.c.i;

import java.util.ArrayList;
import java.util.Iterator;

public class CancellableRequest extends com.welvaren.xutils.c.a.d {
    /**
     * Shared by all instances and not synchronized. The contains check keeps each request in the
     * list at most once.
     */
    private static ArrayList pendingRequests = new ArrayList();
    private boolean cancelled = false;

    private static void addPending(CancellableRequest request) {
        try {
            if (request != null) {
                // A request whose a() runs twice is still listed only once.
                if (!pendingRequests.contains(request)) {
                    pendingRequests.add(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void removePending(CancellableRequest requestObj) {
        try {
            if (requestObj != null && pendingRequests.contains(requestObj)) {
                pendingRequests.remove(requestObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAll() {
        Iterator it = pendingRequests.iterator();
        while (true) {
            while (it.hasNext()) {
                CancellableRequest request = (CancellableRequest) it.next();
                if (request != null) {
                    // Only sets the flag. Nothing here stops the underlying transfer.
                    request.cancel();
                }
            }
            // The list is emptied after flagging, so a request that finishes later finds nothing
            // to remove.
            pendingRequests.clear();
            return;
        }
    }

    @Override
    public void a() {
        super.a();
        addPending(this);
    }

    @Override
    public void a(long totalInput, long currentInput, boolean isSuccess) {
        // Only forwards progress to the base class. Progress does not change list membership.
        super.a(totalInput, currentInput, isSuccess);
    }

    @Override
    public void a(com.welvaren.xutils.b.b httpException, String text) {
        removePending(this);
    }

    @Override
    public void a(i info) {
        removePending(this);
    }

    public void logFailure(String arg, com.welvaren.xutils.b.b httpException, String text) {
        httpException.printStackTrace();
    }

    public void logSuccess(String result, i info) {
    }

    public void cancel() {
        this.cancelled = true;
    }

    protected boolean isCancelled() {
        return this.cancelled;
    }
}
