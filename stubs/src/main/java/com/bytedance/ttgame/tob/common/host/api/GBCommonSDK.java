// Stand-in for the ByteDance (Douyin) union game SDK's GBCommonSDK, which is not served here.
// It behaves as on a device without the Douyin app: init, login and pay fail with a code and
// message; logout succeeds since no Douyin account is signed in; nobody is ever paid or signed in.
package com.bytedance.ttgame.tob.common.host.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ttgame.tob.common.host.api.callback.InitCallback;
import com.bytedance.ttgame.tob.optional.union.api.IUnionService;
import com.bytedance.ttgame.tob.optional.union.api.account.GameLoginInfo;
import com.bytedance.ttgame.tob.optional.union.api.account.IAccountCallback;
import com.bytedance.ttgame.tob.optional.union.api.account.IGameLoginCodeGenDelegate;
import com.bytedance.ttgame.tob.optional.union.api.account.UserInfoResult;
import com.bytedance.ttgame.tob.optional.union.api.pay.IPayCallback;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayInfo;
import com.bytedance.ttgame.tob.optional.union.api.pay.PayResult;

public class GBCommonSDK {
    public static final int ERROR_APP_NOT_INSTALLED = -1001;
    private static final String APP_NOT_INSTALLED = "Douyin app is not installed";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final UnionService UNION_SERVICE = new UnionService();

    public static void onCreate(Context context) {
    }

    /**
     * The failure is posted to the main looper rather than called directly, so it arrives only
     * once that looper runs. The real SDK's init can also report success through onSuccess.
     */
    public static void init(Activity activity, final InitCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ERROR_APP_NOT_INSTALLED, APP_NOT_INSTALLED);
            }
        });
    }

    public static void setGameActivity(Activity activity) {
    }

    public static Object getService(Class<?> serviceClass) {
        return serviceClass == IUnionService.class ? UNION_SERVICE : null;
    }

    public static String getHumeSDKVersion() {
        return "2.1.8.1";
    }

    public static String getHumeChannel() {
        return "";
    }

    public static String getOpenExtraInfo() {
        return "";
    }

    private static class UnionService implements IUnionService {
        @Override
        public void loginByGameAccount(Activity activity, GameLoginInfo loginInfo, IGameLoginCodeGenDelegate delegate,
                                       final IAccountCallback<UserInfoResult> callback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(new UserInfoResult(ERROR_APP_NOT_INSTALLED, APP_NOT_INSTALLED));
                }
            });
        }

        @Override
        public void logoutByGameAccount(Activity activity, final IAccountCallback<UserInfoResult> callback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(new UserInfoResult(0, "no Douyin account is signed in"));
                }
            });
        }

        @Override
        public String getRiskControlInfo() {
            return "";
        }

        @Override
        public void pay(Activity activity, PayInfo payInfo, final IPayCallback<PayResult> callback) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(new PayResult(ERROR_APP_NOT_INSTALLED));
                }
            });
        }
    }
}
