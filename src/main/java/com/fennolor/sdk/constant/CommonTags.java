/*
 * Groups fixed tags into nested holder classes: pay channel tags, operation names,
 * password-recovery field names and two pay request flags. No state is kept; callers compare or
 * send these values, so changing one changes what is matched or sent.
 */
package com.fennolor.sdk.constant;

public class CommonTags {
	
	public final static class PayTypeTags {
		public final static String WECHATPAY_TAG = "wechatpay";
		public final static String ALIPAY_TAG = "alipay";
		/**
		 * Field name and value differ here: MQQOPENPAY_TAG holds "tenpay".
		 */
		public final static String MQQOPENPAY_TAG = "tenpay";
		
		//tiktok
		public final static String TIKTOK_TAG = "tiktok";
	}

	public final static class OperationNameTags {
		public final static String GUESTUPDATE_TAG = "upgrade";
		public final static String LOGIN_TAG = "login";
		public final static String RESETPWD_TAG = "getbackpasswd";
	}

	public final static class RetrievePasswordTags {
		public final static String ACCOUNT_PHONE_CAPTCHA = "smscaptcha";
		public final static String ACCOUNT_EMAIL_CAPTCHA = "emailcaptcha";
		public final static String ACCOUNT_PHONENUMBER = "cellphone";
		public final static String ACCOUNT_EMAIL_ADDR = "email";
	}

	public final static class PayRequestFlagTags {
		public final static int WX_PAY_FLAG = 1;
		public final static int TEN_PAY_FLAG = 2;
	}
}
