package com.fennolor.sdk.util;

/**
 * Step codes are eight-digit strings whose first digit names the module: 1 init, 2 UI, 3 pay, 4
 * feature, 9 network. Every value is distinct, and a new code takes the next unused number in its
 * module. Existing values keep their number, since each one names a single step.
 */
public class LogStep {
    /** 模块 1000 初始化，2000 UI相关，3000 支付，4000 功能相关，9000 网络*/

    /** 初始化步骤 */

    /** 模块：初始化 开始初始化**/
    public static final String STEPCODE_INIT = "10000000"; //初始化
    /** 模块：初始化 Context为null **/
    public static final String STEPCODE_INIT_CONTEXT_NULL = "10000001"; //初始化参数为空
    /** 模块：初始化 当前无网络**/
    public static final String STEPCODE_INIT_NO_NETWORK = "10000002"; //初始化当前无网络
    /** 模块：初始化 获取getDeviceId成功**/
    public static final String STEPCODE_INIT_GET_DEVICE_ID_SUCCESS = "10000003"; //获取设备ID成功
    /** 模块：初始化 获取getDeviceId失败**/
    public static final String STEPCODE_INIT_GET_DEVICE_ID_FAILED = "10000004"; //获取设备ID失败
    /** 模块：初始化 获取dns失败**/
    public static final String STEPCODE_INIT_GET_HTTP_DNS_FAIL = "10000005"; //获取dns失败
    /** 模块：初始化 获取dns成功**/
    public static final String STEPCODE_INIT_GET_HTTP_DNS_SUCCESS = "10000006"; //获取dns成功
    /** 模块：初始化 初始化成功**/
    public static final String STEPCODE_INIT_SUCCESS = "10000007"; //初始化成功
    /** 模块：初始化 网络准备**/
    public static final String STEPCODE_INIT_DNS = "10000008"; //网络准备
    /** 模块：第三方版本判断**/
    public static final String STEPCODE_INIT_THIRD_VERSION = "10000009"; //第三方版本号
    /** 模块：推送权限**/
    public static final String STEPCODE_IS_OPEN_PUSH_PERMISSION = "10000010"; //推送权限



    /** UI相关 开始界面*/

    public static final String STEPCODE_UI_PHONE_NUMBER_LOGIN = "20000001"; //手机登录
    /**
     * UI codes count up from 20000001, one per screen, so 20000008 is the next free number.
     */
    public static final String STEPCODE_UI_ACCOUNT_PWD_LOGIN = "20000002"; //密码登录
    public static final String STEPCODE_UI_ACCOUNT_AGAIN_LOGIN = "20000003"; //再次登录页面
    public static final String STEPCODE_UI_GUEST_UPDATE = "20000004"; //游客升级
    public static final String STEPCODE_UI_RESET_PWD = "20000005"; //重置密码
    public static final String STEPCODE_UI_AGREEMENT = "20000006"; //本地添加协议界面
    public static final String STEPCODE_UI_REGISTER = "20000007"; //本地注册界面


    /** 付方面 开始付费*/
    public static final String STEPCODE_PAY = "30000001"; //开始付费
    /**
     * Pay codes run from 30000001 to 30000016. The last three, fail, cancel and success, are the
     * outcomes of a pay operation.
     */
    public static final String STEPCODE_PAY_CONTEXT_NULL = "30000002";//call pay Context null 参数为空
    public static final String STEPCODE_PAY_NOT_LOGIN = "30000003";//not login 未登录
    public static final String STEPCODE_PAY_LISTENER_NULL = "30000004";//callback  null 参数为空
    public static final String STEPCODE_PAY_PARAM_NULL = "30000005";//param null 参数为空
    public static final String STEPCODE_PAY_ORDER = "30000006";//order 下单
    public static final String STEPCODE_PAY_APP_NOT_SUPPORT = "30000007";//app not Support没有支持app
    public static final String STEPCODE_PAY_ORDER_RESPONSE_CODE_ERROR = "30000008";//pay errorcode
    public static final String STEPCODE_PAY_ORDER_PARAM_NULL = "30000009";//order param null 下单参数为空
    public static final String STEPCODE_PAY_ORDER_EXCEPTION = "30000010";//pay excetion
    public static final String STEPCODE_PAY_ORDER_SUCCESS = "30000011";//pay 下单操作成功
    public static final String STEPCODE_PAY_ERROR_CANCEL_RESPONSE = "30000012";//error and cancel 错误应答回调
    public static final String STEPCODE_PAY_UNKNOWN_TYPE = "30000013";//pay  unknown支付操作未知类型
    public static final String STEPCODE_PAY_FAIL = "30000014";//pay  fail 支付操作失败
    public static final String STEPCODE_PAY_CANCEL = "30000015";//pay  cancel 支付操作取消
    public static final String STEPCODE_PAY_SUCCESS = "30000016";//pay  success 支付操作成功


    /** 功能点*/


    public static final String STEPCODE_SET_AUANY_INFO = "40000001";//ua info
    /**
     * Feature codes count up from 40000001, one per feature entry point.
     */
    public static final String STEPCODE_USERCENTER = "40000002";//user center
    public static final String STEPCODE_LOGOUT = "40000003";//logout
    public static final String STEPCODE_LOGIN_PAGE = "40000004";//login page
    public static final String STEPCODE_QUICK_LOGIN = "40000005";//quicklogin
    public static final String STEPCODE_ANTI_ADDICTION = "40000006";//anti addic
    public static final String STEPCODE_OPEN_URL = "40000007";//open url
    public static final String STEPCODE_BIND_REAL_NAME = "40000008";//bind real name

    /**
     * Third-party logout and login each take a pair of codes, success followed by failed.
     */
    public static final String STEPCODE_THIRD_LOGOUT_SUCCESS = "40000009";//third logout success
    public static final String STEPCODE_THIRD_LOGOUT_FAILED = "40000010";//third logout failed
    public static final String STEPCODE_THIRD_LOGIN_SUCCESS = "40000011";//third login success
    public static final String STEPCODE_THIRD_LOGIN_FAILED = "40000012";//third login failed


    /** 网络模块 9000*/

    public static final String STEPCODE_HTTP_START = "90000000"; //请求开始
    /**
     * Network codes start at 90000000 for the request start and give one code to each outcome
     * after it. 90000006 covers exceptions other than timeout and connect failure.
     */
    public static final String STEPCODE_HTTP_SUCCESS = "90000001"; //请求成功
    public static final String STEPCODE_HTTP_SERVER_ERROR_CODE = "90000002";//服务器错误码
    public static final String STEPCODE_HTTP_SERVER_JSON_EXCEPTION = "90000003";//服务器JSON异常
    public static final String STEPCODE_HTTP_CONNECT_TIMEOUT = "90000004"; //超时
    public static final String STEPCODE_HTTP_CONNECT_FAIL = "90000005"; //连接失败
    public static final String STEPCODE_HTTP_EXCEPTION = "90000006"; //其他异常
}
