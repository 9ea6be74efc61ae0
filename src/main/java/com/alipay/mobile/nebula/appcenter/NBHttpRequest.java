/*
 * Sends blocking HTTP GET and POST requests through URLConnection and returns the response body as
 * one string. Both methods read the reply line by line and join the lines with no separator, so
 * line breaks are lost. A failure is logged, and the method returns whatever text was read before
 * the error, or an empty string if nothing was. Readers and writers are closed in finally blocks.
 */
package com.alipay.mobile.nebula.appcenter;

import com.alipay.mobile.nebula.util.H5Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class NBHttpRequest {
    private static final String TAG = "HttpRequest";

    // get 请求
    public static String sendGet(String url, String param) {
        // Stays empty unless a body is read, so callers cannot tell a failure from an empty reply.
        String result = "";
        BufferedReader in = null;
        try {
            // The query is appended after a literal '?', so param must already be encoded as
            // name=value pairs; an empty param leaves a trailing '?'.
            String urlNameString = url + "?" + param;
            URL realUrl = new URL(urlNameString);
            URLConnection connection = realUrl.openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection
                    .setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            connection.connect();
            in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            H5Log.e(TAG,"request get error"+e);
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }


    public static String sendPost(String url, String param) {
        PrintWriter out = null;
        BufferedReader in = null;
        String result = "";
        try {
            URL realUrl = new URL(url);
            URLConnection conn = realUrl.openConnection();// 打开和URL之间的连接
            conn.setRequestProperty("accept", "*/*");
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // setDoOutput must come before getOutputStream; on an HTTP URL it turns the request
            // into a POST that carries param as its body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            out = new PrintWriter(conn.getOutputStream());
            out.print(param);
            // The body must be flushed before getInputStream, which sends the request and waits
            // for the reply.
            out.flush();
            in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            H5Log.e(TAG,"request post error"+e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }
}
