/*
 * Receives the reply to a bill cancellation and only records it: both the response body and a
 * transport error are logged under the same pay-cancel step code, with no dialog, callback or
 * retry, whatever the outcome.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.LogStep;

public class CancelBillResponse extends HttpResponseListener {

    private static final String TAG = CancelBillResponse.class.getSimpleName();

    public CancelBillResponse() {
        super();
    }

    @Override
    public void onResponse(String responseString) {
        ZLLog.getInstance().d(TAG + " = " + responseString);
        // 账单撤销成功与否都不处理
        ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ERROR_CANCEL_RESPONSE, responseString);

    }

    @Override
    public void onError(String errorCode) {
        ZLLog.getInstance().i(LogStep.STEPCODE_PAY_ERROR_CANCEL_RESPONSE, "{errorCode=" + errorCode + "}");

    }
}
