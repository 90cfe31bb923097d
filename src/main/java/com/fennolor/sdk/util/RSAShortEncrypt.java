/*
 * Reuses the parent's key and chunk loop, but decrypts in chunks of exactly the key length,
 * because each RSA ciphertext block has that size.
 */
package com.fennolor.sdk.util;

import javax.crypto.Cipher;

/**
 * Decrypts, block by block, data that the holder of the private key encrypted (PKCS#1 v1.5).
 */
public class RSAShortEncrypt extends RSAEncrypt {

    public byte[] decryptBlockByPublicKey(byte[] data) throws Exception {
        return doBlocks(Cipher.DECRYPT_MODE, data, keyLength());
    }
}
