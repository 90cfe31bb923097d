/*
 * Defines string keys, one public constant per message the SDK shows, grouped by comments into SDK
 * start, errors, password checks, account, payment, network, captcha, guest, binding, win login,
 * permissions and plugin tips. Each value is a name, not display text; parameter_error, for
 * instance, is the same name ErrorConstant maps code 10028 to before calling
 * FennoLorSDK.getResourceString. The class holds no state and no methods.
 */
package com.fennolor.sdk.constant;

public class UIStrings {

	//Strings about SDK
	public static final String zl_app_name = "zl_app_name";

	public static final String init_sdk_error = "init_sdk_error";
	public static final String init_sdk_success = "init_sdk_success";
	public static final String start_sdk_success = "start_sdk_success";
	public static final String start_sdk_welcome_login = "start_sdk_welcome_login";
	
	// Errors
	public static final String error_msg_login_error = "error_msg_login_error";
	public static final String error_msg_captcha_code = "error_msg_captcha_code";
	public static final String error_recharge_pay_info = "error_recharge_pay_info";
	/**
	 * Same value as the key ErrorConstant uses for code 10028, so both places name one text.
	 */
	public static final String parameter_error = "parameter_error";
	public static final String plugin_tip_msg = "plugin_tip_msg";

	public static final String error_username_invalied = "error_username_invalied";//用户名不合法
	public static final String error_cellphone_invalied = "error_cellphone_invalied";//手机号不合法
	public static final String error_check_username_file = "error_check_username_file";//检查用户名有不合法/敏感字符
	public static final String error_cannot_get_signautre = "error_cannot_get_signautre";//程序没有获取到包的签名
	
	//StringForPlugin InAlerts
	public final static String error_cannot_change_password = "error_msg_cannot_change_password";
	/**
	 * Same value as error_msg_differ_password in the guest group. Likewise error_illegal_password
	 * and error_length_password equal error_msg_illegal_password and error_msg_length_password, so
	 * either constant gives the same key.
	 */
	public final static String error_differ_password = "error_msg_differ_password";
	public final static String error_illegal_password = "error_msg_illegal_password";
	public final static String error_length_password = "error_msg_length_password";
	public final static String error_illegal_username = "error_msg_illegal_username";
	
	public final static String info_msg_resetpassword =  "info_msg_resetpassword";
	public final static String info_msg_change_succeed=  "info_msg_change_succeed";
	public final static String info_msg_has_no_network =  "info_msg_has_no_network";
	public final static String info_msg_paying = "info_msg_paying";
	
	public final static String account_login = "account_login";

	/**
	 * One key per password check, so each failed rule can show its own message.
	 */
	public final static String error_msg_password_null = "error_msg_password_null";
	public final static String error_msg_username_null = "error_msg_username_null";
	public final static String error_msg_password_have_chinese = "error_msg_password_have_chinese";
	public final static String error_msg_password_have_space = "error_msg_password_have_space";
	public final static String error_msg_password_length = "error_msg_password_length";

	//账号相关提示语
	public final static String guest_user_desc = "guest_user_desc";
	public final static String common_user_desc = "common_user_desc";
	public final static String phone_user_desc = "phone_user_desc";
	public final static String no_user_desc = "no_user_desc";

	//充值相关
	public final static String error_pay_nouser = "error_pay_nouser"; 
	public final static String error_pay_server = "error_pay_server";
	public final static String info_msg_web_loading = "info_msg_web_loading";
	public final static String error_ssl_certificate = "error_ssl_certificate";
	public final static String error_get_alipay_orderinfo = "error_get_alipay_orderinfo";
	public final static String error_get_wxpay_orderinfo = "error_get_wxpay_orderinfo";
	public final static String error_get_wxpayapp_info = "error_get_wxpayapp_info";

	public final static String error_get_tenpayapp_info = "error_get_tenpayapp_info";
	public final static String error_nothave_paytype = "error_nothave_paytype";
	
	public final static String info_get_pay_orderinfo = "info_get_pay_orderinfo";
	
	//网络连接
	public final static String info_msg_network_timeout = "info_msg_network_timeout";
	public final static String info_msg_token_outofdate = "info_msg_token_outofdate";
	public final static String info_msg_network_exception = "info_msg_network_exception";
	public final static String info_msg_registering = "info_msg_registering";
	public final static String info_msg_loading = "info_msg_loading";
	
	//注册密码
	public final static String info_msg_get_captcha = "info_msg_get_captcha";
	public final static String time_after_resend = "time_after_resend";
		
	//guest
	public final static String guest_login_desc = "guest_login_desc";
	/**
	 * These three repeat values from the plugin-alert group above; changing one copy without the
	 * other would make the two fields name different entries.
	 */
	public final static String error_msg_differ_password = "error_msg_differ_password";
	public final static String error_msg_illegal_password = "error_msg_illegal_password";
	public final static String error_msg_length_password = "error_msg_length_password";
	
	public final static String info_bind_guest_account = "info_bind_guest_account";
	public final static String info_register_success = "info_register_success";
	public final static String error_phonenum = "error_phonenum";
	public static final String info_guest_account = "info_guest_account";

	public static final String unbind_phone = "unbind_phone";
	public static final String unbind_phone_success = "unbind_phone_success";
	public static final String bind_phone = "bind_phone";
	public static final String bind_phone_success = "bind_phone_success";
	public static final String bind_success = "bind_success";

	public static final String error_win_login_need_sdk_inited = "error_win_login_need_sdk_inited";
	public static final String error_win_login_need_account_info_error = "error_win_login_need_account_info_error";
	public static final String error_win_login_info_error = "error_win_login_info_error";

	//权限相关
	public static final String permission_title_request = "permission_title_request";
	public static final String permission_title_setting = "permission_title_setting";
	public static final String permission_message_request = "permission_message_request";
	public static final String permission_title_action = "permission_title_action";
	public static final String permission_message_action = "permission_message_action";
	public static final String permission_message_desc = "permission_message_desc";
	public static final String permission_btn_sure = "permission_btn_sure";
	public static final String permission_btn_cancel = "permission_btn_cancel";
	public static final String permission_btn_contuine = "permission_btn_contuine";
	public static final String permission_btn_reset = "permission_btn_reset";
	public static final String permission_btn_setting = "permission_btn_setting";
	public static final String permission_btn_open = "permission_btn_open";

	/**
	 * Holds three keys in the order request, action, desc, and code that reads it by position
	 * depends on that order. The array reference is final, but its elements can still be
	 * reassigned at runtime, and every reader would see the change.
	 */
	public static final String[] permission_message_phone = {permission_message_request, permission_message_action, permission_message_desc};
	public static final String info_is_getting_permission = "info_is_getting_permission";
	public static final String info_get_phone_permission_fail = "info_get_phone_permission_fail";
	public static final String info_not_have_guset_permission = "info_not_have_guset_permission";

	public static final String plugin_tip_delete_left = "plugin_tip_delete_left";
	public static final String plugin_tip_delete_right = "plugin_tip_delete_right";

	public static final String plugin_tip_cancel = "plugin_tip_cancel";
	public static final String plugin_tip_sure = "plugin_tip_sure";

	public static final String error_login_success_showtype_null = "error_login_success_showtype_null";

	public static final String plugin_bind_username = "plugin_bind_username";
	public static final String plugin_unbind_username = "plugin_unbind_username";
	public static final String plugin_update_guest = "plugin_update_guest";
}
