/*
 * Callback contract through which the consent dialog reports its result.
 */
package com.zalmemex.protocol.listeners;

/**
 * The user's answer to the user protocol dialog: 1 agreed, 0 disagreed.
 */
public interface ZLUserProtocolListener {
    void onListener(int isAgree);
}
