/*
 * Loads the dialling code list through PhoneCodeLoader against the HostApplication's resources and
 * checks each LoginParams entry it returns. The entries carry the list's columns in LoginParams
 * fields: username, host for the plus-prefixed code, password for a one-letter section, account
 * for a name, and security code for another name.
 */
package com.alibaba.alimei.ui.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mail.login.error.LoginParams;

/** The dialling codes the district code picker lists: read from the raw file, comment lines skipped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class PhoneCodeLoaderTest {

    @Test
    public void loadsEveryCodeWithPlusPrefixAndSectionLetter() throws Exception {
        List<LoginParams> codes = PhoneCodeLoader.loadPhoneCodes(RuntimeEnvironment.getApplication());
        assertFalse(codes.isEmpty());
        LoginParams china = null;
        for (LoginParams code : codes) {
            // A username that begins with // would be a comment line that leaked through the
            // loader.
            assertFalse(code.getUsername().startsWith("//"));
            assertTrue(code.getHost().startsWith("+"));
            // The section letter is one character; for the China entry it is C, the first letter
            // of its account name.
            assertEquals(1, code.getPassword().length());
            if ("中国".equals(code.getSecurityCode())) {
                china = code;
            }
        }
        // If no entry carries that security code, china stays null and this line fails with a
        // NullPointerException instead of an assertion message.
        assertEquals("+86", china.getHost());
        assertEquals("China", china.getAccount());
        assertEquals("C", china.getPassword());
    }
}
