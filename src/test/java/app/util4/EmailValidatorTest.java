/*
 * Gives isValidEmail one well-formed address and four malformed ones. The malformed ones have, in
 * turn, a dotless domain, a doubled at sign, an empty local part and an empty label between two
 * dots.
 */
package app.util4;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The address check that login and compose rest on, run under the Robolectric host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class EmailValidatorTest {

    @Test
    public void acceptsOnlyOneAtAndADottedDomain() {
        assertTrue(EmailValidator.isValidEmail("alice@mail.example.com"));
        // A single-label host is rejected even though it is a valid host name, so the domain must
        // contain at least one dot.
        assertFalse(EmailValidator.isValidEmail("alice@localhost"));
        assertFalse(EmailValidator.isValidEmail("alice@@example.com"));
        assertFalse(EmailValidator.isValidEmail("@example.com"));
        assertFalse(EmailValidator.isValidEmail("alice@example..com"));
    }
}
