/*
 * Single-method callback that SDKBase uses to pass the device-id map under the name
 * "onGetOAIDAsync".
 */
package com.fennolor.sdk.core.listeners;

import java.util.HashMap;

/**
 * Device information that arrives after init, e.g. ("onGetOAIDAsync", {oaId}).
 */
public interface AsyncDeviceInfoBackListener {
    void onListener(String callbackName, HashMap<String, String> map);
}
