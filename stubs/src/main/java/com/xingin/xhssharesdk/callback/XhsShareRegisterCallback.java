// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), not served by any Maven registry:
// the answer to XhsShareSdk.registerApp.
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int errorCode, String errorMessage, Exception exception);
}
