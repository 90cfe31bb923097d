/*
 * Reads the integer account type as a set of bit flags and maps both types and separate show-type
 * codes to drawable resource names. Most predicates test a single bit, so one type can satisfy
 * several of them at once; isCommonUser instead requires the whole value to be 0. The show-type
 * constants are plain sequential codes, not flags, and only getShowTypeIconSelect uses them.
 */
package com.fennolor.sdk.util;

import com.fennolor.sdk.plugin.FennoLorSDK;

public class AccountType {

    public static final int commonType = 0;
    public static final int guestType = 1;
    public static final int bindCellphoneType = 2;
    public static final int bindEmailType = 4;
    /**
     * Flag values are distinct powers of two, so they combine by OR; for example, 0x21 is both
     * real-name and guest.
     */
    public static final int realnameType = 0x20;
    public static final int thirdaccountType = 0x10;
    public static final int minorAccountType = 0x40; //未成年人账号
    public static final int sandboxAccountMask = 0x2000;
    public static final int realnameWindowPopMask = 0x100;
    public static final int realnameWindowCloseMask = 0x200;
    public static final int forbiddenChargeMask = 0x80;
    public static final int forbiddenType    = 0x8;

    public static final int invalid_showtype = -1;
    public static final int common_showtype = 1;
    public static final int cellphone_showtype = 2;
    public static final int email_showtype = 3;
    public static final int guest_showtype = 4;
    public static final int wechat_showtype = 5;
    public static final int facebook_showtype = 6;
    public static final int google_showtype = 7;
    public static final int vk_showtype = 8;
    public static final int gamecenter_showtype = 9;
    public static final int qq_showtype = 10;
    public static final int sina_showtype = 11;
    public static final int apple_showtype = 12;
    public static final int taptap_showtype = 13;

    /**
     * Not a compile-time constant, so it is fetched through FennoLorSDK.getResourceString when the
     * class is initialised, for example on the first call to any method here. The int constants
     * are inlined by the compiler, so reading them does not trigger that initialisation.
     */
    public static final String guestDesc = FennoLorSDK.getResourceString("guest_user_desc");

    public static final String guestIconSelect = "zl_sdk_account_guest_drawable";
    public static final String emailCommonIconSelect = "zl_common_sdk_account_email_drawable";
    public static final String taptapIconSelect = "zl_sdk_account_taptap_drawable";
    public static final String userCommonIconSelect = "zl_common_sdk_account_user_drawable";
    public static final String phoneCommonIconSelect = "zl_common_sdk_account_phone_drawable";

    /**
     * Exact comparison: a type with any flag set, such as 0x20, is not common.
     */
    public static boolean isCommonUser(int accountType){
        return accountType == commonType;
    }

    public static boolean isGuestUser(int accountType) {
        return (guestType == (accountType & guestType));
    }

    public static boolean isBindCellphone(int accountType) {
        return (bindCellphoneType == (accountType & bindCellphoneType));
    }

    public static boolean isBindEmail(int accountType) {
        return (bindEmailType == (accountType & bindEmailType));
    }

    public static boolean isRealNameUser(int accountType) {
        return (realnameType == (accountType & realnameType));
    }

    public static boolean isThirdAccount(int accountType) {
        return (thirdaccountType == (accountType & thirdaccountType));
    }

    public static boolean isSandboxAccountMask(int accountType) {
        return (sandboxAccountMask == (accountType & sandboxAccountMask));
    }

    /**
     * The checks run in order and the first match wins. 3 (guest and cellphone) gives the guest
     * icon, 6 (cellphone and email) gives the phone icon, and a nonzero type with none of these
     * bits, such as 0x20, falls through to the user icon.
     */
    public static String getUserTypeIconSelect(int accountType){
        if (AccountType.isGuestUser(accountType)){
            return guestIconSelect;
        } else if (AccountType.isCommonUser(accountType)){
            return userCommonIconSelect;
        } else if (AccountType.isBindCellphone(accountType)){
            return phoneCommonIconSelect;
        } else if (AccountType.isBindEmail(accountType)){
            return emailCommonIconSelect;
        } else {
            return userCommonIconSelect;
        }
    }

    /**
     * Show types without a dedicated icon, including invalid_showtype and codes such as
     * wechat_showtype, get the user icon.
     */
    public static String getShowTypeIconSelect(int showType){
        if (common_showtype == showType) {
            return userCommonIconSelect;
        } else if (cellphone_showtype == showType) {
            return phoneCommonIconSelect;
        } else if (email_showtype == showType) {
            return emailCommonIconSelect;
        } else if (guest_showtype == showType) {
            return guestIconSelect;
        } else if (taptap_showtype == showType) {
            return taptapIconSelect;
        } else {
            return userCommonIconSelect;
        }
    }

}
