/*
 * Runs the quick sign-in screen for saved accounts: it shows the selected account's icon and name,
 * and a collapsible list lets the user switch to or delete other saved accounts. In onCreateView,
 * initData runs before initView. It picks the current account and builds the list adapter, or
 * finishes the activity when there are no saved accounts. Login posts the selected account's user
 * ID and stored token to /api/loginwithtoken after the signature check and the device ID lookup.
 * When no token is stored it falls back to the password sign-in fragment. The list callbacks, the
 * click handlers and the login code all read and change mCurrentAccount and mIsExpandList.
 */
package com.fennolor.sdk.view.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.log.utils.DaizongUtil;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.LoginWithTokenResponse;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sdk.view.activities.ZLSignBaseActivity;
import com.fennolor.sdk.view.adapters.ZLAgainSignListAdapter;
import com.fennolor.sdk.view.dialogs.ZLUniversalDialog;

import java.util.Hashtable;
import java.util.List;

public class ZLAgainSignFragment extends Fragment implements View.OnClickListener {

    /**
     * Each of these IDs is resolved by name in onCreateView and serves as a key in onClick.
     */
    private int mCloseID;
    private int mAccountPartID;
    private int mAccountSideID;
    private int mLoginID;
    private int mOtherAccountLoginID;

    /**
     * Drawable IDs that hideAccountListView and showAccountListView swap onto the side arrow to
     * match the list's state.
     */
    private int mAccountUpArrowID;
    private int mAccountDownArrowID;

    private ImageView mAccountAvatarView;
    private TextView mAccountNameView;
    private ImageView mAccountSideView;

    private ListView mAccountListView;
    /**
     * True only while showAccountListView was the last to run. It starts false whatever visibility
     * the layout gives the list.
     */
    private boolean mIsExpandList = false;

    private Context mContext;

    /**
     * Null until initData runs; later a list selection or a deletion replaces it through
     * setAccountNameView, and clickLogin logs in with whichever account it holds.
     */
    private AccountKey mCurrentAccount = null;

    /**
     * Stays null when there are no saved accounts, in which case initView never sets an adapter on
     * the list.
     */
    private ZLAgainSignListAdapter mAdapter = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutID = getResources().getIdentifier("zl_common_sdk_again_sign_fragment", "layout", mContext.getPackageName());

        mCloseID = getResources().getIdentifier("zl_sdk_again_sign_fragment_close_btn", "id", mContext.getPackageName());
        mAccountPartID = getResources().getIdentifier("zl_sdk_again_sign_fragment_account_part", "id", mContext.getPackageName());
        int accountAvatarID = getResources().getIdentifier("zl_sdk_again_sign_fragment_account_avatar", "id", mContext.getPackageName());
        int accountNameID = getResources().getIdentifier("zl_sdk_again_sign_fragment_account_name", "id", mContext.getPackageName());
        mAccountSideID = getResources().getIdentifier("zl_sdk_again_sign_fragment_account_side", "id", mContext.getPackageName());
        int accountListID = getResources().getIdentifier("zl_sdk_again_sign_fragment_account_list", "id", mContext.getPackageName());
        mLoginID = getResources().getIdentifier("zl_sdk_again_sign_fragment_login", "id", mContext.getPackageName());
        mOtherAccountLoginID = getResources().getIdentifier("zl_sdk_again_sign_fragment_other_account_login", "id", mContext.getPackageName());

        // These IDs are drawables, not views, so they are looked up with the "drawable" type.
        mAccountUpArrowID = getResources().getIdentifier("zl_common_sdk_again_sign_account_up_arrow_btn", "drawable", mContext.getPackageName());
        mAccountDownArrowID = getResources().getIdentifier("zl_common_sdk_again_sign_account_down_arrow_btn", "drawable", mContext.getPackageName());


        View rootView = inflater.inflate(layoutID, container, false);
        rootView.findViewById(mCloseID).setOnClickListener(this);
        rootView.findViewById(mAccountPartID).setOnClickListener(this);
        rootView.findViewById(mAccountSideID).setOnClickListener(this);
        rootView.findViewById(mLoginID).setOnClickListener(this);
        rootView.findViewById(mOtherAccountLoginID).setOnClickListener(this);

        mAccountAvatarView = rootView.findViewById(accountAvatarID);
        mAccountNameView = rootView.findViewById(accountNameID);
        mAccountSideView = rootView.findViewById(mAccountSideID);
        mAccountListView = rootView.findViewById(accountListID);
        // A divider height of 0 removes the gap the ListView would otherwise draw between
        // saved-account rows.
        mAccountListView.setDividerHeight(0);


