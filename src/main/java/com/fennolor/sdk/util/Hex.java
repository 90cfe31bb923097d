/*
 * Converts between bytes and lower-case hex text, two characters per byte with the high nibble
 * first.
 */
package com.fennolor.sdk.util;

/**
 * Lower-case hexadecimal text of bytes, and back.
 */
public class Hex {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encodeHexStr(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask removes the sign extension of the shift: byte -1 shifts to -1, and & 0x0f
            // turns that into 15, giving 'f'.
            out[i * 2] = DIGITS[(data[i] >> 4) & 0x0f];
            out[i * 2 + 1] = DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    public static byte[] decodeHex(char[] data) {
        if ((data.length & 1) != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit reads 'A' and 'a' both as 10, so upper-case input is accepted too;
            // "1F" decodes to 31.
            out[i] = (byte) ((Character.digit(data[i * 2], 16) << 4) | Character.digit(data[i * 2 + 1], 16));
        }
        return out;
    }
}
