/*
 * Holds relative endpoint paths as string constants for captcha, email and SMS codes, for login by
 * captcha, password, token or third-party account, and for real-name binding and account
 * cancellation. It also holds the order creation and cancellation paths for several payment
 * channels. Nothing here builds a full URL; each value is only a path beginning with "/".
 */
package com.fennolor.sdk.constant;

/**
 * 扩展功能服务地址
 */

public class URLFunAdd
{

	// 获取captcha唯一id
	public static final String GetCaptchaRandKeyURL  = "/api/get_rand_for_captcha";
	// 通过验证码注册/登陆
	public static final String LoginWithCaptchaURL  = "/api/loginwithcaptcha";
	// 获取email验证码
	public static final String GetEmailVerifyCodeURL  = "/api/get_email_captcha";
	// 获取email验证码 id
	public static final String GetEmailVerifyRandKeyURL = "/api/get_rand_for_emailcaptcha";

    // 第三方登陆
    public static final String ThirdLoginURL = "/api/thirdaccountlogin";
    // 新支付
	public static final String CREATE_WXPAY_ORDER_URL = "/api/get_wxpay_billid_with_openid";// 微信支付入口
	
	// 新用户中心
	public static final String NEW_USER_CENTER_URL  = "/newusercenter/getusercenterjsp";


    // 获取sig
    public static final String GetSigURL = "/api/sig";

    // 校验code
    public static final String WIN_START_LOGIN  = "/service/code/verify";

    // 账号注销
    public static final String ACCOUNT_CANCEL_DELETE_URL = "/usercenter/deleteaccountcancel";

    // 取消订单
    public static final String CANCEL_BILLID = "/api/cancel_billid_with_openid";

    //抖音支付code
    public static final String GET_DYPAY_GAME_CODE = "/api/getTikTokUserInfo";
    //抖音支付统一下单接口
    public static final String CREATE_DYPAY_ORDER_URL = "/api/getTikTokBillidWithUserId";
    //腾讯支付统一下单接口
    public static final String CREATE_TENPAY_ORDER_URL = "/api/get_qqpay_billid_with_openid";
    //支付宝支付统一下单接口
    public static final String CREATE_ALIPAY_ORDER_URL = "/api/get_alipay_billid_with_openid";
    //沙盒账号发货通知
    public static final String SANDBOX_PAY_URL = "/api/sandboxAccountNotifyAuanyDelivery";
    // 绑定实名
    public static final String BIND_REAL_NAME = "/newusercenter/bindrealname";
    /**
     * A second real-name binding path, under /api rather than /newusercenter like BIND_REAL_NAME
     * above.
     */
    public static final String NEW_BIND_REAL_NAME = "/api/bindRealName";

    /**
     * Unlike most paths here, this one has no /api or /newusercenter segment.
     */
    public static final String PAYNEWSDKURL = "/get_new_payjsp_with_openid";

    /**
     * Named for httpdns statistics; like its neighbours it is only a path.
     */
    public static final String USE_HTTPDNS  = "/api/statistic_httpdns";


    /**
     * These password, token, SMS-captcha and password-recovery paths all sit under /api.
     */
    public static final String LoginWithPassWordURL = "/api/loginwithpasswd";
    public static final String LoginWithTokenURL = "/api/loginwithtoken";
    public static final String RegisterGetCaptchaURL  = "/api/get_sms_captcha"; // 获取手机验证码
    public static final String RetrievePhoneAccountURL  = "/api/findpasswd_by_cellphone"; // 手机号找回密码
    public static final String RetrieveEmailAccountURL  = "/api/findpasswd_by_email"; // 邮箱找回密码

}
