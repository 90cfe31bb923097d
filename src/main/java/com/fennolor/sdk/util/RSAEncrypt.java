/*
 * Loads an RSA public key from Base64 DER text and runs PKCS#1 v1.5 cipher operations over input
 * cut into fixed-size chunks, concatenating each chunk's output. loadPublicKey must run first,
 * because every other method reads publicKey.
 */
package com.fennolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key (Base64 X.509), PKCS#1 v1.5 padding, block by block so that data longer than
 * one block fits.
 */
public class RSAEncrypt {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    protected RSAPublicKey publicKey;

    public void loadPublicKey(String publicKeyStr) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr));
        publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    public byte[] encryptBlockByPublicKey(byte[] data) throws Exception {
        // PKCS#1 v1.5 takes at most the key length less 11 bytes a block.
        return doBlocks(Cipher.ENCRYPT_MODE, data, keyLength() - 11);
    }

    protected int keyLength() {
        // Rounds the modulus bit length up to whole bytes: a 2048-bit modulus gives 256, so each
        // encrypt chunk holds at most 245 bytes.
        return (publicKey.getModulus().bitLength() + 7) / 8;
    }

    protected byte[] doBlocks(int mode, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, publicKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The last chunk takes whatever remains: with a 2048-bit key, 600 bytes run as 245, 245
        // and 110 and yield three 256-byte outputs. Empty input skips the loop and returns an
        // empty array.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
