/*
 * Builds the canonical parameter string used for request signing and hashes it. Both getOriginSign
 * overloads sort parameters by name and join them as name=value pairs separated by &, without URL
 * encoding. getAlilangSignValue returns the MD5 of the text followed by the static salt from
 * SDKEnviroment, as lowercase hex.
 */
package com.alibaba.securitysdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class SignUtil {
    public static String getOriginSign(Map<String, Object> treeMap){
        StringBuffer originStr = new StringBuffer();
        //转换成TreeMap，TreeMap会进行排序
        TreeMap<String, Object> orderMap = new TreeMap<String, Object>(treeMap);
        Set<Map.Entry<String, Object>> allEntrys = orderMap.entrySet();
        boolean first = true;
        for (Iterator<Map.Entry<String, Object>> iterator = allEntrys.iterator(); iterator.hasNext();) {
            //Map.Entry<String, Object>里有getKey()和getValue()方法
            Map.Entry<String, Object> entry = iterator.next();
            String nameValueString;
            // The first flag keeps the result from starting with "&".
            if (first) {
                nameValueString = entry.getKey() + "=" + entry.getValue();
                first = false;
            } else {
                nameValueString = "&" + entry.getKey() + "=" + entry.getValue();
            }
            originStr.append(nameValueString);
        }
        return originStr.toString();
    }

    public static String getOriginSign(List<NameValuePair> params){
        StringBuffer originStr = new StringBuffer();
        //排序
        Collections.sort(params, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair o1, NameValuePair o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });

        boolean first = true;
        for (NameValuePair nameValuePair: params) {
            String nameValueString;
            if (first) {
                nameValueString = nameValuePair.getName() + "=" + nameValuePair.getValue();
                first = false;
            } else {
                nameValueString = "&" + nameValuePair.getName() + "=" + nameValuePair.getValue();
            }
            originStr.append(nameValueString);
        }
        return originStr.toString();
    }

    public static String getAlilangSignValue(String text) {
        String cipherText = null;

        String m_strSalt = SDKEnviroment.m_alilangMd5Salt;

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // getBytes() uses the platform default charset, so non-ASCII text must match the
            // encoding used on the server. Feeding the text and then the salt equals hashing their
            // concatenation.
            md5.update(text.getBytes());
            // The salt is dereferenced here, so m_alilangMd5Salt must be set before this call.
            md5.update(m_strSalt.getBytes());
            byte[] cipher = md5.digest();
            StringBuffer buf = new StringBuffer();
            for (int offset = 0; offset < cipher.length; offset++) {
                // Masking maps each byte to 0..255, and values below 16 get a leading zero. For
                // example, 0x0A becomes "0a", so the 16-byte digest becomes 32 characters.
                int i = cipher[offset] & 0xFF;
                if (i < 0x10) {
                    buf.append(0);
                }
                buf.append(Integer.toHexString(i));
            }
            cipherText = buf.substring(0);

        } catch (NoSuchAlgorithmException e) {
            // The method returns null if MD5 is not available.
            e.printStackTrace();
        }
        return cipherText;
    }
}
