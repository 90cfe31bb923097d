/*
 * Callback for custom actions, keyed by a type string such as BIND_REAL_NAME, with string
 * parameters.
 */
package com.fennolor.sdk.presenter.listeners;

import java.util.HashMap;

/**
 * 自定义操作监听
 */
public interface CustomActionListener {
    String BIND_REAL_NAME = "bind_real_name"; //绑定实名

    void onListener(String type, HashMap<String, String> params);
}
