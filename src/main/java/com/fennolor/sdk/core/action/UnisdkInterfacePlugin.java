/*
 * Passes a custom action on to FunctionInterface: hasHandler decides whether the name is taken,
 * and only then is action run and its string returned. Of the arguments only name and params reach
 * FunctionInterface.
 */
package com.fennolor.sdk.core.action;

import com.fennolor.sdk.CInterface.FunctionInterface;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.param.Param;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom actions that the channel does not handle itself: those FunctionInterface has a handler for.
 */
public class UnisdkInterfacePlugin {

    /**
     * @return the handler's answer, or null when no handler takes the name
     */
    public static String onCustomAction(SDKBase sdk, Map<String, Param> initConfig, Map<String, Param> loginConfig,
                                        Map<String, Param> payConfig, String name, HashMap<String, String> params,
                                        SDKInterface.CustomActionCallBack callBack) {
        if (!FunctionInterface.hasHandler(name, params)) {
            return null;
        }
        // The handler's answer comes back synchronously as the return value.
        return FunctionInterface.action(name, params);
    }
}
