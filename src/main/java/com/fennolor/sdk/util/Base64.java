/*
 * Wraps java.util.Base64 asymmetrically: encoding uses the basic encoder, while decoding uses the
 * MIME decoder and so accepts wrapped text that encode never produces.
 */
package com.fennolor.sdk.util;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Line breaks and spaces in the text are skipped.
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
