/*
 * Identifies a saved account by the pair of account type and user id, and is immutable once built.
 * getKeyString gives the flat string used as a storage key, while toJson and fromJson carry the
 * pair as a small JSON object whose two fields are both strings. equals and hashCode cover both
 * fields, so keys read back from JSON compare equal to freshly built ones and can be found or
 * removed in lists.
 */
package com.fennolor.sdk.util;

import com.fennolor.log.ZLLog;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public final class AccountKey implements Serializable {
    private static final String TAG = AccountKey.class.getSimpleName();
    private static final String accountTypeTag = "accountType";
    private static final String userIdTag = "userid";

    private final String userId;
    private final int accountType;

    public AccountKey(int accountType,String userId) {
        this.userId = userId;
        this.accountType = accountType;
    }

    public int getAccountType(){
        return this.accountType;
    }

    public String getUserId(){
        return this.userId;
    }

    /**
     * Example: type 3 with user id "42" gives "3@42", and a null user id gives "3@null".
     */
    public String getKeyString() {
        return this.accountType + "@" + this.userId;
    }

    /**
     * accountType is written as a string, which matches the isNumber check in fromJson. If
     * building the JSON fails, the error is logged and null is returned.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(userIdTag, StringUtil.formatString(userId));
            jsonObject.put(accountTypeTag, String.valueOf(accountType));
            return jsonObject.toString();
        } catch (Exception e) {
            ZLLog.getInstance().d(TAG + " toJson " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null for empty input, a missing userid, or an accountType that StringUtil.isNumber
     * rejects. Otherwise the type is parsed with Integer.valueOf.
     */
    public static AccountKey fromJson(String accountJson){
        if (StringUtil.isEmpty(accountJson)){
            return null;
        }
        Map<String,String> stringMap = JSONUtil.getStringMap(accountJson);
        String userId = stringMap.get(userIdTag);
        String type = stringMap.get(accountTypeTag);
        if (null == userId || !StringUtil.isNumber(type)){
            ZLLog.getInstance().d(TAG + " fromJson Exception " + accountJson);
            return null;
        }
        return new AccountKey(Integer.valueOf(type),userId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }
        if (null == obj || getClass() != obj.getClass()){
            return false;
        }
        AccountKey other = (AccountKey) obj;
        // A null user id equals only another null user id, which agrees with hashCode mapping null
        // to 0.
        if (this.userId == null && other.userId != null ||(this.userId != null && !this.userId.equals(other.userId))){
            return false;
        }
        return this.accountType == other.accountType;
    }

    @Override
    public int hashCode() {
        int result = accountType;
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccountKey[" +
                "accountType=" + accountType +
                ", userid='" + userId + '\'' +
                ']';
    }

}
