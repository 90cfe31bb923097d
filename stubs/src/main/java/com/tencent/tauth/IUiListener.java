// Stand-in for the QQ Connect SDK (com.tencent.tauth.IUiListener): the answer of a QQ / QZone share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int warnCode);
}
