/*
 * Checks MailtoLink.parse and MailtoLink.fillFields in three tests. The first parses one mailto
 * string that has a mixed-case scheme and header names, repeated headers, percent escapes and a
 * fragment. The second runs a list of strings that parse must refuse with
 * IllegalArgumentException. The third merges extra addresses and texts into a parsed link. The
 * assertions read the link's to, cc and bcc collections and its subject and body strings directly.
 */
package com.alibaba.alimei.ui.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

/** The mailto parsing that the compose screen fills its fields from (SENDTO/VIEW mailto intents). */
public class MailtoLinkTest {

    @Test
    public void parsesRecipientsHeadersAndDecodedText() {
        // The expected results trace the rules that apply. The scheme and header names match
        // without regard to case, as in MAILTO and SUBJECT. bob, given in the path and again as
        // to=, appears once, with path addresses first. The first subject wins over the later one.
        // The unknown x-extra header is dropped, and #frag does not end up in the body.
        MailtoLink link = MailtoLink.parse(
                "MAILTO:bob@example.com,ann@example.org?cc=carl@example.com&to=bob@example.com"
                        + "&SUBJECT=Hello%20there&subject=ignored&body=line1%0D%0Aline2&x-extra=1#frag");
        assertEquals(Arrays.asList("bob@example.com", "ann@example.org"), Arrays.asList(link.to.toArray()));
        assertEquals(Arrays.asList("carl@example.com"), Arrays.asList(link.cc.toArray()));
        assertEquals(0, link.bcc.size());
        assertEquals("Hello there", link.subject);
        // %0D%0A in the body decodes to CR LF and stays in the body, while the same escape in a
        // subject is refused among the bad strings below.
        assertEquals("line1\r\nline2", link.body);
    }

    @Test
    public void rejectsBadAddressesAndHeaderInjection() {
        // Each string breaks one rule: a scheme other than mailto, an address with no domain, a
        // single-label domain, a leading dot, a doubled dot, CR LF inside a header value, percent
        // bytes that do not form complete UTF-8, and a truncated escape.
        String[] bad = {
                "http://example.com",
                "mailto:bob",
                "mailto:bob@localhost",
                "mailto:.bob@example.com",
                "mailto:bob@exa..mple.com",
                "mailto:bob@example.com?subject=a%0D%0ABcc:eve@example.com",
                "mailto:bob@example.com?subject=%E0%A4",
                "mailto:bob@example.com?subject=%2",
        };
        for (String uri : bad) {
            try {
                MailtoLink.parse(uri);
                fail("accepted " + uri);
            } catch (IllegalArgumentException expected) {
                // each one is refused as a whole
            }
        }
    }

    @Test
    public void intentExtrasOnlyFillGapsAndAppendAddresses() {
        MailtoLink link = MailtoLink.parse("mailto:bob@example.com?subject=From%20link");
        // to gains ann but not a second bob, a null cc array leaves cc empty, and bcc takes dan.
        // The link's subject is kept over the extra one, while the body, absent from the link, is
        // filled from the extras.
        link.fillFields(new String[]{"ann@example.org", "bob@example.com"}, null,
                new String[]{"dan@example.net"}, "From extras", "Body from extras");
        assertEquals(Arrays.asList("bob@example.com", "ann@example.org"), Arrays.asList(link.to.toArray()));
        assertEquals(Arrays.asList("dan@example.net"), Arrays.asList(link.bcc.toArray()));
        assertEquals("From link", link.subject);
        assertEquals("Body from extras", link.body);

        // A bare scheme with no address and no query parses without error to empty lists and a
        // null subject.
        MailtoLink empty = MailtoLink.parse("mailto:");
        assertEquals(0, empty.to.size());
        assertNull(empty.subject);
    }
}
