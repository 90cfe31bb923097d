// Stand-in for the QQ wallet SDK's IOpenApi: app checks, sending a pay request, reading the reply.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQInstalled();

    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi payApi);

    boolean handleIntent(Intent intent, IOpenApiListener listener);
}
