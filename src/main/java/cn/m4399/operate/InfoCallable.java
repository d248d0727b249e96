/*
 * Callable wrapper that runs SystemInfoService.collect with the stored context and parameter map.
 * This lets collection be submitted to an executor and its result read from a Future.
 */
package cn.m4399.operate;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Callable;

final class InfoCallable implements Callable {
    final SystemInfoService owner;
    final Context context;
    final HashMap params;

    InfoCallable(SystemInfoService systemService, Context context, HashMap map) {
        this.owner = systemService;
        this.context = context;
        this.params = map;
    }

    private String collectInfo() throws Exception {
        return SystemInfoService.collect(context, params);
    }

    @Override
    public final Object call() throws Exception {
        return SystemInfoService.collect(context, params);
    }
}
