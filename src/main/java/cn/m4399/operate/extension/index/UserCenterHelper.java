/*
 * Static helpers shared by the user-center dialogs and activity: orientation from the SDK config,
 * dp conversion, placing the rounded content panel against one screen edge, and the local close
 * broadcast. sendCloseBroadcast and createCloseFilter both use CLOSE_ACTION, so every
 * AlHtmlCloseDialog receiver hears each close request. All of these helpers are stateless.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtil;

public class UserCenterHelper {

    private static final String CLOSE_ACTION = "close.user.center.html.dialog";

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = ResourceUtil.getResources2().getDisplayMetrics();
        // applyDimension multiplies by the display density and the cast truncates the result: 10
        // dp at density 2.75 is 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static boolean isPortrait() {
        int orientation = OperateCenter.getInstance().getConfig().getOrientation();
        // Portrait is read from the configured orientation, not from the current device rotation.
        // Only the two portrait constants count as portrait.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    public static void applyCornerPadding(final View parent, View container, int offset) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consume clicks on container so the parent's close handler is not triggered.
            }
        });

        boolean isPortrait = UserCenterHelper.isPortrait();

        int screenWidth = ResourceUtil.getScreenWidth();
        int screenHeight = ResourceUtil.getScreenHeight();
        // Width and height follow the configured orientation, so a portrait config treats the
        // short side as width whatever order the screen size is reported in.
        int width = isPortrait ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        int height = isPortrait ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);

        // Only one side gets padding. In portrait at 1080x1920 with offset 0, the top padding is
        // 1920*3/16 = 360, leaving 13/16 of the height for the panel. In landscape the left
        // padding is 1920*7/16 = 840, leaving 9/16 of the width.
        int horizontalOffset = width * 7 / 16 - offset;
        int verticalOffset = height * 3 / 16 - offset;
        int radius = UserCenterHelper.dpToPx(10);

        parent.setPadding(isPortrait ? 0 : horizontalOffset,
                isPortrait ? verticalOffset : 0, 0, 0);

        // Top-left is always rounded. Portrait adds top-right and landscape adds bottom-left, so
        // the rounded corners face away from the screen edge the panel touches. Containers of any
        // other type get no radii.
        if (container instanceof CornerFrameLayout) {
            ((CornerFrameLayout) container).setCornerRadii(
                    radius, isPortrait ? radius : 0f, 0f, isPortrait ? 0f : radius);
        } else if (container instanceof CornerLinearLayout) {
            ((CornerLinearLayout) container).setCornerRadii(
                    radius, isPortrait ? radius : 0f, 0f, isPortrait ? 0f : radius);
        }
    }

    public static void sendCloseBroadcast(Activity activity) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(CLOSE_ACTION));
    }

    public static IntentFilter createCloseFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_ACTION);
        return intentFilter;
    }
}
