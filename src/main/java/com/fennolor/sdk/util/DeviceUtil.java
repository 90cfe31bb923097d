/*
 * Collects device and network facts for the SDK as plain strings: connectivity, network type with
 * the SIM operator, memory, OS version, model, a phone or tablet guess and a device identifier.
 * The network, memory and hardware getters catch exceptions, log them and fall back to an empty
 * string, 0, false or "android_phone". Permission checks go through the SDK's current context, not
 * the Activity that is passed in. The device identifier is looked up in the DEVICE_ID reference,
 * then in the SAVE_UNIQUEID string, then in the account info's local store under the "uniqueid"
 * key. If none of these holds one, a new random identifier is generated and saved.
 */
package com.fennolor.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 硬件信息工具类
 */
public final class DeviceUtil {

	private static final String TAG = "DeviceUtil";

	/**
	 * Returns true only when act is non-null, the SDK context holds ACCESS_NETWORK_STATE and an
	 * active network reports itself available; any exception also yields false.
	 */
	public static boolean isNetworkAvailable(Activity act){
		boolean isAvailable = false;
		try {
			if (act != null){
				if(hasPermission(Manifest.permission.ACCESS_NETWORK_STATE))//存在该权限才获取
				{
					ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (cm.getActiveNetworkInfo() != null){
						isAvailable = cm.getActiveNetworkInfo().isAvailable();
					}					
				}
			}
		} catch (Exception e) {
			ZLLog.getInstance().d(e.getMessage());
		}
		return isAvailable;
	}
	
