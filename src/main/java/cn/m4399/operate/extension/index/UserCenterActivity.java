/*
 * Activity that hosts user-center fragments such as customer service. It slides in from the bottom
 * when the configured orientation is portrait and from the right otherwise, and it makes the
 * navigation bar transparent on API 21 and later.
 */
package cn.m4399.operate.extension.index;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import cn.m4399.operate.ResourceUtil;
import cn.m4399.operate.support.app.AbsActivity;

public class UserCenterActivity extends AbsActivity {
    private void applyTransition() {
        boolean isPortrait = UserCenterHelper.isPortrait();
        int enterAnim = ResourceUtil.getAnimRes(isPortrait ?
                "m4399_ope_dialog_slide_in_bottom" : "m4399_ope_support_slide_in_right");
        int exitAnim = ResourceUtil.getAnimRes(isPortrait ?
                "m4399_ope_dialog_slide_out_bottom" : "m4399_ope_support_slide_out_right");
        overridePendingTransition(enterAnim, exitAnim);
    }

    private void setTransparentNavBar() {
        // setNavigationBarColor exists only from API 21, so older versions return before touching
        // the window.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        getWindow().setNavigationBarColor(Color.parseColor("#00000000"));
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only takes effect right after finish or an activity start,
        // which is why it follows super.finish here and super.onCreate below.
        applyTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTransition();
        setContentView(ResourceUtil.getLayoutRes("m4399_ope_usercenter_activity"));

        setTransparentNavBar();
    }
}
