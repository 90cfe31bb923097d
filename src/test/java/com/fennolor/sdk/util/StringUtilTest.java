/*
 * Fixes StringUtil's validators against the inputs the sign-in pages and the server use, and
 * checks how ofTable turns alternating key and value arguments into a Hashtable.
 */
package com.fennolor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void validatorsAcceptWhatThePagesAndServerSend() {
        // Signed integers and decimals pass; a trailing dot, exponent form and null do not.
        assertTrue(StringUtil.isNumber("600") && StringUtil.isNumber("6.48") && StringUtil.isNumber("-1"));
        assertFalse(StringUtil.isNumber("6.") || StringUtil.isNumber("1e3") || StringUtil.isNumber(null));
        assertTrue(StringUtil.isPhoneNumber("13900000001"));
        // Eleven digits starting with 1 pass; ten digits or a leading 2 fail.
        assertFalse(StringUtil.isPhoneNumber("1390000000") || StringUtil.isPhoneNumber("23900000001"));
        assertTrue(StringUtil.isVerifyCode("123456"));
        // Six digits pass; too few or a letter fail.
        assertFalse(StringUtil.isVerifyCode("123") || StringUtil.isVerifyCode("12a456"));
        assertTrue(StringUtil.isEmailAddress("player.one@mail.example.com"));
        // A user part and a dotted domain are both needed: no dot after the @ fails, and so does
        // an empty user part.
        assertFalse(StringUtil.isEmailAddress("player@localhost") || StringUtil.isEmailAddress("@mail.example"));
        assertTrue(StringUtil.isIP("127.0.0.1") && StringUtil.isIP("255.255.255.0"));
        // Every part must be at most 255, and the text must be the address alone, not a hostname
        // or a URL.
        assertFalse(StringUtil.isIP("256.0.0.1") || StringUtil.isIP("localhost") || StringUtil.isIP("https://127.0.0.1"));
        assertTrue(StringUtil.isFullName("张三") && StringUtil.isFullName("阿依·买买提"));
        // Two or more Chinese characters pass, and the middle dot of joined names is allowed; one
        // character or Latin letters fail.
        assertFalse(StringUtil.isFullName("张") || StringUtil.isFullName("Zhang San"));
        assertTrue(StringUtil.isIdentity("11010519491231002X") && StringUtil.isIdentity("110105491231002"));
        // 18 characters ending in a digit or X pass, as does the 15-digit form; 16 digits or a
        // final Y fail.
        assertFalse(StringUtil.isIdentity("1101051949123100") || StringUtil.isIdentity("11010519491231002Y"));
    }

    @Test
    public void ofTableTurnsNullValueIntoEmpty() {
        // "odd" has no value and is dropped; the null value is stored as "" because a Hashtable
        // refuses null values.
        Hashtable<String, String> table = StringUtil.ofTable("appid", "100001", "sig", null, "odd");
        assertEquals("100001", table.get("appid"));
        assertEquals("", table.get("sig"));
        assertEquals(2, table.size());
    }
}
