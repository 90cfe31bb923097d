// Stand-in for the TapTap login SDK's TapLoginHelper (com.taptap.sdk), which is not served here.
// It behaves as on a device without the TapTap client: init keeps the client id, and a login
// attempt reports an error to the registered callback; it never signs anyone in by itself.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TapLoginHelper {

    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken token);

        void onLoginCancel();

        void onLoginError(AccountGlobalError error);
    }

    private static String clientId;
    private static TapLoginResultCallback loginCallback;

    public static void init(Context context, String tapClientId) {
        clientId = tapClientId;
    }

    public static void registerLoginCallback(TapLoginResultCallback callback) {
        loginCallback = callback;
    }

    public static void logout() {
    }

    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        if (callback == null) {
            return;
        }
        final AccountGlobalError error = clientId == null
                ? new AccountGlobalError(-1, "not_initialized", "TapLoginHelper.init was not called")
                : new AccountGlobalError(-2, "app_not_installed", "TapTap client is not installed");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginError(error);
            }
        });
    }
}
