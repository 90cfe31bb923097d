// Stand-in for the ByteDance union game SDK's InitCallback: the init result.
package com.bytedance.ttgame.tob.common.host.api.callback;

public interface InitCallback {
    void onSuccess();

    void onFailed(int errorCode, String errorMsg);
}