	/**
	 * Wi-Fi returns "wifi" with no carrier prefix. Any other case that passes the permission and
	 * null checks returns the SIM operator, an underscore and the generation, such as the operator
	 * code plus "_4g" for LTE. When there is no active network, or it is neither Wi-Fi nor mobile,
	 * the result ends in a bare "_". A missing permission, a null act or an exception gives an
	 * empty string.
	 */
	public static String getNetworkAccess(Activity act){
		String networkType = "";
		try {
			if(hasPermission(Manifest.permission.ACCESS_NETWORK_STATE))//存在该权限才获取
			{
				if(act != null){
					ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni = cm.getActiveNetworkInfo();
					if (ni != null) {
						if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
							return "wifi";
						} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) { // mobile network
							int mobileType = ni.getSubtype();
							networkType = "";
							switch (mobileType) {
							case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g	
							case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g	
							case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g						
								networkType = "2g";
								break;
							case TelephonyManager.NETWORK_TYPE_HSDPA: // 联通3g
							case TelephonyManager.NETWORK_TYPE_EVDO_B: // 电信3g
							case TelephonyManager.NETWORK_TYPE_EVDO_0: // 电信3g	
							case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g	
							case TelephonyManager.NETWORK_TYPE_UMTS: // 联通3g
								networkType = "3g";
								break;
							// LTE is reported as 4g; any subtype not listed leaves the type
							// empty.
							case TelephonyManager.NETWORK_TYPE_LTE:
								networkType = "4g";
								break;
							default:
								networkType = "";
								break;
							}
						}
					}
					//加个运营商类型
					networkType = getDeviceCarrier(act)+"_" + networkType;
				}				
			}
		} catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().d(TAG+"isNetworkAvailable Exception "+e.getMessage());
		}
		return networkType;
	}
	
	/**
	 * 获取设备运营商
	 * 
	 * @param context
	 * @return
	 */
	public static String getDeviceCarrier(Context context) {
		String carrier = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getSimOperator gives the SIM's operator code; if the lookup throws, for example on a
			// null context, the empty default is kept.
			carrier = telephonyManager.getSimOperator();
		} catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().e(TAG+"getDeviceCarrier Exception ",e);
		}
		return carrier;
	}


	/**
	 * 获取设备内存剩余情况
	 * 
	 * @return xxxxxx_yyyyy字符串，xxxxxx总内存容量MB，yyyyy剩余内存容量MB
	 */
	public static String getSystemMemory(Context context) {
		String memories = "";
		try {
			String totalMemory = String.valueOf(getSystemTotalMemory(context));
			String availMemory = String.valueOf(getSystemAvailableMemory(context));
			// Both numbers are turned into decimal text and parsed back. The pair is kept only
			// when available does not exceed total; otherwise, or on a parse error, the empty
			// string is returned.
			if(totalMemory != null && availMemory != null
					&& !"".equals(totalMemory) && !"".equals(availMemory)
					&& Integer.valueOf(availMemory) <= Integer.valueOf(totalMemory))
			{
				// The second field is the available MB: 4096 total and 1500 available would give
				// "4096_1500".
				memories = totalMemory+"_"+availMemory;
			}
		} catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().e(TAG+"getSystemMemory Exception ",e);
		}

		return memories;
	}

	/**
	 * 获取Android系统版本号
	 * 
	 * @return
	 */
	public static String getAndroidSysVersion() {
		String sysVersion = "";
		try {
			sysVersion = android.os.Build.VERSION.RELEASE;
		} catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().e(TAG+"getAndroidSysVersion Exception ",e);
		}
		return sysVersion;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		String deviceModel = "";
		try {
			deviceModel = android.os.Build.MODEL;
		} catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().e(TAG+"getDeviceModel Exception ",e);
		}
		return deviceModel;
	}
	
	/**
	 * 设备系统总内存容量，当前固定返回0
	 * 
	 * @return
	 */
	public static long getSystemTotalMemory(Context context) {
		return 0L;
	}

	// 获取手机内存剩余容量
	public static long getSystemAvailableMemory(Context context) {
		long availableMemory = 0;
		try {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(info);
			// availMem is in bytes, and two divisions by 1024 give whole megabytes, truncated:
			// 1,610,612,736 bytes becomes 1536. Any failure returns 0.
			availableMemory = info.availMem / 1024 / 1024;
		} catch (Exception e) {
			Log.w(TAG, "",e);
		}
		return availableMemory;
	}

	/**
	 * Android 6.0
	 * 
	 * @return 是否存在 permission 权限 true ：存在 false：不存在
	 */
	public static boolean hasPermission(String permission) {
		// Without an SDK context every permission counts as missing.
		if (!FennoLorSDK.checkCurContext()) {
			return false;
		} else {
			// Runtime permissions exist from Android 6.0 (API 23); below that they are granted at
			// install time, so true is returned.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				return FennoLorSDK.getCurContext().checkSelfPermission(
						permission) == PackageManager.PERMISSION_GRANTED;
			} else {
				return true;
			}
		}
	}
	
	private final static String DEVICE_TYPE_PAD = "android_pad";
	private final static String DEVICE_TYPE_PHONE = "android_phone";
	
	/**
	 * 获取设备类型 平板还是手机 平板 android_pad 手机 android_phone
	 * 
	 * @param activity
	 * @return
	 */
	public static String getDeviceType(Activity activity) {
		String device_type = DEVICE_TYPE_PHONE;
		try {
			final WindowManager wm = (WindowManager) activity.getSystemService( Context.WINDOW_SERVICE );
			final Display display = wm.getDefaultDisplay();

			// 创建一个DisplayMetrics对象
			DisplayMetrics metrics = new DisplayMetrics();
					
			// 将当前窗口的一些信息放进metrics对象中
			display.getMetrics( metrics );
			
			// 手机物理尺寸
			double width = metrics.widthPixels;
			double height = metrics.heightPixels;
			// Dividing pixels by dots per inch gives the width and height in inches, and the
			// diagonal is their Pythagorean sum. At 1080 x 1920 pixels and 440 dpi on both axes
			// this gives about 2.45 and 4.36 inches and a diagonal near 5.0, so the device stays a
			// phone.
			double x = Math.pow( width / metrics.xdpi, 2 );
			double y = Math.pow( height / metrics.ydpi, 2 );
			double diagonal_size = Math.sqrt( x + y );
			// Six inches or more counts as a tablet; a null activity or any other exception falls
			// back to phone.
			if( diagonal_size >= 6 )
			{
				device_type = DEVICE_TYPE_PAD;
			}
		} catch (Exception e) {
			Log.w(TAG, "",e);
			ZLLog.getInstance().d(TAG+"getDeviceType Exception "+e.getMessage());
			device_type = DEVICE_TYPE_PHONE;
		}
		return device_type;	
	}
	
	private static final String SDK_UNIQUE_ID = "uniqueid";
	/**
	 * In-memory device ID returned by getDeviceId; a null or empty value means it has not been
	 * resolved yet.
	 */
	private static final AtomicReference<String> DEVICE_ID = new AtomicReference<String>();
	/**
	 * Filled by getCacheDeviceId once it has read or created a value, so later lookups skip the
	 * account store.
	 */
	private static String SAVE_UNIQUEID = "";

	/**
	 * 获取设备唯一值
	 */
	public static String getDeviceId(ZLCallbackListener listener) {
		// 第一次获取后缓存
		if (TextUtils.isEmpty(DEVICE_ID.get())) {
			DEVICE_ID.set(getCacheDeviceId());
		}
		// The listener is called synchronously with the same value that is returned.
		if (listener != null) {
			listener.onResponse(ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS, DEVICE_ID.get());
		}
		return DEVICE_ID.get();
	}

	private static void getDeviceIdByNoneOAID(Context context, ZLCallbackListener listener) {
		if (TextUtils.isEmpty(DEVICE_ID.get())) {
			String android_id = getAndroidId(context);
			DEVICE_ID.set("2_" + MD5Util.MD5Encode(android_id, ""));
		}
		if (TextUtils.isEmpty(DEVICE_ID.get())) {
			DEVICE_ID.set(FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID));
			if (!TextUtils.isEmpty(DEVICE_ID.get())) {
				listener.onResponse(ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS, DEVICE_ID.get());
				return;
			}

			DEVICE_ID.set("3_" + MD5Util.MD5Encode(getNewCreateUniqueId(), ""));
			FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, DEVICE_ID.get());
		}
		listener.onResponse(ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS, DEVICE_ID.get());
	}

	/**
	 * 获取 androidid
	 *
	 * @return
	 */
	private static String getAndroidId(Context context) {
		String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID is normalized to an empty string.
		return TextUtils.isEmpty(android_id) ? "" : android_id;
	}

	private static String getNewCreateUniqueId() {
		if (!FennoLorSDK.checkCurContext()) {
			return "";
		}
		// Concatenates a random UUID, the current time in milliseconds and three random letters or
		// digits; without an SDK context it returns an empty string.
		return UUID.randomUUID().toString() + System.currentTimeMillis() + getRandomStr(3);
	}

	private static String getRandomStr(int nLen) {
		char[] str_num = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
				'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1',
				'2', '3', '4', '5', '6', '7', '8', '9' };
		StringBuffer randomStr = new StringBuffer();
		Random r = new Random();
		// The counter advances only when a character is appended; nextInt(36) yields 0 to 35,
		// which matches the 36-entry alphabet, so each pass appends one.
		for (int i = 0; i < nLen;) {
			int t = Math.abs(r.nextInt(36));
			if (t >= 0 && t < str_num.length) {
				randomStr.append(str_num[t]);
				i++;
			}
		}
		return randomStr.toString();
	}

	/**
	 * 获取设备唯一值 该唯一值由自己创建
	 */
	private static String getCacheDeviceId() {

		// Lookup order: the static SAVE_UNIQUEID, then the value stored under "uniqueid" in the
		// account info, then a newly generated ID that is stored there for later runs.
		String uniqueID = SAVE_UNIQUEID;

		if (uniqueID != null && !uniqueID.equals("")) {
			ZLLog.getInstance().d(TAG+" DeviceUtil getCacheDeviceId return SAVE_UNIQUEID!");
			return uniqueID;
		} else if (!FennoLorSDK.checkCurContext()) {
			ZLLog.getInstance().d(TAG+" DeviceUtil getCacheDeviceId activity error!");
			return "";
		}

		uniqueID = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);

		if (uniqueID == null || TextUtils.isEmpty(uniqueID)) {
			uniqueID = getNewCreateUniqueId();
			FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID, uniqueID);
		}
		// Caching here lets later calls return without touching the account store.
		SAVE_UNIQUEID = uniqueID;
		return uniqueID;
	}

}
