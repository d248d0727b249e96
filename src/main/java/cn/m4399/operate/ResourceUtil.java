/*
 * Resolves app resources by name through Resources.getIdentifier against the application's own
 * package, and reads values by id or by name. Every method goes through
 * AppContext.getAppContext(), so that context must exist before any call. An unknown name resolves
 * to id 0, and reading a value for id 0 throws Resources.NotFoundException.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Util to get resources
 */
public class ResourceUtil {
    public static boolean getBooleanValue(String resName) {
        int resId = getResourceId(resName, "bool");
        // An unknown name gives id 0, so getBoolean throws Resources.NotFoundException here.
        return getResources2().getBoolean(resId);
    }

    public static int getBoolId(String resName) {
        return getResourceId(resName, "bool");
    }

    public static int getColorById(int id) {
        return getResources2().getColor(id);
    }

    public static int getColorRes(String resName) {
        return getResourceId(resName, "color");
    }

    public static int getColorValue(String resName) {
        int resId = getResourceId(resName, "color");
        return getResources2().getColor(resId);
    }

    public static int getDimenRes(String resName) {
        return getResourceId(resName, "dimen");
    }

    public static int getDimensionOffset(int id) {
        // The dimension is converted to pixels and truncated to an integer.
        return getResources2().getDimensionPixelOffset(id);
    }

    public static int getDimensionOffsetValue(String resName) {
        int resId = getResourceId(resName, "dimen");
        return getResources2().getDimensionPixelOffset(resId);
    }

    public static Drawable getDrawableById(int id) {
        return getResources2().getDrawable(id);
    }

    public static int getDrawableId(String resName) {
        return getResourceId(resName, "drawable");
    }

    public static Drawable getDrawableByName(String resName) {
        return getResources2().getDrawable(getDrawableId(resName));
    }

    public static int getIdRes(String resName) {
        return getResourceId(resName, "id");
    }

    public static int getIntegerRes(String resName) {
        return getResourceId(resName, "integer");
    }

    public static int getIntegerValue(int resId) {
        return getResources2().getInteger(resId);
    }

    public static int getIntegerByName(String resName) {
        int resId = getResourceId(resName, "integer");
        return getResources2().getInteger(resId);
    }

    public static int getLayoutRes(String resName) {
        return getResourceId(resName, "layout");
    }

    public static int getRawRes(String resName) {
        return getResourceId(resName, "raw");
    }

    public static String getStringValue(int resId) {
        // Strings come from the application context, so they follow its current locale
        // configuration.
        return getContext().getString(resId);
    }

    public static String getStringByName(String resName) {
        int resId = getResourceId(resName, "string");
        return getContext().getString(resId);
    }

    public static int getStringRes(String resName) {
        return getResourceId(resName, "string");
    }

    public static int getStyleRes(String resName) {
        return getResourceId(resName, "style");
    }

    public static String getFormattedString(String name, Object... args) {
        // The args are applied with String.format rules, so their count and types must match the
        // placeholders in the string.
        return getContext().getString(getStringRes(name), args);
    }

    public static String getFormattedStringById(int id, Object... args) {
        return getContext().getString(id, args);
    }

    public static int getAnimRes(String resName) {
        return getResourceId(resName, "anim");
    }

    public static int getArrayRes(String resName) {
        return getResourceId(resName, "array");
    }

    public static int getScreenHeight() {
        // Read from the current display metrics, so the values swap when the screen rotates.
        return getResources2().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getResources2().getDisplayMetrics().widthPixels;
    }

    public static Resources getResources2() {
        return getContext().getResources();
    }

    private static Context getContext() {
        return AppContext.getAppContext();
    }

    private static int getResourceId(String resName, String resType) {
        // The lookup uses the application package name, so resources merged into the app from a
        // library resolve as well.
        return getResources2().getIdentifier(resName, resType, getContext().getPackageName());
    }

    public static int dpToPx(float dpValue) {
        final float scale = getResources2().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
}
