/*
 * Gathers a request's parameters as the parser methods are called: addUrlEncoded splits text on
 * "&" and decodes each side, keeping the raw text when decoding fails, while addMultipart takes
 * the boundary from the content type and scans the body bytes for each delimiter. get and asMap
 * both keep the first value of a repeated name. signText drops "sign", sorts the rest stably by
 * name and joins them; for example b=2, a=null and sign=x give "a=null&b=2". With emptyAsNull,
 * empty values also show as "null".
 */
package standin.mailserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN helper of the stand-in mail server ({@link MailStandInServer}): the parameters of one
 * request, in the order they came (query string, url-encoded form body, multipart text fields),
 * plus the multipart file parts. A pair written without "=" has a null value, which the client's
 * signature text shows as "null".
 */
final class HttpForm {

    /** One name/value pair; value may be null. */
    static final class Pair {
        final String name, value;

        Pair(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /** One uploaded file part. */
    static final class FilePart {
        final String field, fileName, contentType;
        final byte[] data;

        FilePart(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final List<Pair> pairs = new ArrayList<>();
    final List<FilePart> files = new ArrayList<>();

    String get(String name) {
        for (Pair p : pairs) {
            if (p.name.equals(name)) {
                return p.value;
            }
        }
        return null;
    }

    boolean has(String name) {
        for (Pair p : pairs) {
            if (p.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    void addUrlEncoded(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String part : text.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            pairs.add(new Pair(name, eq < 0 ? null : decode(part.substring(eq + 1))));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Reads a multipart/form-data body: text parts become pairs, parts with a file name files. */
    void addMultipart(String contentType, byte[] body) {
        String boundary = null;
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                boundary = param.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < end) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headerEnd + 4, Math.max(0, end - headerEnd - 4));
                addPart(headers, content.toByteArray());
            }
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) {
        String name = null, fileName = null, type = null;
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null) {
            return;
        }
        if (fileName != null) {
            files.add(new FilePart(name, fileName, type, content));
        } else {
            pairs.add(new Pair(name, new String(content, StandardCharsets.UTF_8)));
        }
    }

    private static String attribute(String line, String key) {
        for (String part : line.split(";")) {
            part = part.trim();
            if (part.startsWith(key + "=")) {
                return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The text the client signs: every pair but "sign", sorted by name (stably), as name=value&... */
    String signText(boolean emptyAsNull) {
        List<Pair> sorted = new ArrayList<>();
        for (Pair p : pairs) {
            if (!p.name.equals("sign")) {
                sorted.add(p);
            }
        }
        sorted.sort((a, b) -> a.name.compareTo(b.name));
        StringBuilder sb = new StringBuilder();
        for (Pair p : sorted) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = p.value;
            if (value == null || (emptyAsNull && value.isEmpty())) {
                value = "null";
            }
            sb.append(p.name).append('=').append(value);
        }
        return sb.toString();
    }

    Map<String, String> asMap() {
        Map<String, String> map = new LinkedHashMap<>();
        for (Pair p : pairs) {
            map.putIfAbsent(p.name, p.value);
        }
        return map;
    }
}
