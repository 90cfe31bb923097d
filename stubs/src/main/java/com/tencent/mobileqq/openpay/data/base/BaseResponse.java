// Stand-in for the QQ wallet SDK's BaseResponse: the fields of a wallet reply.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {
    public int retCode;
    public String retMsg;
    public String apiName;
    public int apiMark;
}
