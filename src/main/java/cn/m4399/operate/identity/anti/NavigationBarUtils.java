/*
 * Finds the height in pixels of the bottom navigation bar, returning 0 when a vendor setting marks
 * the bar as hidden, when the activity's navigation bar background view is missing or not visible,
 * or when the system has no navigation_bar_height dimension.
 */
package cn.m4399.operate.identity.anti;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

/**
 * 底部虚拟导航栏相关的工具类
 */
public class NavigationBarUtils {

	/**
	 * 底部虚拟导航栏是否隐藏
	 *
	 * @param context 上下文
	 * @return true 表示被隐藏 false表示被显示
	 */
	private static boolean isNavBarHiddenSetting(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The setting key depends on the device brand, and any non-zero value counts as
			// hidden; before API 17 the bar is never treated as hidden.
			int navType = Settings.Global.getInt(context.getContentResolver(), getNavBarSettingKey(), 0);
			return navType != 0;
		}
		return false;
	}

	/**
	 * 获取兼容模式下底部导航栏高度
	 *
	 * @param context 上下文
	 * @return 导航栏高度
	 */
	public static int getNavBarHeightCompat(Context context) {
		// The context must be an Activity, because the view check looks up the navigation bar
		// background in its window.
		return isNavBarHiddenSetting(context) ? 0 : getActivityNavBarHeight((Activity) context);
	}

	/**
	 * 获取Activity的底部导航栏高度
	 *
	 * @return 导航栏高度
	 */
	private static int getActivityNavBarHeight(Activity activity) {
		return hasNavBarView(activity) ? readNavBarHeight(activity) : 0;
	}

	/**
	 * 读取导航栏高度
	 */
	private static int readNavBarHeight(Context context) {
		int height = 0;
		// getIdentifier returns 0 when the dimension is absent, which leaves the height at 0.
		int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			height = context.getResources().getDimensionPixelSize(id);
		}
		return height;
	}

	/**
	 * 导航栏背景 view 是否存在且可见
	 *
	 * @return true 存在 false 不存在
	 */
	private static boolean hasNavBarView(Activity activity) {
		View bottomBar = activity.findViewById(android.R.id.navigationBarBackground);
		if (bottomBar == null) {
			return false;
		}
		int visible = bottomBar.getVisibility();
		// The bar counts as present only while its view is VISIBLE.
		return !(visible == View.GONE || visible == View.INVISIBLE);
	}

	/**
	 * 获取手机品牌，返回底部导航设置对应的key，用于判断是否隐藏
	 */
	private static String getNavBarSettingKey() {
		String brand = Build.BRAND;
		String key = "navigationbar_is_min";
		// An empty brand, or a brand not matched below, uses the default key; the comparisons
		// ignore case, and two brands share one key.
		if (TextUtils.isEmpty(brand)) {
			return key;
		}
		if (brand.equalsIgnoreCase("HUAWEI")) {
			key = "navigationbar_is_min";
		} else if (brand.equalsIgnoreCase("XIAOMI")) {
			key = "force_fsg_nav_bar";
		} else if (brand.equalsIgnoreCase("VIVO")) {
			key = "navigation_gesture_on";
		} else if (brand.equalsIgnoreCase("OPPO")) {
			key = "navigation_gesture_on";
		}
		return key;
	}
}
