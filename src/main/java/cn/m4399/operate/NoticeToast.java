/*
 * Static helpers. Toasts always use AppContext's application context, so no activity is needed,
 * while launch uses the context the caller passes.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Short notices to the user, shown as toasts on the application context.
 */
public class NoticeToast {

    public static void show(int resId) {
        show(ResourceUtil.getStringValue(resId));
    }

    public static void show(CharSequence text) {
        Toast.makeText(AppContext.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the activity of the intent; an intent that nothing handles is only logged.
     */
    public static void launch(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.exception(e, "No activity for %s", intent);
        }
    }
}
