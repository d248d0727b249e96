/*
 * Looks up resource ids by name at runtime, so code can reach the host app's layouts, views,
 * strings and styles without compile-time R references. Most methods call Resources.getIdentifier
 * with a fixed type and the context's package name; it returns 0 when nothing matches. The
 * styleable helpers instead use reflection on the nested classes of the app's generated R class,
 * which can return whole int arrays.
 */
package com.sp.sdk.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class XResourceUtil {

    /**
     * Every getIdentifier-based method searches only the package from context.getPackageName(), so
     * resources of other packages are not found and yield 0.
     */
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    /**
     * Uses the "style" type, so for the same name it returns the same id as getStyleId.
     */
    public static int getValuesId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getStyleableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

    public static int getAttrId(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    public static int getRawId(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * Loads "<package>.R", finds the nested class whose simple name equals type, then returns the
     * value of the public field named name. Returns null when no class or field matches.
     */
    private static Object getResourceId(Context context, String name, String type) {
        String packageName = context.getPackageName() + ".R";
        try {
            Class<?>[] classes = Class.forName(packageName).getClasses();

            for (Class<?> cls : classes) {
                // For example, type "styleable" selects R.styleable. The first field whose name
                // equals the argument is returned.
                if (cls.getSimpleName().equals(type)) {
                    for (Field field : cls.getFields()) {
                        String xname = field.getName();
                        if (xname.equals(name)) {
                            System.out.println(xname);
                            // R fields are static, so a null receiver is accepted. The value comes
                            // back boxed: an Integer for a single id, or an int[] for a styleable
                            // array.
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as the R class not loading under the package name, is printed here
            // and the method falls through to return null.
            e.printStackTrace();
        }
        return null;

    }

    public static int getStyleable(Context context, String name) {
        // Returns 0 when the lookup returns null, and the cast fails if the field is an int[].
        Object id = getResourceId(context, name, "styleable");
        return id == null ? 0 : (Integer) id;
    }

    public static int[] getStyleableArray(Context context, String name) {
        // Yields null when the reflective lookup finds no matching field.
        return (int[]) getResourceId(context, name, "styleable");
    }

    /**
     * Wraps one attribute id in a one-element array. The element is 0 if the name is not found.
     */
    public static int[] getAttrArray(Context context, String name) {
        return new int[]{getAttrId(context, name)};
    }
}
