/*
 * Persists saved login accounts and a few loose values in a SharedPreferences store. Each
 * account's field map is kept as JSON under its AccountKey key string, and a separate entry under
 * OrderKey holds a JSON list of AccountKey JSON strings, newest first. saveAccountInfo, pollFirst
 * and removeAccountType keep the two in step, and getCurAccount reads the head of that list. The
 * store and the login flag are static, so every instance shares them, and the latest constructor
 * or reSetSharedPreferences call decides which store all instances use.
 */
package com.fennolor.sdk.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.log.ZLLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSaveInfo {
    public static final String SaveSignatureKey ="SIGNATURE";
    public static final String SaveSignLifeKey = "SIGN_LIFE";
    private static final String TAG = AccountSaveInfo.class.getSimpleName();
    /**
     * Preference key of the JSON list of saved accounts, ordered most recent first.
     */
    private static final String OrderKey = "_PLATFORM_ORDER";
    /**
     * Most accounts kept; saveAccountInfo deletes the data of any account pushed past this count.
     */
    private static final int Max_Count = 10;
    /**
     * Static, so the flag is shared by every instance and lasts for the life of the process;
     * nothing here persists it.
     */
    private static boolean mIsLogined = false;
    private static final String DYReflectAccountKey = "DY_REFLECT_ACCOUNT";
    /**
     * Every method reads and writes through this, so a constructor must have set it before any
     * other call.
     */
    private static SharedPreferences mAccountInfo = null;

    /**
     * Replaces the static store for all existing instances as well as this one.
     */
    public AccountSaveInfo(SharedPreferences sharedPreferences) {
        mAccountInfo = sharedPreferences;
    }

    public void reSetSharedPreferences(SharedPreferences sharedPreferences){
        mAccountInfo = sharedPreferences;
    }

    public void setIsLogined(boolean isLogined) {
        mIsLogined = isLogined;
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public Map<String, String> getAccountInfo(int accountType,String userId) {
        return getAccountMap(new AccountKey(accountType, userId));
    }

    /**
     * Always returns a new map, never null. The map is empty for a null key or user id, or when
     * nothing is stored under the key string; otherwise the stored JSON is parsed by
     * JSONUtil.getStringMap. Callers can call get on the result directly.
     */
    public Map<String, String> getAccountMap(AccountKey accountKey) {
        Map<String, String> result = new HashMap<>();
        if (accountKey == null || accountKey.getUserId() == null){
            ZLLog.getInstance().d(TAG + "getAccountType accountKey or userId is null !");
            return result;
        }
        String saveInfo = mAccountInfo.getString(accountKey.getKeyString(), "");
        if (saveInfo == null || saveInfo.equals("")) {
            ZLLog.getInstance().d(TAG + "getAccountType accountType is empty !");
            return result;
        }
        result.putAll(JSONUtil.getStringMap(saveInfo));
        return result;
    }

    /**
     * True only when the given id equals the userid field stored in the data of the first guest
     * account in list order; the user id inside the AccountKey itself is not compared.
     */
    public boolean checkGuestUser(String userId){
        if (userId == null || "".equals(userId)){
            ZLLog.getInstance().d(TAG + "userName is null !");
            return false;
        }
        AccountKey accountKey = getGuestAccount();
        if (accountKey == null){
            ZLLog.getInstance().d(TAG + "guestAccountKey is null !");
            return false;
        }
        Map<String,String> map = getAccountMap(accountKey);
        if (map == null){
            ZLLog.getInstance().d(TAG + "map is null !");
            return false;
        }
        return userId.equals(map.get("userid"));
    }

    /**
     * Each key is serialised to its own JSON string first, so the stored value is a JSON array of
     * strings, which getAccountList parses back one element at a time.
     */
    private String getJsonString(List<AccountKey> accountKeyList){
        List<String> tempList = new ArrayList<>();
        if (accountKeyList == null || accountKeyList.isEmpty()){
            return JSONUtil.toJsonString(tempList);
        }
        for (AccountKey key : accountKeyList){
            tempList.add(key.toJson());
        }
        return JSONUtil.toJsonString(tempList);
    }

    /**
     * Moves an already saved account to the head of the order list without touching its data.
     * Returns false when the key is null or not in the list. Example: [A, B, C] with B gives [B,
     * A, C].
     */
    public boolean pollFirst(AccountKey accountKey){
        if (accountKey == null){
            return false;
        }
        List<AccountKey> accountKeys = getAccountList();
        if (accountKeys == null || !accountKeys.contains(accountKey)){
            return false;
        }
        accountKeys.remove(accountKey);
        accountKeys.add(0,accountKey);
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.putString(OrderKey, getJsonString(accountKeys));
        edit.apply();
        return true;
    }

    /**
     * Rejects an empty map, a negative type or a map without userid. The key is removed and
     * reinserted at index 0, so saving it again moves it to the front instead of duplicating it.
     * The list held at most Max_Count before, so at most one entry overflows: with 10 saved
     * accounts and a new one, the entry at index 10 (the oldest) loses both its list slot and its
     * stored data. All writes go through one editor and one apply.
     */
    public boolean saveAccountInfo(int accountType,Map<String,String> map) {
        if (map == null || map.isEmpty()) {
            ZLLog.getInstance().d(TAG + "saveAccountInfo map is error !");
            return false;
        }
        if (accountType < 0) {
            ZLLog.getInstance().d(TAG + "saveAccountTypeInfo accountType is error !");
            return false;
        }
        String userId = map.get("userid");
        if (StringUtil.isEmpty(userId)) {
            ZLLog.getInstance().d(TAG + "saveAccountInfo userId error !");
            return false;
        }
        AccountKey accountKey = new AccountKey(accountType, userId);
        List<AccountKey> accountKeys = getAccountList();
        accountKeys.remove(accountKey);
        accountKeys.add(0, accountKey);
        SharedPreferences.Editor edit = mAccountInfo.edit();
        if (accountKeys.size() > Max_Count){
            AccountKey tempKey = accountKeys.get(Max_Count);
            edit.remove(tempKey.getKeyString());
            accountKeys.remove(tempKey);
        }
        edit.putString(accountKey.getKeyString(), JSONUtil.toJsonString(map));
        edit.putString(OrderKey, getJsonString(accountKeys));
        edit.apply();
        return true;
    }

    /**
     * Drops both the account's data and its list entry, and returns true even when the key was
     * never saved.
     */
    public boolean removeAccountType(AccountKey accountKey) {
        if (accountKey == null) {
            ZLLog.getInstance().d(TAG + "removeAccountType accountKey is null !");
            return false;
        }
        List<AccountKey> accountKeys = getAccountList();
        accountKeys.remove(accountKey);
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(accountKey.getKeyString());
        edit.putString(OrderKey, getJsonString(accountKeys));
        edit.apply();
        return true;
    }

    /**
     * Parses the order list and silently skips elements that AccountKey.fromJson rejects. Returns
     * an empty, mutable list when nothing is stored, which is why saveAccountInfo can add to it
     * directly.
     */
    public List<AccountKey> getAccountList() {
        List<AccountKey> result = new ArrayList<>();
        String keyOrderStr = mAccountInfo.getString(OrderKey, "");
        if (keyOrderStr == null || keyOrderStr.equals("")) {
            ZLLog.getInstance().d(TAG + "getAccountList orderString is empty !");
            return result;
        }
        List<String> tempList = JSONUtil.getStringList(keyOrderStr);
        for (String tempStr : tempList){
            AccountKey key = AccountKey.fromJson(tempStr);
            if (key != null){
                result.add(key);
            }
        }
        return result;
    }

    /**
     * Returns the first account in list order whose type has the guest bit set, so the most
     * recently used guest wins when there are several.
     */
    public AccountKey getGuestAccount(){
        List<AccountKey> list = getAccountList();
        if (list == null || list.isEmpty()){
            return null;
        }
        for (AccountKey key : list){
            if (AccountType.isGuestUser(key.getAccountType())){
                return key;
            }
        }
        return null;
    }

    /**
     * Returns the head of the order list, which saveAccountInfo and pollFirst keep as the most
     * recently used account, or null when none is saved.
     */
    public AccountKey getCurAccount(){
        List<AccountKey> list = getAccountList();
        if (list == null || list.isEmpty()){
            return null;
        }
        return (list.get(0));
    }

    /**
     * With no map given, the current account's stored map is used. Only the listed fields are
     * copied, each through StringUtil.formatString, into a JSON object that becomes the string
     * value of accountinfo; the outer JSON also carries accountype, taken unformatted from
     * usertype. Example: {userid: 7, usertype: 1, extra: x} yields accountinfo holding only userid
     * and usertype, plus accountype 1. Returns an empty string when there is no data or
     * serialisation throws.
     */
    public String getAccountInfoStr(Map<String,String> map) {
        Map<String, String> mapData ;
        if (map == null || map.isEmpty()){
            mapData =getAccountMap(getCurAccount());
        } else {
            mapData = map;
        }
        if (mapData == null || mapData.isEmpty()) {
            ZLLog.getInstance().d(TAG + "getSession platform is null !");
            return "";
        }
        try {
            Map<String, String> mapStr = new HashMap<>();
            if (mapData.containsKey("uni_userid")) mapStr.put("uni_userid", StringUtil.formatString(mapData.get("uni_userid")));
            if (mapData.containsKey("userid")) mapStr.put("userid", StringUtil.formatString(mapData.get("userid")));
            if (mapData.containsKey("usertype")) mapStr.put("usertype", StringUtil.formatString(mapData.get("usertype")));
            if (mapData.containsKey("token")) mapStr.put("token", StringUtil.formatString(mapData.get("token")));
            if (mapData.containsKey("deviceId")) mapStr.put("deviceId", StringUtil.formatString(mapData.get("deviceId")));
            if (mapData.containsKey("username")) mapStr.put("username", StringUtil.formatString(mapData.get("username")));
            if (mapData.containsKey("nickname")) mapStr.put("nickname", StringUtil.formatString(mapData.get("nickname")));
            if (mapData.containsKey("showtype")) mapStr.put("showtype", StringUtil.formatString(mapData.get("showtype")));
            if (mapData.containsKey("showname")) mapStr.put("showname", StringUtil.formatString(mapData.get("showname")));
            if (mapData.containsKey("cellphone")) mapStr.put("cellphone", StringUtil.formatString(mapData.get("cellphone")));
            if (mapData.containsKey("last_logintime")) mapStr.put("last_logintime", StringUtil.formatString(mapData.get("last_logintime")));
            if (mapData.containsKey("userData")) mapStr.put("userData", StringUtil.formatString(mapData.get("userData")));
            Map<String, String> combineStr = new HashMap<>();
            combineStr.put("accountinfo", JSONUtil.toJsonString(mapStr));
            combineStr.put("accountype", mapData.get("usertype"));
            return JSONUtil.toJsonString(combineStr);
        } catch (Exception e) {
            Log.w(TAG, "", e);
            ZLLog.getInstance().d(TAG + "getAccountInfoStr get account info data error!");
        }
        return "";
    }

    public String getNickname(AccountKey accountKey){
        if (accountKey == null){
            return "";
        }
        Map<String,String> infoMap = getAccountMap(accountKey);
        return StringUtil.formatString(infoMap.get("nickname"));
    }

    /**
     * Falls back to username when showname is missing or empty.
     */
    public String getShowName(AccountKey accountKey){
        if (accountKey == null){
            return "";
        }
        Map<String,String> infoMap = getAccountMap(accountKey);
        String showName = StringUtil.formatString(infoMap.get("showname"));
        if (showName.equals("")){
            return StringUtil.formatString(infoMap.get("username"));
        }
        return showName;
    }

    /**
     * Returns 0 for a null key, a missing value, or text that Integer.parseInt rejects, such as
     * "abc".
     */
    public int getShowType(AccountKey accountKey){
        if (accountKey == null){
            return 0;
        }
        Map<String,String> infoMap = getAccountMap(accountKey);
        String showtype = StringUtil.formatString(infoMap.get("showtype"));
        int result = 0;
        if (showtype.isEmpty()){
            return result;
        }
        try{
            result = Integer.parseInt(showtype);
        } catch (NumberFormatException e) {
            Log.w(TAG, "", e);
        }
        return result;
    }

    public String getSaveToken(AccountKey accountKey){
        if (accountKey == null){
            return "";
        }
        Map<String,String> infoMap = getAccountMap(accountKey);
        return StringUtil.formatString(infoMap.get("token"));
    }

    /**
     * Picks the first guest-bit account in list order, as getGuestAccount does, then reads its
     * token; returns an empty string when there is no guest account.
     */
    public String getGuestToken(){
        List<AccountKey> list = getAccountList();
        for (AccountKey accountKey : list){
            if (AccountType.isGuestUser(accountKey.getAccountType())){
                Map<String,String> infoMap = getAccountMap(accountKey);
                return StringUtil.formatString(infoMap.get("token"));
            }
        }
        return "";
    }

    /**
     * Takes no null shortcut and relies on getAccountMap returning an empty map for a null key.
     */
    public String getToken(AccountKey accountKey){
        Map<String,String> infoMap = getAccountMap(accountKey);
        return StringUtil.formatString(infoMap.get("token"));
    }

    public String getUserId(AccountKey accountKey){
        Map<String,String> infoMap = getAccountMap(accountKey);
        return StringUtil.formatString(infoMap.get("userid"));
    }

    public String getSaveSignature() {
        String saveSignature = mAccountInfo.getString(SaveSignatureKey, "");
        if (saveSignature == null || saveSignature.equals("")) {
            ZLLog.getInstance().d(TAG + "saveSignature is empty !");
            return "";
        }
        return saveSignature;
    }

    /**
     * The stored value is an absolute expiry in epoch seconds, written by SaveSignLife, and is
     * returned only while it is not earlier than the current second. Example: stored "5000"
     * returns "5000" when now is 4999, and an empty string when now is 5001.
     */
    public String getSaveSignLife() {
        String saveLife = mAccountInfo.getString(SaveSignLifeKey, "");
        if (saveLife == null || saveLife.equals("")) {
            ZLLog.getInstance().d(TAG + "saveLife is empty !");
            return "";
        }
        Date currentDate = new Date(System.currentTimeMillis());
        long life = currentDate.getTime() / 1000L;
        int curLife = Integer.parseInt(saveLife);
        if (curLife < life) {
            ZLLog.getInstance().d(TAG + "timeout request for new signature!");
            return "";
        }
        return (saveLife);
    }

    /**
     * An empty or null signature is logged and still written.
     */
    public void SaveSignature(String signature) {
        if (signature == null || signature.equals("")) {
            ZLLog.getInstance().d(TAG + " signature is empty !");
        }
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(SaveSignatureKey);
        edit.putString(SaveSignatureKey, signature);
        edit.apply();
    }

    /**
     * Turns a lifetime in seconds into an absolute expiry: the current epoch second plus the
     * parsed value, stored as text. Example: now 1000 and signLife "3600" store "4600". A value
     * that Integer.parseInt rejects throws NumberFormatException before anything is written.
     */
    public void SaveSignLife(String signLife) {
        if (signLife == null || signLife.equals("")) {
            ZLLog.getInstance().d(TAG + " signature is empty !");
        }
        Date currentDate = new Date(System.currentTimeMillis());
        long nowTime = currentDate.getTime() / 1000L;
        nowTime += Integer.parseInt(signLife);
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(SaveSignLifeKey);
        edit.putString(SaveSignLifeKey, String.valueOf(nowTime));
        edit.apply();
    }

    /**
     * Returns an empty string for an empty key or a key with no value. Any preference key can be
     * read this way, including the account entries.
     */
    public String getLocalSaveInfo(String saveKey){
        if (saveKey == null || saveKey.equals("")){
            ZLLog.getInstance().d(TAG + " getLocalSaveInfo saveKey is empty !");
            return "";
        }
        String saveInfo = mAccountInfo.getString(saveKey, "");
        if (saveInfo == null || saveInfo.equals("")) {
            ZLLog.getInstance().d(TAG + " getLocalSaveInfo saveInfo is empty!");
            return "";
        }
        return saveInfo;
    }

    /**
     * Refuses an empty key or value and returns false then, so an empty string is never stored
     * through this method; returns true after apply.
     */
    public Boolean saveLocalInfo(String saveKey,String saveInfo){
        if (saveKey == null || saveKey.equals("")    || saveInfo == null || saveInfo.equals("")){
            ZLLog.getInstance().d(TAG + " saveLocalInfo saveInfo is empty!");
            return false;
        }
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.remove(saveKey);
        edit.putString(saveKey, saveInfo);
        edit.apply();
        return true;
    }

    /**
     * Adds or overwrites one accountId-to-reflectId pair in a JSON map kept under
     * DYReflectAccountKey. The whole map is read, updated and written back on each call.
     */
    public void saveDYSDKOpenId(String accountId, String reflectId){
        if (TextUtils.isEmpty(accountId)){
            ZLLog.getInstance().d(TAG + " saveDYSDKOpenId openId is empty!");
            return;
        }
        if (TextUtils.isEmpty(reflectId)){
            ZLLog.getInstance().d(TAG + " saveDYSDKOpenId sdkOpenId is empty!");
            return;
        }
        String infoStr = mAccountInfo.getString(DYReflectAccountKey,"");
        Map<String,String> infoMap = JSONUtil.getStringMap(infoStr);
        infoMap.put(accountId,reflectId);
        String newInfo = JSONUtil.toJsonString(infoMap);
        SharedPreferences.Editor edit = mAccountInfo.edit();
        edit.putString(DYReflectAccountKey, newInfo);
        edit.apply();
    }

    /**
     * Returns an empty string when the id is empty or has no stored pair.
     */
    public String getDYSDKOpenId(String accountId){
        if (TextUtils.isEmpty(accountId)){
            ZLLog.getInstance().d(TAG + " getDYSDKOpenId openId is empty!");
            return "";
        }
        String infoStr = mAccountInfo.getString(DYReflectAccountKey,"");
        Map<String,String> infoMap = JSONUtil.getStringMap(infoStr);
        String subResult = infoMap.get(accountId);
        if (subResult == null){
            return "";
        }
        return subResult;
    }
}
