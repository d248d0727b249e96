/*
 * Finds resource IDs by name at run time inside the app's own package, so code can reach layouts,
 * strings, drawables and similar resources without compile-time R references. Most methods pass
 * the name and a resource type to Resources.getIdentifier, which returns 0 when nothing matches.
 * The styleable helpers instead read static fields of the nested classes of the package's R class
 * through reflection.
 */
package com.king.zxing.util;

import android.content.Context;

import java.lang.reflect.Field;

public class XRUtils
{
	public static int getLayoutId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getStringId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getDrawableId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getMipmapId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
	}

	public static int getStyleId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getColorId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}

	/**
	 * Queries the "style" type, exactly as getStyleId does.
	 */
	public static int getValuesId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "style", context.getPackageName());
	}

	public static int getStyleableId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "styleable", context.getPackageName());
	}

	public static int getAnimId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	public static int getAttrId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "attr", context.getPackageName());
	}

	public static int getRawId(Context context, String name)
	{
		return context.getResources().getIdentifier(name, "raw", context.getPackageName());
	}

	/**
	 * Loads "<package>.R", finds the nested class whose simple name equals className (e.g.
	 * "styleable" matches R.styleable), and returns the value of its public field named name. That
	 * value is an Integer for a single entry or an int[] for an array. Any reflection exception is
	 * printed and gives null, as does no match.
	 */
	private static Object getResourceId(Context context, String name, String className)
	{
		try {
			String packageName = context.getPackageName() + ".R";
			Class<?>[] classes = Class.forName(packageName).getClasses();
			for (Class<?> clazz : classes) {
				if (clazz.getSimpleName().equals(className)) {
					Field[] fields = clazz.getFields();
					for (Field field : fields) {
						String valueName = field.getName();
						if (valueName.equals(name)) {
							System.out.println(valueName);
							// The fields are static, so no instance is passed.
							return field.get(null);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getStyleable(Context context, String name)
	{
		// Unboxes the Integer found in the styleable class.
		return ((Integer)getResourceId(context, name, "styleable")).intValue();
	}

	public static int[] getStyleableArray(Context context, String name) {
		// Casts the same lookup to an int array, the form that array-typed styleable fields hold.
		return (int[])getResourceId(context, name, "styleable");
	}

	public static int[] getAttrArray(Context context, String name) {
		// Wraps the single attr id in a one-element array; it holds 0 if the name is not found.
		return new int[] { getAttrId(context, name) };
	}
}
