/*
 * Stand-in for the UT statistic SDK's upload request (com.taobao.statistic, a vendor SDK with no public
 * artifact): POSTs the "resources" bytes to the given URL and returns the answer's body, or null when
 * the request fails. The SDK's own encoding and signing are not known here; the bytes go as they are.
 */
package com.taobao.statistic.module.data;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UploadEncoder {

    public static byte[] sendRequest(int type, String url, Map<String, Object> params) {
        Object body = params != null ? params.get("resources") : null;
        if (url == null || !(body instanceof byte[])) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write((byte[]) body);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
