// Stand-in for the ByteDance union game SDK's UserInfoResult: a code and a message.
package com.bytedance.ttgame.tob.optional.union.api.account;

public class UserInfoResult {
    public int code;
    public String message;

    public UserInfoResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
