package com.zalmemex.pay;

/**
 * R 类，空
 */

public final class R {
    private R() {
    }
}
