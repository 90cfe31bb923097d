/*
 * Hosts the sign-in screens as fragments in one full-screen activity: onCreate sets up the window
 * and layout, then addFragment shows the page named by the intent's fragmentName extra. Each page
 * is pushed on the fragment back stack under its name, while the two agreement names open a URL in
 * the built-in browser instead of adding a fragment. removeFragment pops one page unless only one
 * is left. The activity registers itself with FennoLorSDK on creation and unregisters on
 * destruction.
 */
package com.fennolor.sdk.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.browser.ZLBrowser;
import com.fennolor.log.ZLLog;
import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.LogStep;
import com.fennolor.sdk.view.fragments.ZLAccountRegisterFragment;
import com.fennolor.sdk.view.fragments.ZLAccountSignFragment;
import com.fennolor.sdk.view.fragments.ZLAgainSignFragment;
import com.fennolor.sdk.view.fragments.ZLFirstSignFragment;
import com.fennolor.sdk.view.fragments.ZLResetPasswordFragment;

import java.util.HashMap;
import java.util.Map;

/******************************************************************
 * DESCRIPTION：<p>描述：登录基本窗口</p>
 ******************************************************************/
public class ZLSignBaseActivity extends FragmentActivity {


	/**
	 * Names accepted by addFragment, passed in the fragmentName intent extra and used as
	 * back-stack entry names.
	 */
	public static final String FIRST_SIGN_FRAGMENT = "first_sign_fragment";
	public static final String USER_PROTOCOL_FRAGMENT = "user_protocol_fragment";
	public static final String USER_PRIVATE_FRAGMENT = "user_private_fragment";
	public static final String ACCOUNT_SIGN_FRAGMENT = "account_sign_fragment";
	public static final String ACCOUNT_REGISTER_FRAGMENT = "account_register_fragment";
	public static final String AGAIN_SIGN_FRAGMENT = "again_sign_fragment";
	public static final String RESET_PASSWORD_FRAGMENT = "reset_password_fragment";

	public static boolean isClearData = false;


	private LinearLayout mLayoutRoot;
	private Intent mIntent;
	/**
	 * Container view ID resolved in onCreate; addFragment places every page into it.
	 */
	private int mContentFragmentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DaizongUtil.dzLogStepLogReport("1102", "", "");

		FennoLorSDK.addActivity(ZLSignBaseActivity.this);

		// Layout and view IDs are looked up by resource name at runtime; getIdentifier returns 0
		// for a name that is not found.
		int rootLayoutId = getResources().getIdentifier("zl_sdk_sign_base_layout", "layout", getPackageName());
		mContentFragmentId = getResources().getIdentifier("zl_sdk_sign_base_layout_content", "id", getPackageName());

