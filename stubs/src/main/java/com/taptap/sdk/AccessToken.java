// Stand-in for the TapTap login SDK's AccessToken (com.taptap.sdk): the token fields the SDK reads.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String mac_key;
}
