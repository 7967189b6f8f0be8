/*
 * Checks both ends of the length range accepted by PasswordUtils.isValid: null, an empty string
 * and 5 characters fail, 6 and 16 pass, and 17 fail.
 */
package com.didi.one.login.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordUtilsTest {

    @Test
    public void passwordRuleIsSixToSixteenCharacters() {
        assertFalse(PasswordUtils.isValid(null));
        assertFalse(PasswordUtils.isValid(""));
        assertFalse(PasswordUtils.isValid("12345"));
        assertTrue(PasswordUtils.isValid("123456"));
        assertTrue(PasswordUtils.isValid("1234567890abcdef"));
        assertFalse(PasswordUtils.isValid("1234567890abcdefg"));
    }
}
