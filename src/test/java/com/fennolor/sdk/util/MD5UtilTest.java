/*
 * Checks MD5Util.MD5Encode: the lowercase hex digest of "abc" read as UTF-8, and null rather than
 * an exception for a charset name that does not exist.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilTest {

    @Test
    public void md5EncodeGivesTheHexDigestOrNullForAnUnknownCharset() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5Encode("abc", "UTF-8"));
        assertNull(MD5Util.MD5Encode("abc", "no-such-charset"));
    }
}
