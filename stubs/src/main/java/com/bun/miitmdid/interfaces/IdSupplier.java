// Stand-in for the MSA OAID SDK's IdSupplier: whether the device supports the ids, and the ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
