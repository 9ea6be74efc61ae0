/*
 * URL helpers: encode percent-encodes text as UTF-8, and getQueryParameterIgnoreCase reads a query
 * value from a Uri, falling back to a case-insensitive key match when the exact key gives no
 * value.
 */
package app.util4;

import android.net.Uri;
import android.text.TextUtils;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Set;

import app.context2.ArtifactRegistry;

/**
 * @class: UrlUtils2
 * @description: Url辅助类
 **/
public class UrlUtils2 {
    private static transient IpChange $ipChange;

    /**
     * URLEncoder.encode
     * 该方法将字符串text按照特定得编码为规则编码为UTF-8的urlencoded格式
     */
    public static String encode(String target) {
        if (AndroidInstantRuntime.support($ipChange, "-2052685144")) {
            return (String) $ipChange.ipc$dispatch("-2052685144", new Object[]{target});
        }
        if (TextUtils.isEmpty(target)) {
            return target;
        }
        String encodeResult = target;

        try {
            // URLEncoder writes spaces as +; swapping them for %20 turns "a b" into "a%20b", and a
            // literal + in the input is already %2B here, so it is untouched.
            encodeResult = URLEncoder.encode(target, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            ArtifactRegistry.getLogger().log("UrlUtils", "encod fail", e);
        }

        return encodeResult;
    }

    public static String getQueryParameterIgnoreCase(Uri uri, String key) {
        if (AndroidInstantRuntime.support($ipChange, "-295104627")) {
            return (String) $ipChange.ipc$dispatch("-295104627", new Object[]{uri, key});
        }
        if (uri != null && !TextUtils.isEmpty(key)) {
            String value = uri.getQueryParameter(key);
            // An exact key with an empty value falls through to the search, which may then return
            // a differently cased key's value or the same empty value.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && queryParameterNames.size() > 0) {
                String keyLowCase = key.toLowerCase();
                Iterator<String> iterator = queryParameterNames.iterator();
                String findKey = null;
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    String n = iterator.next();
                    // The first name in the set that matches after lower-casing both sides is
                    // used, so only one of several case variants is read.
                    if (n != null && n.toLowerCase().equals(keyLowCase)) {
                        findKey = n;
                        break;
                    }
                }
                if (!TextUtils.isEmpty(findKey)) {
                    return uri.getQueryParameter(findKey);
                }
                // null also results when nothing matches, when uri is null or when key is empty.
                return null;
            }
        }
        return null;
    }
}
