/*
 * Empty subclass that takes all its behavior from the payment library's WeChat pay callback
 * activity.
 */
package com.fennolor.navi.wxapi;

import com.zalmemex.pay.activities.WXPayCallBackActivity;

public class WXPayEntryActivity extends WXPayCallBackActivity {

}
