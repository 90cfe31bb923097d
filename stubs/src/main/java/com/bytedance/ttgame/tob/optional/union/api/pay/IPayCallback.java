// Stand-in for the ByteDance union game SDK's IPayCallback: a payment's result.
package com.bytedance.ttgame.tob.optional.union.api.pay;

public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