		// requestWindowFeature has to come before setContentView, since Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//适配刘海屏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// Short-edges mode lets content extend into a display cutout; the attribute exists
			// only from API 28, hence the version check.
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(params);
		}

		// 设置content到状态栏
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
		setContentView(rootLayoutId);

		mLayoutRoot = findViewById(getResources().getIdentifier("zl_sdk_sign_base_layout_root", "id", getPackageName()));
		// initEvent dereferences mLayoutRoot, so it runs only after setContentView and
		// findViewById.
		initEvent();

		mIntent = getIntent();
		String fragmentType = mIntent.getStringExtra("fragmentName");
		// On recreation the fragment manager restores its fragments and back stack, so adding the
		// page again would stack a duplicate.
		if (savedInstanceState == null) {
			addFragment(fragmentType);
		}
	}

	private void initEvent() {
		mLayoutRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});
	}

	public void addFragment(String fragmentName) {
		Fragment fragment;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction(); // 开始设置
		// A null name and any unknown name both fall back to the first sign page, stored under
		// FIRST_SIGN_FRAGMENT on the back stack.
		if (fragmentName == null || fragmentName.equals(FIRST_SIGN_FRAGMENT)) {
			fragment = ZLFirstSignFragment.newInstance();
			fragmentName = ZLSignBaseActivity.FIRST_SIGN_FRAGMENT;
			//上报打点事件(首次登陆页面)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_PHONE_NUMBER_LOGIN, "");
		} else if (fragmentName.equals(USER_PROTOCOL_FRAGMENT)) {
			//上报打点事件(用户服务协议)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_AGREEMENT, "");
			// Agreement pages return before the transaction is committed, so the back stack and
			// current page stay unchanged.
			String protocolUrl = HttpConstant.getAgreementUrl();
            useInnerWebViewOpen(protocolUrl);
			return;
		} else if (fragmentName.equals(USER_PRIVATE_FRAGMENT)) {
			//上报打点事件(用户隐私协议)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_AGREEMENT, "");
			String privateUrl = HttpConstant.getPrivateUrl();
			useInnerWebViewOpen(privateUrl);
			return;
		} else if (fragmentName.equals(ACCOUNT_SIGN_FRAGMENT)) {
			//上报打点事件(账号登录页面)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_ACCOUNT_PWD_LOGIN, "");
			String username = mIntent.getStringExtra("username");
			fragment = ZLAccountSignFragment.newInstance();
			// The username argument is attached only when the extra is non-empty; otherwise the
			// fragment gets no arguments Bundle.
			if (username != null && !username.equals("")) {
				Bundle bundle = new Bundle();
				bundle.putString("username", username);
				fragment.setArguments(bundle);
			}
		} else if (fragmentName.equals(ACCOUNT_REGISTER_FRAGMENT)) {
			//上报打点事件(账号注册页面)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_REGISTER, "");
			fragment = ZLAccountRegisterFragment.newInstance();
		} else if (fragmentName.equals(AGAIN_SIGN_FRAGMENT)) {
			//上报打点事件(再次登录页面)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_ACCOUNT_AGAIN_LOGIN, "");
			fragment = ZLAgainSignFragment.newInstance();
		} else if (fragmentName.equals(RESET_PASSWORD_FRAGMENT)) {
			//上报打点事件(重置密码页面)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_RESET_PWD, "");
			fragment = ZLResetPasswordFragment.newInstance();
		} else {
			//上报打点事件(首次登陆页面)
			ZLLog.getInstance().d(LogStep.STEPCODE_UI_PHONE_NUMBER_LOGIN, "");
			fragment = ZLFirstSignFragment.newInstance();
			fragmentName = ZLSignBaseActivity.FIRST_SIGN_FRAGMENT;
		}

		// The first page is added into the empty container; later pages replace the current one,
		// and popping that back-stack entry brings the previous page back.
		if (fragmentManager.getBackStackEntryCount() == 0) {
			transaction.add(mContentFragmentId, fragment);
		} else {
			transaction.replace(mContentFragmentId,fragment);
		}
		transaction.addToBackStack(fragmentName);
		transaction.commit(); // 提交
	}
    private void useInnerWebViewOpen(String link){
        HashMap<String,String> params = new HashMap<String,String>();
		//用户服务协议和用户隐私协议用内置webview打开
		params.put("url", link);
		if(FennoLorSDK.getIsScreenLandscape()){
			//横屏
			params.put("type", "1");
		} else {
			//竖屏
			params.put("type", "0");
		}
		params.put("isBack", "1");
		params.put("isForward", "1");
		params.put("isReload", "1");
		params.put("isStop", "1");
		params.put("disLongClickCopy", "1");
		// The browser callback only logs the state code it receives; nothing is retried or
		// reported to the caller.
		ZLBrowser.getInstance(this).pushBuiltInBrowserWebview(params, new ZLBrowser.ZLBrowserCallback() {
			@Override
			public void onListener(int stateCode, Map<String, String> params) {
			    ZLLog.getInstance().d("user protocol or private use inner web view open failed, stateCode: " + stateCode);
			}
		});
    }
    
	/**
	 * 删除Fragment
	 */
	public boolean removeFragment() {
		FragmentManager fm = getSupportFragmentManager();
		// With one entry left nothing is popped and false is returned; otherwise the top entry is
		// popped asynchronously and true is returned.
		if (fm.getBackStackEntryCount() == 1) {
			return false;
		} else {
			fm.popBackStack();
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors onCreate's addActivity by removing this activity from FennoLorSDK after
		// dismiss().
		FennoLorSDK.dismiss();
		FennoLorSDK.removeActivity(ZLSignBaseActivity.this);
	}

	@Override
    public void onBackPressed() {
		// Back goes through FennoLorSDK.finishActivity, which pops the current page with
		// removeFragment and closes the activity only on the last page.
		FennoLorSDK.finishActivity(ZLSignBaseActivity.this);
	}
}
