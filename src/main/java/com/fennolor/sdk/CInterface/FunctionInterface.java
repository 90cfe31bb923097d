/*
 * Dispatches named requests to Java handlers that each return a string result. hasHandler and
 * action recognise the same four names, and action routes each one to its handler. Three handlers
 * read the shared activity in CInterface.mActivity and return an empty string or "0" when it is
 * null.
 */
package com.fennolor.sdk.CInterface;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class FunctionInterface
{
	public static final String TAG = "FunctionInterface";
	/**
	 * Returns true for exactly the names that action routes and false for any other name.
	 */
	public static boolean hasHandler(String name, HashMap<String, String> data)
	{
		if (name.equals("bugly"))
		{
			return true;
		}
		else if (name.equals("getPackageName"))
		{
			return true;
		}
		else if (name.equals("getInstalledApps"))
		{
			return true;
		}
		else if (name.equals("getInstalledAppNum"))
		{
			return true;
		}
		return false;
	}

	public static String action(String name, HashMap<String, String> data)
	{
		if (name.equals("bugly"))
		{
			return buglyAction(name, data);
		}
		else if (name.equals("getPackageName"))
		{
			return getPackageNameAction();
		}
		else if (name.equals("getInstalledApps"))
		{
			return getInstalledAppsAction(data);
		}
		else if (name.equals("getInstalledAppNum"))
		{
			return getInstalledAppsNumAction();
		}
		// Unknown names yield an empty string, not null.
		return "";
	}

	public static String getPackageNameAction()
	{
		Context context = CInterface.mActivity;
		if (context == null)
		{
			return "";
		}
		return context.getPackageName();
	}

	public static String getInstalledAppsNumAction()
	{
		Context context = CInterface.mActivity;
		if (context == null)
		{
			return "0";
		}

		// Installed app counting is disabled; always reports zero.
		return String.valueOf(0);
	}

	public static String getInstalledAppsAction(HashMap<String, String> data)
	{
		Context context = CInterface.mActivity;
		if (context == null)
		{
			return "";
		}

		try
		{
			// If start or end is missing, both stay at -1. A non-numeric value throws
			// NumberFormatException, which is logged below, and the method still returns an empty
			// string.
			String strStart = data.get("start");
			String strEnd = data.get("end");

			int start = -1;
			int end = -1;

			// Only the range parameters are parsed; the app list itself is not produced.
			if (strStart != null && strEnd != null)
			{
				start = Integer.parseInt(strStart);
				end = Integer.parseInt(strEnd);
			}
		}
		catch (Exception e)
		{
			Log.w(TAG, "", e);
		}

		return "";
	}

	public static String buglyAction(String name, HashMap<String, String> data)
	{
		// Only reached with another name when called directly, because action passes only "bugly"
		// here.
		if (!name.equals("bugly"))
		{
			return "";
		}

		String action = data.get("action");
		if (action.equals("setUserData"))
		{
			String userkey = data.get("userkey");
			String uservalue = data.get("uservalue");
		}
		return "";
	}
}
