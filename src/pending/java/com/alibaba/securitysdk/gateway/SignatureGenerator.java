/*
 * Builds the string to sign for a gateway request and passes it with the API secret to
 * Signer.createSignature, whose result is returned. The string joins method, timestamp, nonce and
 * path with newlines, then appends the body and a canonical parameter form, each behind its own
 * newline and only when present. The canonical form lists key=value pairs joined by '&' and
 * ordered case-insensitively by key. List values expand into one pair per element, in sorted
 * order.
 */
package com.alibaba.securitysdk.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SignatureGenerator {

    private static final char DELIMITER = '\n';
    private static final byte[] EMPTY_BYTES = new byte[0];

    public static String createSignature(Credentials credentials, String apiSecret) {
        return generate(apiSecret, credentials.getMethod(), credentials.getTimestamp(),
                credentials.getNonce(), credentials.getPath(), credentials.getContent(),
                credentials.getReqParams());
    }

    /**
     * For example, method "GET", timestamp "t", nonce "n", path "/p", no body and params {b=2}
     * give "GET\nt\nn\n/p\nb=2".
     */
    public static String generate(String apiSecret, String method, String timestamp, String nonce,
                                  String path, byte[] content, Map<String, Object> params) {
        String result = null;
        try {
            byte[] canonicalString = serializeParams(params);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Header fields are encoded with the platform default charset, while parameters and
            // getContent use UTF-8.
            baos.write(method.getBytes());
            baos.write(DELIMITER);
            baos.write(timestamp.getBytes());
            baos.write(DELIMITER);
            baos.write(nonce.getBytes());
            baos.write(DELIMITER);
            baos.write(path.getBytes());
            if (content != null && content.length > 0) {
                baos.write(DELIMITER);
                baos.write(content);
            }
            // The check is on params rather than canonicalString, so a map whose values are all
            // null still adds a trailing newline with nothing after it.
            if (params != null && params.size() > 0) {
                baos.write(DELIMITER);
                baos.write(canonicalString);
            }
            result = Signer.createSignature(baos.toByteArray(), apiSecret);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] serializeParams(Map<String, Object> params) {
        byte[] bytes;
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Keys that differ only in case collapse into one entry, which keeps the first key's
            // spelling and the last value in params' iteration order.
            Map<String, Object> sortedParams = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            sortedParams.putAll(params);

            for (Map.Entry<String, Object> entry : sortedParams.entrySet()) {
                Object obj = entry.getValue();
                if (obj != null) {
                    if (obj instanceof List) {
                        List<?> list = (List<?>) obj;
                        if (list.size() > 0) {
                            List<String> values = new ArrayList<>(list.size());
                            for (Object listVal : list) {
                                if (listVal != null) {
                                    values.add(listVal.toString());
                                }
                            }

                            // Values sort in natural string order, so {A=[y, x], b=2} serializes
                            // to "A=x&A=y&b=2".
                            Collections.sort(values);
                            for (String val : values) {
                                sb.append(String.format("%s=%s", entry.getKey(),
                                        val));
                                sb.append('&');
                            }
                        }
                    } else {
                        sb.append(String.format("%s=%s", entry.getKey(), obj));
                        sb.append('&');
                    }
                }
            }
            // Every pair is followed by '&', so the final character is dropped. If every value was
            // null or an empty list, the result is EMPTY_BYTES.
            bytes = sb.length() > 0
                    ? sb.substring(0, sb.length() - 1).getBytes(Charset.forName("UTF-8"))
                    : EMPTY_BYTES;
        } else {
            bytes = EMPTY_BYTES;
        }
        return bytes;
    }

    /**
     * Encodes a body string as UTF-8, and returns the shared zero-length array when isEmpty
     * reports the string empty.
     */
    public static byte[] getContent(String param) {
        byte[] result;
        if (com.alibaba.securitysdk.util.StringUtils.isEmpty(param)) {
            result = EMPTY_BYTES;
        } else {
            result = param.getBytes(Charset.forName("UTF-8"));
        }
        return result;
    }
}
