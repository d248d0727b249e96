/*
 * Contract for a plugin whose only required call is init with an Android Context.
 */
package com.plugin.interfaces;

import android.content.Context;

public abstract interface IPushSystem
{
	public abstract void init(Context paramContext);
}
