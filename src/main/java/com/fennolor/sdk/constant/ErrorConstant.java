/*
 * Turns numeric server error codes, passed as strings, into localized text. Two private builders
 * each create a Hashtable from code to resource key, one for general errors and one for real-name
 * verification. Each public lookup rebuilds its table on every call, reads the key and hands it to
 * FennoLorSDK.getResourceString. The two lookups differ on a miss: GetErrorDesc falls back to the
 * caller's text, while GetRealNameErrorDesc returns null. No state is kept between calls.
 */
package com.fennolor.sdk.constant;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.util.Hashtable;

public class ErrorConstant {
	
	/**
	 * A new table of 118 entries is built on every call, so nothing outside can change it, and
	 * each lookup pays for all the puts. Keys are exact decimal strings, so "010001" or " 10001"
	 * would not match.
	 */
	private static Hashtable<String, String> getCommonTable()
	{
		Hashtable<String, String> errTable = new Hashtable<String, String>();
		errTable.put("10001", "appid_invalid");
		errTable.put("10002", "account_invalid");
		errTable.put("10003", "password_error");
		errTable.put("10004", "zl_sdk_token_invalid_error_tips");
		errTable.put("10005", "init_guest_failed");
		errTable.put("10006", "failed");
		errTable.put("10007", "account_already_upgrade");
		errTable.put("10008", "smscaptcha_error_or_expire");
		errTable.put("10009", "account_exist");
		errTable.put("10010", "register_failed");
		errTable.put("10011", "account_not_exist");
		errTable.put("10012", "cellphone_invalid");
		errTable.put("10013", "communication_error");
		errTable.put("10014", "guest_upgrade_failed");
		errTable.put("10015", "cellphone_be_used");
		errTable.put("10016", "email_be_used");
		errTable.put("10017", "account_already_bind_cellphone");
		errTable.put("10018", "account_already_bind_email");
		errTable.put("10019", "no_account_bind_this_cellphone");
		errTable.put("10020", "no_account_bind_this_email");
		errTable.put("10021", "status_error");
		errTable.put("10022", "db_error");
		errTable.put("10023", "appid_exist");
		errTable.put("10024", "account_not_bind_cellphone");
		errTable.put("10025", "account_not_bind_email");
		errTable.put("10026", "cellphone_account_can_not_unbind_cellphone");
		errTable.put("10027", "picture_captcha_error");
		errTable.put("10028", "parameter_error");
		errTable.put("10029", "email_invalid");
		errTable.put("10030", "smscaptcha_frequent");
		errTable.put("10031", "emailcaptcha_error_or_expire");

		errTable.put("10032", "redis_cache_failed");
		errTable.put("10033", "pay_same_thing_twice");
		errTable.put("10034", "order_infomation_invalid");
		errTable.put("10035", "billid_not_exist");
		errTable.put("10036", "receipt_bid_not_match_current_appid");
		errTable.put("10037", "receipt_check_invalid");
		errTable.put("10038", "sig_invalid");
		errTable.put("10039", "receipt_match_other_billid");
		errTable.put("10040", "appkey_invalid");
		errTable.put("10041", "product_id_invalid");
		errTable.put("10042", "product_amount_error");
		errTable.put("10043", "apple_server_not_reply");
		errTable.put("10044", "receipt_already_check_success");
		errTable.put("10045", "version_not_match");
		errTable.put("10046", "generate_ali_pay_sign_error");
		errTable.put("10047", "ali_bill_product_info_mismatch");
		errTable.put("10048", "ali_bill_non_final");
		errTable.put("10049", "ali_refund_bill");
		errTable.put("10050", "ali_bill_info_incomplete");
		errTable.put("10051", "ali_procedure_error");
		errTable.put("10052", "ali_seller_info_error");
		errTable.put("10053", "ali_notify_id_already_exist");
		errTable.put("10054", "ali_refund_notify_id_not_exist");
		errTable.put("10055", "parameter_be_illegal_modified");
		errTable.put("10056", "wx_request_order_error");
		errTable.put("10057", "wx_return_parameter_invalid_error");
		errTable.put("10058", "wx_get_prepayid_error");
		errTable.put("10059", "wx_generate_parameter_error_for_sdkclient");
		errTable.put("10060", "wx_procedure_error");
		errTable.put("10061", "wx_bill_non_final");
		errTable.put("10062", "wx_record_fail_bill");
		errTable.put("10063", "wx_transaction_id_already_exist");
		errTable.put("10064", "wx_get_request_content_error");
		errTable.put("10065", "device_uuid_invalid_error");
		errTable.put("10066", "generate_token_error");
		errTable.put("10067", "request_too_frequency");
		errTable.put("10068", "version_out_of_date");
		errTable.put("10069", "generate_sign_error");
		errTable.put("10070", "sms_exceed_limit_error");
		
		// 10071 maps to the same key as 10004 and 10101, so the shown text alone cannot tell these
		// three codes apart.
		errTable.put("10071", "zl_sdk_token_invalid_error_tips");
		
		errTable.put("10072", "account_forbid_login");
		
		errTable.put("10073", "union_get_tn_error");
		errTable.put("10074", "union_validate_error");
		errTable.put("10075", "union_procedure_error");
		errTable.put("10076", "union_query_id_already_exist");
		errTable.put("10077", "get_smscaptcha_rand_sign_invalid");
		errTable.put("10078", "get_smscaptcha_operation_name_invalid");
		errTable.put("10079", "user_can_not_unbind_cellphone");
		errTable.put("10080", "user_can_not_bind_cellphone");
		
		// Numbering jumps here: codes 10081 to 10098 have no entry, so GetErrorDesc returns the
		// fallback for them.
		errTable.put("10099", "third_plat_invalid_error");
		errTable.put("10100", "register_third_accountinfo_error");
		errTable.put("10101", "zl_sdk_token_invalid_error_tips");
		errTable.put("10102", "register_gameuser_error");
		errTable.put("10110", "get_emailcaptch_randsign_invalid");
		errTable.put("10111", "emailcaptch_frequent");
		errTable.put("10112", "third_account_not_exist_error");
		
		errTable.put("10114", "wx_auth_response_error");
		errTable.put("10115", "wx_parse_response_error");
		errTable.put("10133", "wx_init_config_error");

		errTable.put("10136", "game_not_published");

		errTable.put("10137", "sina_init_config_error");
		errTable.put("10138", "sina_auth_response_error");
		errTable.put("10139", "sina_parse_response_error");
		errTable.put("10140", "qq_init_config_error");
		errTable.put("10141", "qq_auth_response_error");
		errTable.put("10142", "qq_parse_response_error");
		errTable.put("10143", "no_fennolor_account_can_not_charge_error");
		errTable.put("10144", "qqpay_request_order_error");
		errTable.put("10145", "qqpay_return_parameter_invalid_error");
		errTable.put("10146", "qqpay_get_prepayid_error");
		errTable.put("10147", "qqpay_generate_parameter_error_for_sdkclient");

		// Codes 10148 to 10178 and the 110xx codes below 11012 have no entry either; only the
		// exact codes listed resolve to a resource key.
		errTable.put("10179", "win_login_scan_client_error");
		errTable.put("10182", "win_login_scan_time_out_error");
		errTable.put("10183", "win_login_scan_hasbeen_login_error");
		errTable.put("11012", "account_cancel_save_failed");
		errTable.put("11013", "account_already_cancel_error");
		errTable.put("11016", "taptap_init_config_error");
		errTable.put("11017", "taptap_auth_response_error");
		errTable.put("11018", "taptap_parse_response_error");
		errTable.put("11027", "tiktok_config_error");
		errTable.put("11028", "tiktok_pre_order_error");
		errTable.put("11029", "tiktok_bill_non_final");
		errTable.put("11030", "tiktok_bill_already_final");
		errTable.put("11031", "tiktok_procedure_error");
		errTable.put("11032", "tiktok_get_code_error");
		errTable.put("11033", "minors_not_supported_to_play_the_game");
		errTable.put("11034", "please_real_name_auth_pay_failed");

		return errTable;
	}
	
