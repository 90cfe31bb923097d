// Stand-in for the TapTap login SDK's TapLoginHelper (com.taptap.sdk), which is not served here.
// Init keeps the client id. A login attempt on a device without the TapTap client (package
// com.taptap) reports an error to the registered callback; with the client, it opens the client's
// sign-in screen, whose answer (onLoginResult) reaches the callback. It never signs anyone in by itself.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class TapLoginHelper {
    public static final String TAPTAP_PACKAGE = "com.taptap";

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

    /**
     * The body is empty in this stub, because no login state is kept here. The TapTap SDK's logout
     * clears the player's stored login.
     */
    public static void logout() {
    }

    /**
     * The permissions are ignored in this stub and are not passed to the client. The TapTap SDK
     * asks for them as the scopes of the login.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        final TapLoginResultCallback callback = loginCallback;
        if (callback == null) {
            return;
        }
        if (clientId != null && isInstalled(activity)) {
            activity.startActivity(new Intent("com.taptap.sdk.action.LOGIN").setPackage(TAPTAP_PACKAGE)
                    .putExtra("client_id", clientId));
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

    /**
     * The TapTap client's answer to the sign-in it was asked for: the player's token, or null when
     * the player cancelled there.
     */
    public static void onLoginResult(AccessToken token) {
        if (loginCallback == null) {
            return;
        }
        if (token == null) {
            loginCallback.onLoginCancel();
        } else {
            loginCallback.onLoginSuccess(token);
        }
    }

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
