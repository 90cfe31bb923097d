// Stand-in for the ByteDance union game SDK's PayResult: the SDK's result code of a payment.
package com.bytedance.ttgame.tob.optional.union.api.pay;

public class PayResult {
    private final int sdkCode;

    public PayResult(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public int getSdkCode() {
        return sdkCode;
    }
}
