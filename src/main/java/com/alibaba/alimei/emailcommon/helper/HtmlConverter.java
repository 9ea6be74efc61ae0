package com.alibaba.alimei.emailcommon.helper;

import android.text.TextUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Converts mail bodies between plain text and HTML: text becomes escaped HTML with line breaks;
 * HTML becomes its text, with breaks where the HTML had lines, paragraphs or blocks.
 */
public final class HtmlConverter {

    private HtmlConverter() {
    }

    public static String textToHtml(String text) {
        if (text == null) {
            return "";
        }
        String escaped = TextUtils.htmlEncode(text);
        return escaped.replace("\r\n", "<br>").replace("\n", "<br>").replace("\r", "<br>");
    }

    public static String htmlToText(String html) {
        if (html == null) {
            return "";
        }
        Document document = Jsoup.parse(html);
        document.outputSettings(new Document.OutputSettings().prettyPrint(false));
        document.select("br").append("\\n");
        document.select("p, div, li, tr, h1, h2, h3, h4, h5, h6, blockquote").prepend("\\n");
        String text = Jsoup.clean(document.html().replace("\\n", "\n"), "", org.jsoup.safety.Safelist.none(),
                new Document.OutputSettings().prettyPrint(false));
        return org.jsoup.parser.Parser.unescapeEntities(text, false).trim();
    }
}
