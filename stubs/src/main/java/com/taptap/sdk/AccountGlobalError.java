// Stand-in for the TapTap login SDK's AccountGlobalError (com.taptap.sdk): a login error with a
// code, an error name and a description.
package com.taptap.sdk;

public class AccountGlobalError {
    private final int code;
    private final String error;
    private final String errorDescription;

    public AccountGlobalError(int code, String error, String errorDescription) {
        this.code = code;
        this.error = error;
        this.errorDescription = errorDescription;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return error + ": " + errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
