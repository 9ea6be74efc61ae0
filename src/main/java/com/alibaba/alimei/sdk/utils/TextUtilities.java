package com.alibaba.alimei.sdk.utils;

import com.alibaba.alimei.emailcommon.helper.HtmlConverter;

/**
 * Builds the one-line snippet a mail list row shows from a mail's text or HTML body.
 */
public final class TextUtilities {

    /** The longest snippet stored with a mail. */
    public static final int MAX_SNIPPET_LENGTH = 200;

    private TextUtilities() {
    }

    /**
     * Runs of whitespace (line breaks included) become one space, the ends are trimmed and the
     * result is cut to MAX_SNIPPET_LENGTH characters. Null stays null.
     */
    public static String makeSnippetFromPlainText(String text) {
        if (text == null) {
            return null;
        }
        String snippet = text.replaceAll("\\s+", " ").trim();
        return snippet.length() > MAX_SNIPPET_LENGTH ? snippet.substring(0, MAX_SNIPPET_LENGTH) : snippet;
    }

    public static String makeSnippetFromHtmlText(String html) {
        return html == null ? null : makeSnippetFromPlainText(HtmlConverter.htmlToText(html));
    }
}
