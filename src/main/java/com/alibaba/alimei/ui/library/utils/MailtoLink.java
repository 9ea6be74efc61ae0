/*
 * Parses a mailto URI into ordered, de-duplicated to/cc/bcc address sets plus a subject and body,
 * rejecting anything it cannot validate. parse percent-decodes the address part and each query
 * pair, checks text for NUL and line breaks, and validates each address. fillFields then merges
 * caller-supplied values without overwriting a subject or body already taken from the link. Both
 * paths charge every string they check against one per-instance budget held in byteCount.
 */
package com.alibaba.alimei.ui.library.utils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class MailtoLink {
    public final Set<String> to = new LinkedHashSet<String>();
    public final Set<String> cc = new LinkedHashSet<String>();
    public final Set<String> bcc = new LinkedHashSet<String>();
    public String subject, body;
    /**
     * Running total of UTF-8 bytes counted by checkLength on this instance; exceeding 65536
     * throws.
     */
    private int byteCount;

    private static void addAddresses(Set<String> set, String addresses) {
        if (addresses == null) {
            return;
        }
        checkText(addresses, false);
        for (String address : addresses.split(",")) {
            address = address.trim();
            if (address.isEmpty()) {
                continue;
            }
            int split = address.indexOf('@');
            if (split < 1 || split > 64 || address.length() > 254
                    || split != address.lastIndexOf('@')
                    || !address.substring(0, split).matches("[A-Za-z0-9!#$%&'*+/=?^_`{|}~.-]+")
                    || address.startsWith(".") || address.charAt(split - 1) == '.'
                    || address.contains("..")) {
                throw new IllegalArgumentException("Unsupported mailto address");
            }
            String domain = address.substring(split + 1);
            // A dotless domain such as "host" is rejected outright.
            if (!domain.contains(".")) {
                throw new IllegalArgumentException("Unsupported mailto domain");
            }
            for (String part : domain.split("\\.", -1)) {
                if (!part.matches("[A-Za-z0-9](?:[A-Za-z0-9-]{0,61}[A-Za-z0-9])?")) {
                    throw new IllegalArgumentException("Unsupported mailto domain");
                }
            }
            set.add(address);
        }
    }

    private void checkLength(String value) {
        if (value == null) {
            return;
        }
        // The char-length test short-circuits, so an oversized value throws without touching
        // byteCount; otherwise bytes accumulate, e.g. a 40000-byte body after a 30000-byte subject
        // reaches 70000 and throws.
        if (value.length() > 65536
                || (byteCount += value.getBytes(StandardCharsets.UTF_8).length) > 65536) {
            throw new IllegalArgumentException("mailto link too long");
        }
    }

    private void addAddressArray(Set<String> set, String[] addresses) {
        if (addresses != null) {
            for (String value : addresses) {
                checkLength(value);
                addAddresses(set, value);
            }
        }
    }

    public static MailtoLink parse(String uri) {
        try {
            MailtoLink result = new MailtoLink();
            // The raw URI is charged against the budget before decoding; a null URI passes
            // checkLength only to fail the prefix test right after.
            result.checkLength(uri);
            // The scheme match ignores case, so "MAILTO:" is accepted.
            if (uri == null || !uri.regionMatches(true, 0, "mailto:", 0, 7)) {
                throw new IllegalArgumentException();
            }
            String value = uri.substring(7);
            // Anything after '#' is dropped before splitting at the first '?'.
            int anchor = value.indexOf('#');
            if (anchor >= 0) {
                value = value.substring(0, anchor);
            }
            String[] parts = value.split("\\?", 2);
            addAddresses(result.to, decodeText(parts[0]));
            if (parts.length == 2) {
                for (String part : parts[1].split("&")) {
                    String[] keyValue = part.split("=", 2);
                    // Header names match case-insensitively; names other than the five handled
                    // ones are skipped silently.
                    String name = decodeText(keyValue[0]).toLowerCase(Locale.ROOT);
                    checkText(name, false);
                    String text = decodeText(keyValue.length == 2 ? keyValue[1] : "");
                    // Values may hold line breaks at this point; subject gets the single-line
                    // check below, and addresses get it inside addAddresses.
                    checkText(text, true);
                    switch (name) {
                        case "to":
                            addAddresses(result.to, text);
                            break;
                        case "cc":
                            addAddresses(result.cc, text);
                            break;
                        case "bcc":
                            addAddresses(result.bcc, text);
                            break;
                        case "subject":
                            checkText(text, false);
                            // Only the first subject or body pair counts, while repeated to/cc/bcc
                            // pairs all add to their sets.
                            if (result.subject == null) {
                                result.subject = text;
                            }
                            break;
                        case "body":
                            if (result.body == null) {
                                result.body = text;
                            }
                            break;
                    }
                }
            }
            return result;
        } catch (Exception ignored) {
            throw new IllegalArgumentException("Invalid or unsupported mailto link");
        }
    }

    private static void checkText(String value, boolean multiline) {
        // NUL is never allowed; CR and LF are allowed only when multiline is true.
        if (value != null && (value.indexOf(0) >= 0 || (!multiline
                && (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0)))) {
            throw new IllegalArgumentException("Invalid mailto text");
        }
    }

    private static String decodeText(String value) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); ) {
            if (value.charAt(i) == '%') {
                int high = Character.digit(value.charAt(i + 1), 16);
                int low = Character.digit(value.charAt(i + 2), 16);
                // Character.digit also accepts non-ASCII digits, so the 0x7f checks keep escapes
                // to ASCII hex; a '%' with fewer than two following characters throws from charAt.
                if (high < 0 || low < 0 || value.charAt(i + 1) > 0x7f
                        || value.charAt(i + 2) > 0x7f) {
                    throw new IllegalArgumentException();
                }
                output.write((high << 4) + low);
                i += 3;
            } else {
                int next = value.indexOf('%', i);
                if (next < 0) {
                    next = value.length();
                }
                // Literal runs are re-encoded as UTF-8 so they mix with escaped bytes, e.g.
                // "caf%C3%A9" becomes the bytes of "café".
                output.write(value.substring(i, next).getBytes(StandardCharsets.UTF_8));
                i = next;
            }
        }
        // Malformed byte sequences are reported rather than replaced, so an escape such as "%FF"
        // makes decoding throw.
        return StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .decode(ByteBuffer.wrap(output.toByteArray()))
                .toString();
    }

    public void fillFields(String[] recipients, String[] cc, String[] bcc,
                           String subject, String body) {
        // Unlike parse, failures here propagate unwrapped and earlier array entries stay added;
        // subject and body are used only when the link did not set them.
        addAddressArray(to, recipients);
        addAddressArray(this.cc, cc);
        addAddressArray(this.bcc, bcc);
        checkLength(subject);
        checkLength(body);
        checkText(subject, false);
        checkText(body, true);
        if (this.subject == null) {
            this.subject = subject;
        }
        if (this.body == null) {
            this.body = body;
        }
    }
}