	/**
	 * errorCode must not be null, because Hashtable.get throws NullPointerException on a null key. A
	 * code with no entry returns fallback unchanged, or "" when fallback is null, so this method
	 * never returns null.
	 */
	public static String GetErrorDesc(String errorCode, String fallback){
		// A code with no entry yields null, which the next check catches. Every value put above is
		// non-empty, so the empty-string branch only matters if a blank key is added.
		String errorDesc = ErrorConstant.getCommonTable().get(errorCode);
		if (null == errorDesc || errorDesc.equals("")) {
			ZLLog.getInstance().d("Un Defined ErrorCode Type!");
			// Example: GetErrorDesc("10090", "Server busy") logs and returns "Server busy", and
			// GetErrorDesc("10090", null) returns "".
			return fallback == null ? "" : fallback;
		}
		
		// Example: "10003" gives the key password_error, and FennoLorSDK.getResourceString turns
		// that name into the text returned.
		return FennoLorSDK.getResourceString(errorDesc);
	}

	/**
	 * 实名认证提示对应错误码
	 */
	private static Hashtable<String, String> getRealNameTable() {
		// Shares codes 10011, 10013, 10022 and 10101 with the general table but maps them to
		// real-name texts, so the same code reads differently depending on which lookup the caller
		// uses. Four codes, 10013, 10022, 10101 and 10196, all map to the single request_failed
		// key.
		Hashtable<String, String> errTable = new Hashtable<String, String>();
		errTable.put("10011", "zl_common_sdk_real_name_auth_user_not_exists");
		errTable.put("10013", "zl_common_sdk_real_name_auth_request_failed");
		errTable.put("10022", "zl_common_sdk_real_name_auth_request_failed");
		errTable.put("10101", "zl_common_sdk_real_name_auth_request_failed");
		errTable.put("10130", "zl_common_sdk_real_name_auth_account_ready_name");
		errTable.put("10132", "zl_common_sdk_real_name_auth_information_error");
		errTable.put("10134", "zl_common_sdk_real_name_auth_invalid_identity");
		errTable.put("10135", "zl_common_sdk_real_name_auth_name_illegal");
		errTable.put("10195", "zl_common_sdk_real_name_auth_exceed_name_max");
		errTable.put("10196", "zl_common_sdk_real_name_auth_request_failed");
		errTable.put("10197", "zl_common_sdk_real_name_auth_exceed_modify_max");
		errTable.put("10198", "zl_common_sdk_real_name_auth_please_real_auth");
		errTable.put("11019", "zl_common_sdk_real_name_auth_real_name_congest");
		return errTable;
	}

	/**
	 * As with GetErrorDesc, a null errorCode makes Hashtable.get throw NullPointerException. On a
	 * miss this returns null instead of a fallback, so callers must check for null before showing
	 * the text; for example "10001" returns null here even though the general table has it.
	 */
	public static String GetRealNameErrorDesc(String errorCode) {

		String errorDesc = ErrorConstant.getRealNameTable().get(errorCode);
		if (null == errorDesc || errorDesc.equals("")) {

			return null;
		}

		return FennoLorSDK.getResourceString(errorDesc);
	}
}