        // initData must run first, because initView reads the mCurrentAccount and mAdapter values
        // it sets.
        initData();
        initView();
        return rootView;
    }

    private void initView() {
        setAccountNameView(mCurrentAccount);

        if (mAdapter != null) {
            mAccountListView.setAdapter(mAdapter);
        }
    }

    private void setAccountNameView(AccountKey account) {
        // A null account leaves the avatar, name and mCurrentAccount unchanged.
        if (account != null) {
            mCurrentAccount = account;
            int showType = FennoLorSDK.getAccountInfo().getShowType(account);
            String showTypeIcon;
            // A nonzero show type picks its own icon; 0 falls back to the icon for the account's
            // user type. For example, show type 0 with a guest account gives the guest user-type
            // icon.
            if (showType != 0) {
                showTypeIcon = AccountType.getShowTypeIconSelect(showType);
            } else {
                showTypeIcon = AccountType.getUserTypeIconSelect(account.getAccountType());
            }

            mAccountAvatarView.setImageResource(mContext.getResources().getIdentifier(showTypeIcon, "drawable", mContext.getPackageName()));
            String showName = FennoLorSDK.getAccountInfo().getShowName(account);

            // Guest accounts show their name followed by AccountType.guestDesc; other account
            // types show the name alone.
            if (AccountType.isGuestUser(account.getAccountType())) {
                StringBuilder builder = new StringBuilder(showName);
                builder.append(AccountType.guestDesc);
                mAccountNameView.setText(builder);
            } else {
                mAccountNameView.setText(showName);
            }
        }
    }

    private void initData() {

        //历史账号数据
        if (mCurrentAccount == null) {
            // The stored current account is used only when nothing is selected yet, so a selection
            // made earlier on the same instance survives the view being created again.
            mCurrentAccount = FennoLorSDK.getAccountInfo().getCurAccount();
        }
        List<AccountKey> accountList = FennoLorSDK.getAccountInfo().getAccountList();
        // The adapter and both callbacks are built only for a non-empty list; with null or zero
        // accounts the activity is finished instead.
        if (accountList != null && accountList.size() > 0) {
            mAdapter = new ZLAgainSignListAdapter(mContext, accountList);
            mAdapter.setItemClickListener(new ZLAgainSignListAdapter.ItemClickListener() {
                @Override
                public void itemClick(AccountKey itemData) {
                    //切换账号、更换账号显示
                    if (!itemData.equals(mCurrentAccount)) {
                        setAccountNameView(itemData);
                    }
                    hideAccountListView();
                }
            });

            mAdapter.setItemDeleteClickListener(new ZLAgainSignListAdapter.ItemDeleteClickListener() {
                @Override
                public void itemDeleteClick(final int position, final AccountKey itemData) {
                    // Dialog texts are resolved by resource name, in the same way as the layout
                    // and views.
                    String msgTip = getString(getResources().getIdentifier("plugin_tip_msg", "string", mContext.getPackageName()));
                    String cancelText = getString(getResources().getIdentifier("zl_sdk_universal_content_cancel_text", "string", mContext.getPackageName()));
                    String confirmText = getString(getResources().getIdentifier("zl_sdk_universal_content_confirm_text", "string", mContext.getPackageName()));

                    final ZLUniversalDialog dialog = new ZLUniversalDialog(mContext, null, msgTip, cancelText, confirmText);
                    dialog.setCancelListener(new ZLUniversalDialog.CancelListener() {
                        @Override
                        public void onListener() {
                            dialog.dismiss();
                        }
                    });
                    dialog.setConfirmListener(new ZLUniversalDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            dialog.dismiss();
                            // The row is removed from the adapter by position, and the account is
                            // then removed from the SDK's account store.
                            mAdapter.deleteAccountData(position);
                            FennoLorSDK.getAccountInfo().removeAccountType(itemData);
                            //删除的账号为当前选择账号，则刷新当前账号显示
                            if (itemData.equals(mCurrentAccount)) {
                                List<AccountKey> remainingAccounts = FennoLorSDK.getAccountInfo().getAccountList();
                                if (remainingAccounts.size() == 0) {
                                    ((ZLSignBaseActivity) mContext).addFragment("first_sign_fragment");
                                    return;
                                }
                                AccountKey account = remainingAccounts.get(0);
                                //更换前台账号显示
                                setAccountNameView(account);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // With no saved accounts the host activity is finished, although onCreateView still
            // goes on to initView and returns the view.
            FennoLorSDK.finishActivity((ZLSignBaseActivity) mContext);
        }
    }

    public static ZLAgainSignFragment newInstance() {
        return new ZLAgainSignFragment();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Close reports step 1103 and clears all SDK activities, not just this one.
        if (viewId == mCloseID) {
            DaizongUtil.dzLogStepLogReport("1103","","历史账号登录-关闭登录界面");
            FennoLorSDK.clearActivities();
        } else if (viewId == mAccountPartID) {
            // The account row and the side arrow toggle the list in exactly the same way.
            if (mIsExpandList) {
                hideAccountListView();
            } else {
                showAccountListView();
            }
        } else if (viewId == mAccountSideID) {
            if (mIsExpandList) {
                hideAccountListView();
            } else {
                showAccountListView();
            }
        } else if (viewId == mLoginID) {
            //使用当前选择的账号登录
            DaizongUtil.dzLogStepLogReport("1104","","");
            clickLogin();

        } else if (viewId == mOtherAccountLoginID) {
            ((ZLSignBaseActivity) mContext).addFragment("first_sign_fragment");

        }
    }

    private void clickLogin() {

        // Network availability is the only check before the signature step; the context check runs
        // only later, on the missing-token path.
        if (!DeviceUtil.isNetworkAvailable((Activity) mContext)) {
            DaizongUtil.dzLogStepLogReport("1109","","历史账号登录-网络检测不可用");
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
            return;
        }

        FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                // From here the loading dialog stays up until the request is posted, the token
                // turns out to be missing, or the device ID lookup fails.
                FennoLorSDK.showDialogLoading(mContext);

                Log.e("LoginWithTokenResponse","onResponse start");
                //设备硬件信息
                //extend_info
                Hashtable<String, String> extendInfoTable = StringUtil.ofTable(
                        "memory", DeviceUtil.getSystemMemory(mContext),
                        "network_access", DeviceUtil.getNetworkAccess((Activity) mContext),
                        "idfa", "");
                final String extend_infoStr = JSONUtil.toJsonString(extendInfoTable);

                DeviceUtil.getDeviceId(new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode code, String data) {
                        if (code == ZLSDKStatusCode.GET_DEVICE_ID_SUCCESS) {

                            //获取openid token
                            String token = FennoLorSDK.getAccountInfo().getSaveToken(mCurrentAccount);
                            // A null or empty stored token closes the dialog and sends the user to
                            // account_sign_fragment with a token-expired toast, reporting step
                            // 1109.
                            if (null == token || token.equals("")) {
                                FennoLorSDK.closeDialog();
                                // The context is checked before it is cast to ZLSignBaseActivity
                                // to switch fragments.
                                if (!FennoLorSDK.checkCurContext()) {
                                    DaizongUtil.dzLogStepLogReport("1109","","历史账号登录-Context 是空");
                                    return;
                                }
                                DaizongUtil.dzLogStepLogReport("1109","","历史账号登录-账号的 Token 是空");
                                ((ZLSignBaseActivity) mContext).addFragment("account_sign_fragment");
                                FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_token_outofdate"));
                                return;
                            }

                            // The selected account's user ID is sent as openid, next to its saved
                            // token.
                            String openid = mCurrentAccount.getUserId();

                            Hashtable<String, String> param = StringUtil.ofTable(
                                    "appid", HttpConstant.getZlAppId(),
                                    "openid", openid,
                                    "token", token,
                                    "device_uuid", data,
                                    "device_type", DeviceUtil.getDeviceType((Activity) mContext),
                                    "device_model", DeviceUtil.getDeviceModel(),
                                    "device_sys", DeviceUtil.getAndroidSysVersion(),
                                    "device_carrier", DeviceUtil.getDeviceCarrier(mContext),
                                    "extend_info", extend_infoStr == null ? "" : extend_infoStr,
                                    "sig", FennoLorSDK.getLocalSignature()
                            );

                            LoginWithTokenResponse loginWithTokenResponse = new LoginWithTokenResponse((Activity) mContext);
                            // The reply goes to LoginWithTokenResponse, which is built with the
                            // host activity.
                            HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/loginwithtoken", param, loginWithTokenResponse);
                        } else {
                            // A failed device ID lookup only closes the loading dialog.
                            FennoLorSDK.closeDialog();
                        }
                    }
                });
            }
        });

    }


    /***
     * 隐藏账号列表
     */
    private void hideAccountListView() {
        mIsExpandList = false;
        // INVISIBLE hides the list but keeps the space it takes in the layout.
        mAccountListView.setVisibility(View.INVISIBLE);
        mAccountSideView.setImageResource(mAccountDownArrowID);
    }

    /**
     * 显示账号列表
     */
    private void showAccountListView() {
        mIsExpandList = true;
        mAccountListView.setVisibility(View.VISIBLE);
        mAccountSideView.setImageResource(mAccountUpArrowID);
    }

}
