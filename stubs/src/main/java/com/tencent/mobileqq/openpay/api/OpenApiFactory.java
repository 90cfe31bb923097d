// Stand-in for the QQ wallet SDK's OpenApiFactory, which is not served here. The IOpenApi it gives
// asks the package manager whether mobile QQ is installed; a pay request is handed to the QQ app
// only when it is, and a reply is read only from an intent that carries one. It never answers
// paid by itself.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_PAY = "com.tencent.mobileqq.openpay.PAY";

    public static IOpenApi getInstance(final Context context, final String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                return isMobileQQInstalled() && "pay".equals(apiName);
            }

            @Override
            public boolean execApi(PayApi payApi) {
                if (!isMobileQQInstalled() || !payApi.checkParams()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_PAY).setPackage(QQ_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", payApi.appId).putExtra("serialNumber", payApi.serialNumber)
                        .putExtra("callbackScheme", payApi.callbackScheme).putExtra("tokenId", payApi.tokenId)
                        .putExtra("pubAcc", payApi.pubAcc).putExtra("pubAccHint", payApi.pubAccHint)
                        .putExtra("nonce", payApi.nonce).putExtra("timeStamp", payApi.timeStamp)
                        .putExtra("bargainorId", payApi.bargainorId).putExtra("sig", payApi.sig)
                        .putExtra("sigType", payApi.sigType);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IOpenApiListener listener) {
                if (intent == null || !intent.hasExtra("retCode")) {
                    return false;
                }
                PayResponse response = new PayResponse();
                response.retCode = intent.getIntExtra("retCode", -1);
                response.retMsg = intent.getStringExtra("retMsg");
                response.apiName = intent.getStringExtra("apiName");
                response.apiMark = intent.getIntExtra("apiMark", 0);
                response.callbackUrl = intent.getStringExtra("callbackUrl");
                response.payTime = intent.getStringExtra("payTime");
                response.serialNumber = intent.getStringExtra("serialNumber");
                response.spData = intent.getStringExtra("spData");
                response.totalFee = intent.getStringExtra("totalFee");
                response.transactionId = intent.getStringExtra("transactionId");
                listener.onOpenResponse(response);
                return true;
            }
        };
    }
}
