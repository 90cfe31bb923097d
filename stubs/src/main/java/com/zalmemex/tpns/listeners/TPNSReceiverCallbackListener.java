// Stand-in for the push wrapper's listener com.zalmemex.tpns.listeners.TPNSReceiverCallbackListener
// (the wrapper of the Tencent push service, not available here); see TPNSManager.
package com.zalmemex.tpns.listeners;

import java.util.Map;

public interface TPNSReceiverCallbackListener {
    void onListener(String state, Map<String, String> params);
}
