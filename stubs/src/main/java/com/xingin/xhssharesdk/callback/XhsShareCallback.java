// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), not served by any Maven registry:
// the answer to a shared note. On failure onError gets the old code, then onError2 both codes.
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String sessionId);

    void onError(String sessionId, int errorCode, String errorMessage, Throwable throwable);

    default void onError2(String sessionId, int newErrorCode, int oldErrorCode, String errorMessage, Throwable throwable) {
    }
}
