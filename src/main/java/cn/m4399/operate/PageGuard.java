/*
 * Decides whether an activity may keep running. A missing, detached or finishing activity is only
 * logged. A null OperateCenter config also shows a toast and finishes the activity. isNotLoggedIn
 * reuses the config test plus the login flag.
 */
package cn.m4399.operate;

import android.app.Activity;

public class PageGuard {
    public static boolean isPageExpired(Activity activity) {
        if (activity == null || activity.getApplicationContext() == null || activity.isFinishing()) {
            Logger.errorObject("页面已过期~");
            return true;
        }
        boolean finished = OperateCenter.getInstance().getConfig() == null;
        if (finished) {
            NoticeToast.show("页面已过期");
            activity.finish();
            return true;
        }
        return false;
    }

    public static boolean isNotLoggedIn() {
        return OperateCenter.getInstance().getConfig() == null || !OperateContext.getInstance().isLoggedIn();
    }
}
