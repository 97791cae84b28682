/*
 * Checks the login pages' input rules at their boundaries: code length through
 * isValidPasswordLength, and password form through isValidPassword.
 */
package com.cyveto.coplay.login;

import com.cyveto.coplay.login.utils.InputValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input rules of the login pages: codes need 6 or more characters, passwords 8-20 letters,
 * digits or underscores.
 */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    @Test
    public void codeLength() {
        // Six characters is the shortest accepted code; five, the empty string and null are all
        // rejected.
        assertTrue(InputValidator.isValidPasswordLength("123456"));
        assertTrue(InputValidator.isValidPasswordLength("1234567890"));
        assertFalse(InputValidator.isValidPasswordLength("12345"));
        assertFalse(InputValidator.isValidPasswordLength(""));
        assertFalse(InputValidator.isValidPasswordLength(null));
    }

    @Test
    public void password() {
        // Eight and twenty characters pass, while seven and twenty-one fail; a hyphen or non-ASCII
        // letters fail even at a valid length.
        assertTrue(InputValidator.isValidPassword("abc_1234"));
        assertTrue(InputValidator.isValidPassword("A1234567890123456789"));
        assertFalse(InputValidator.isValidPassword("abc_123"));
        assertFalse(InputValidator.isValidPassword("A12345678901234567890"));
        assertFalse(InputValidator.isValidPassword("abc-1234"));
        assertFalse(InputValidator.isValidPassword("密码密码密码密码"));
        assertFalse(InputValidator.isValidPassword(null));
    }
}
