/*
 * Empty subclass that takes all its behavior from the payment library's callback activity.
 */
package com.fennolor.navi.tenapi;

import com.zalmemex.pay.activities.TenPayCallBackActivity;

public class TenPayCallbackActivity extends TenPayCallBackActivity {
}
