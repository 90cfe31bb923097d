// Stand-in for the push wrapper's listener com.zalmemex.tpns.listeners.TPNSLogCallbackListener
// (the wrapper of the Tencent push service, not available here); see TPNSManager.
package com.zalmemex.tpns.listeners;

import java.util.Map;

public interface TPNSLogCallbackListener {
    void onListener(String state, Map<String, String> params);
}
