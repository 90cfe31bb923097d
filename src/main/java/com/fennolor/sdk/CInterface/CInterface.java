/*
 * Holds a static Activity reference, set by SDKBase.bindActivity and null until then.
 */
package com.fennolor.sdk.CInterface;

import android.app.Activity;

/**
 * The game's side of the C interface: holds the game's Activity, which FunctionInterface's
 * handlers read.
 */
public class CInterface
{
	public static Activity mActivity = null;
}
