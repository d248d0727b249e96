/*
 * Shows short or long Android toasts, optionally prefixed with "[Client]：". The int overloads
 * first resolve a string resource id through Context.getString, which throws for an unknown id. As
 * with any Toast.makeText call, callers need a thread with a Looper, normally the main thread.
 */
package com.sp.sdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void toastLong(Context context, String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
    }

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public static void clientToastLong(Context context, String msg) {
        Toast.makeText(context,"[Client]："+msg,Toast.LENGTH_LONG).show();
    }

    public static void clientToastShort(Context context, String msg) {
        Toast.makeText(context,"[Client]："+msg,Toast.LENGTH_SHORT).show();
    }

    public static void clientToastLong(Context context, int msgResid) {
        String msg = context.getString(msgResid);
        Toast.makeText(context,"[Client]："+msg,Toast.LENGTH_LONG).show();
    }

    public static void clientToastShort(Context context, int msgResid) {
        String msg = context.getString(msgResid);
        Toast.makeText(context,"[Client]："+msg,Toast.LENGTH_SHORT).show();
    }

}
