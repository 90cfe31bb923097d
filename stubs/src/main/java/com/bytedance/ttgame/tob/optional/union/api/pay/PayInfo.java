// Stand-in for the ByteDance union game SDK's PayInfo: the order a payment is for.
package com.bytedance.ttgame.tob.optional.union.api.pay;

public class PayInfo {
    private String cpOrderId;
    private int amountInCent;
    private String productId;
    private String productName;
    private String sdkParam;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setAmountInCent(int amountInCent) {
        this.amountInCent = amountInCent;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSdkParam(String sdkParam) {
        this.sdkParam = sdkParam;
    }
}
