// Stand-in for the ByteDance union game SDK's IUnionService: account and pay calls of the union service.
package com.bytedance.ttgame.tob.optional.union.api;

import android.app.Activity;

import com.bytedance.ttgame.tob.optional.union.api.account.GameLoginInfo;
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.IGameLoginCodeGenDelegate;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;

public interface IUnionService {
    void loginByGameAccount(Activity activity, GameLoginInfo loginInfo, IGameLoginCodeGenDelegate delegate,
                            IAccountCallback<UserInfoResult> callback);

    void logoutByGameAccount(Activity activity, IAccountCallback<UserInfoResult> callback);

    String getRiskControlInfo();

    void pay(Activity activity, PayInfo payInfo, IPayCallback<PayResult> callback);
}
