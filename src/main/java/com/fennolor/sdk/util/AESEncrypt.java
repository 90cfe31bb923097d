/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, passing keys and ciphertext
 * around as hex strings. The public string methods decode the hex key, encode or decode the text
 * as UTF-8, and funnel into the private Key-based overloads, which build a fresh Cipher on every
 * call. The byte-array overloads first wrap raw key bytes in a SecretKeySpec. initSecretKey
 * produces a random 128-bit key in the same hex form that the string methods take.
 */
package com.fennolor.sdk.util;

import android.util.Log;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

    /**
     * 密钥算法
     */
    private static final String KEY_ALGORITHM = "AES";

    /**
     * 加密/解密算法-工作模式-填充模式
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";//default

    private static final String CharSet = "UTF-8";

    private static final int KeyLength = 128;

    private static final String TAG  = AESEncrypt.class.getSimpleName();

    /**
     * Prints one freshly generated key to standard output and touches no other state.
     */
    public static void main(String[] args){
       String key = initSecretKey();
       System.out.println(key) ;
    }

    /**
     * Returns 128 random bits (16 bytes) from the platform KeyGenerator, passed through
     * Hex.encodeHexStr. If AES is unavailable, it logs and returns the encoding of an empty byte
     * array instead of throwing.
     */
    public static String initSecretKey() {
        KeyGenerator kg = null;
        try {
            kg = KeyGenerator.getInstance(KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "", e);
            return Hex.encodeHexStr(new byte[0]);
        }
        kg.init(KeyLength);
        return Hex.encodeHexStr(kg.generateKey().getEncoded());
    }

    private static Key toKey(byte[] key) {
        //生成密钥
        return new SecretKeySpec(key, KEY_ALGORITHM);
    }

    private static byte[] encrypt(byte[] data, Key key) throws Exception {
        return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    /**
     * A null data or key gives null rather than an exception. Any other failure is logged and
     * rethrown as RuntimeException, for example a key whose decoded length AES rejects (it accepts
     * 16, 24 or 32 bytes). The plaintext is UTF-8 encoded before encryption, and the ciphertext
     * goes out through Hex.encodeHexStr.
     */
    public static String encryptString(String data,String strKey){
        if (null == data || null == strKey){
            return null;
        }
        try {
            Key key = new SecretKeySpec(Hex.decodeHex(strKey.toCharArray()), KEY_ALGORITHM); //生成密钥
            return Hex.encodeHexStr(encrypt(data.getBytes(CharSet),key));
        } catch (Exception e) {
            Log.w(TAG, "", e);
            throw new RuntimeException("AESEncrypt encrypt Exception  " + e.getLocalizedMessage());
        }
    }

    /**
     * Inverse of encryptString: the hex ciphertext is decoded, decrypted with the hex key and read
     * back as UTF-8, so both sides must use the same key string. A null input gives null, and
     * failures in decoding or doFinal are logged and rethrown as RuntimeException.
     */
    public static String decryptString(String hex,String strKey){
        if (null == hex || null == strKey){
            return null;
        }
        try {
            Key key = new SecretKeySpec(Hex.decodeHex(strKey.toCharArray()), KEY_ALGORITHM); //生成密钥
            return new String(decrypt(Hex.decodeHex(hex.toCharArray()),key),CharSet);
        } catch (Exception e) {
            Log.w(TAG, "", e);
            throw new RuntimeException("AESEncrypt decrypt Exception   " + e.getLocalizedMessage());
        }
    }

    private static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    private static byte[] encrypt(byte[] data, byte[] key, String cipherAlgorithm) throws Exception {
        //生成密钥
        Key k = toKey(key);
        return encrypt(data, k, cipherAlgorithm);
    }

    /**
     * The Cipher is local and initialised on each call, so no cipher state carries over between
     * calls.
     */
    private static byte[] encrypt(byte[] data, Key k, String cipherAlgorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        //用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, k);
        return cipher.doFinal(data);
    }

    private static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return decrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
    }

    private static byte[] decrypt(byte[] data, Key k) throws Exception {
        return decrypt(data, k, DEFAULT_CIPHER_ALGORITHM);
    }

    private static byte[] decrypt(byte[] data, byte[] key, String cipherAlgorithm) throws Exception {
        //生成密钥
        Key k = toKey(key);
        return decrypt(data, k, cipherAlgorithm);
    }

    private static byte[] decrypt(byte[] data, Key k, String cipherAlgorithm) throws Exception {
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        //初始化，设置为解密模式
        cipher.init(Cipher.DECRYPT_MODE, k);
        //执行操作
        return cipher.doFinal(data);
    }
}
