/*
 * Empty subclass that takes all its behavior from the share library's WeChat entry activity.
 */
package com.fennolor.navi.wxapi;

import com.zalmemex.share.activities.ShareSDKWXEntryActivity;

public class WXEntryActivity extends ShareSDKWXEntryActivity {
}
