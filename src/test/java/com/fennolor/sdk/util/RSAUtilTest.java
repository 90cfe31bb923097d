/*
 * Proves that RSAUtil.RSAEncode output can be read by the holder of the app's private key. The
 * test encrypts a password and a device id, decrypts the result with the PEM file from the test
 * resources, and checks the JSON inside. A change to padding, block size or JSON keys fails here.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RSAUtilTest {
    /** The test app 100001's app key: the public half of the stand-in server's sdkserver/appkey-private.pem. */
    public static final String APP_KEY = "MIGfMD3UHTbAYOu2ASEBISUCC9OFUJDKhUYJbUDpjre2TEr67unbc8+lsqi/7j9JcE7oIgzHWGScDdS1iuTX6uFYBPyXY1nCaCHJ"
            + "caNu6supGlaaobvOeOs8DeDuyOTINWcm+qNjXaxkl15LqisaHzEQomRXh6p0IlTLQmFuQn/zubiCMjJyBeC1LBDgOygkIAjD52nWfM3u+hisYwIDAQAB";

    @Test
    public void encodedParamsDecryptWithTheAppsPrivateKey() throws Exception {
        String password = "0123456789abcdef0123456789abcdef|1765850000";
        // Arguments alternate name and value; the trailing "dropped" has no value and, as the
        // length check shows, is left out of the JSON.
        String encoded = RSAUtil.RSAEncode(APP_KEY, "passwd", password, "device", "2_abc", "dropped");

        InputStream in = getClass().getClassLoader().getResourceAsStream("sdkserver/appkey-private.pem");
        // Strips the BEGIN and END lines and all whitespace, leaving only the base64 PKCS#8 body.
        String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(pem)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The MIME decoder accepts line breaks that a plain base64 decoder would reject.
        byte[] data = java.util.Base64.getMimeDecoder().decode(encoded);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // The ciphertext is a run of 128-byte RSA blocks, each decrypted on its own and appended
        // in order.
        for (int i = 0; i < data.length; i += 128) {
            plain.write(cipher.doFinal(data, i, 128));
        }
        JSONObject json = new JSONObject(plain.toString("UTF-8"));
        assertEquals(2, json.length());
        assertEquals(password, json.getString("passwd"));
        assertEquals("2_abc", json.getString("device"));
    }
}
