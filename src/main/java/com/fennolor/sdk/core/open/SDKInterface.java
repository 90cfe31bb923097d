/*
 * Groups the three callback types: CompleteCallBack for lifecycle calls, CustomActionCallBack for
 * custom actions, and ResultCallBack for everything SDKBase reports to the game.
 */
package com.fennolor.sdk.core.open;

import java.util.HashMap;

/**
 * The callbacks between the game and the SDK.
 */
public interface SDKInterface {

    /**
     * Told when a lifecycle call passed to the SDK has been handled.
     */
    interface CompleteCallBack {
        void onComplete();
    }

    /**
     * The answer of a custom action that replies later or by name.
     */
    interface CustomActionCallBack {
        void onAction(String name, HashMap<String, String> result);
    }

    /**
     * The game's side of every result: init, login, logout, pay and unsolicited events.
     */
    interface ResultCallBack {
        /**
         * SDKBase.onInit treats flag "0" as success before passing the map on.
         */
        void onInit(HashMap<String, String> result);

        /**
         * userId and token are read from SDKBase's Account at the moment loginSucceed is called.
         */
        void onLoginSuccess(String userId, String token, String msg);

        void onLogoutSuccess();

        void onPay(HashMap<String, String> result);

        void onExtAction(String name, HashMap<String, String> params);
    }
}
