// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk), not served by any Maven registry:
// the settings given to XhsShareSdk.registerApp.
package com.xingin.xhssharesdk.model.config;

public class XhsShareGlobalConfig {
    private boolean enableLog;
    private String fileProviderAuthority;
    private boolean clearCacheWhenShareComplete;

    public XhsShareGlobalConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public XhsShareGlobalConfig setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
        return this;
    }

    public XhsShareGlobalConfig setClearCacheWhenShareComplete(boolean clearCacheWhenShareComplete) {
        this.clearCacheWhenShareComplete = clearCacheWhenShareComplete;
        return this;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }
}
