/*
 * Contract for a plugin that takes one-time setup from a Context, Activity resume and pause hooks,
 * and Android's permission-result arguments (request code, permissions, grant results). It also
 * takes report calls for a first payment, payments, activation and registration.
 */
package com.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public abstract interface IAdSystem
{
	public abstract void init(Context paramContext);

	public abstract void onResume(Activity paramActivity);

	public abstract void onPause(Activity paramActivity);

	public abstract void onRequestPermissionsResult(int paramInt, String[] param, int[] paramArrayOfInt);

	public abstract void upFirstPay(double paramDouble, JSONObject paramJSONObject);

	public abstract void upPay(double paramDouble, JSONObject paramJSONObject);

	public abstract void upActive();

	public abstract void upRegister(String paramString1, String paramString2, boolean paramBoolean);
}
