/*
 * Builds signed Apache HttpPost requests for the open API. getHost and handleHostPrefix form the
 * URL from the account's host, with the host name optionally swapped for an HTTP DNS address, and
 * then add the method path. addNameAndVer and then sign add appname, appver, timeKey, timestamp
 * and sign to the caller's parameter list, in that order so that the app fields are covered by the
 * signature. buildGeneralHttpPost sends the parameters as a form body, while buildHttpPost puts
 * them in the query string and sends files as a multipart body. Both change the list they are
 * given.
 */
package com.alibaba.alimei.restfulapi.spi.http;

import android.text.TextUtils;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.ApiConfiguration;
import com.alibaba.alimei.restfulapi.spi.FileWrapper;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.entity.SimpleMultipartEntity;
import com.alibaba.alimei.restfulapi.support.ARFLogger;
import com.alibaba.alimei.restfulapi.support.Settings;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public final class HttpRequestBuilderHelper {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private HttpRequestBuilderHelper() {

    }

    /**
     * 得到具体的url
     * 1. 域名
     * 2.直连IP
     */
    public static final String getHost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods) {
        // The host comes from Settings for this account and the method's domainType, and is then
        // rewritten when HTTP DNS is on and a factory is given.
        String domainName = Settings.getHostUrl(accountName, mOpenApiMethods.domainType);
        if (httpClientFactory != null && Settings.isHttpDnsSwitchOn(mOpenApiMethods)) {
            //使用httpDns,需要更换成直连IP
            String hostName = Settings.getHostName(mOpenApiMethods.domainType);
            String ipUrl = httpClientFactory.getIpByHttpDns(hostName, mOpenApiMethods);
            //避免容灾情况下，返回null值，没有处理，替换的时候出现crash
            if(!TextUtils.isEmpty(ipUrl)) {
                domainName = domainName.replaceFirst(hostName, ipUrl);
            }
        }
        // One trailing slash is cut so that handleHostPrefix can always add its own separator
        // without doubling it. "a/b//" only loses its last slash.
        if(domainName.endsWith(SEPERATOR)) {
            domainName = domainName.substring(0, domainName.length() - 1);
        }
        return domainName;
    }

    public final static String SEPERATOR = "/";

    public static final void handleHostPrefix(String accountName, HttpClientFactory httpClientFactory, StringBuilder hostBuilder, OpenApiMethods mOpenApiMethods){
        String hostName = getHost(accountName, httpClientFactory, mOpenApiMethods);
        hostBuilder.append(hostName);
        String httpMethodName = mOpenApiMethods.defaultMethodName;
        if(httpClientFactory != null
                && !TextUtils.isEmpty(mOpenApiMethods.lwpMethodName)
                && httpClientFactory.isUserLWPMethodName(mOpenApiMethods)) {
            httpMethodName = mOpenApiMethods.lwpMethodName;
        }
        if(!httpMethodName.startsWith(SEPERATOR)) {
            hostBuilder.append(SEPERATOR);
        }
        hostBuilder.append(httpMethodName);
    }

    /**
     * The caller's list gets appname, appver, timeKey, timestamp and sign added and is re-sorted
     * by name. It must not have been signed already: sign appends its pairs without checking for
     * existing ones.
     */
    public static final HttpPost buildGeneralHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, List<NameValuePair> nameValuePairs) throws UnsupportedEncodingException {
        StringBuilder hostBuilder = new StringBuilder();
        //首先添加域名
        handleHostPrefix(accountName, httpClientFactory, hostBuilder, mOpenApiMethods);
        String finalHost = hostBuilder.toString();
        ARFLogger.i("buildHttpPost final url--->> " + finalHost);
        HttpPost httpPost = new HttpPost(finalHost);
        //在post请求中添加系统接口中文档中要求传递的参数
        addNameAndVer(accountName, nameValuePairs);
        sign(accountName, nameValuePairs);
        // The form entity URL-encodes the values in the Settings charset, while the signature
        // above was computed over the raw values.
        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs, Settings.getDefaultCharset());
        ARFLogger.i("buildHttpPost formEntity NameValuePairs--->> " + nameValuePairs);
        httpPost.setEntity(formEntity);
        return httpPost;
    }

    /**
     * Same signing as buildGeneralHttpPost, but the parameters go into the URL and the body holds
     * the files. The result is null when the built URL cannot be turned into a URI.
     */
    public static final HttpPost buildHttpPost(String accountName, HttpClientFactory httpClientFactory, OpenApiMethods mOpenApiMethods, List<NameValuePair> nameValuePairs, Map<String, FileWrapper> fileWrappers) throws UnsupportedEncodingException{
        StringBuilder hostBuilder = new StringBuilder();
        //首先添加域名
        handleHostPrefix(accountName, httpClientFactory, hostBuilder, mOpenApiMethods);
        //在post请求中添加系统接口中文档中要求传递的参数
        addNameAndVer(accountName, nameValuePairs);
        sign(accountName, nameValuePairs);
        // Values are URL-encoded into the query (as buildHttpGet does), so "&", "=" and "#" in a
        // value stay in it; the signature above covers the unencoded values the server decodes.
        // A null value leaves it empty. The last character is cut afterwards: the trailing "&",
        // or the "?" itself when there are no pairs. Pairs a=1 and b=2 give "host/m?a=1&b=2".
        hostBuilder.append("?");
        if(nameValuePairs != null){
            for (NameValuePair nameValuePair : nameValuePairs) {
                hostBuilder.append(nameValuePair.getName());
                hostBuilder.append("=");
                if (nameValuePair.getValue() != null) {
                    hostBuilder.append(URLEncoder.encode(nameValuePair.getValue(), Settings.getDefaultCharset()));
                }
                hostBuilder.append("&");
            }
        }
        String finalHost = hostBuilder.toString();
        finalHost = finalHost.substring(0, finalHost.length() - 1);
        ARFLogger.i("buildHttpPost final url--->> " + finalHost);
        HttpPost httpPost = null;
        try {
            URL url = null;
            // 先通过new URL()检查网址；参数值上面已经编码，这里原样转成URI，不再二次编码
            try {
                url = new URL(finalHost);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // toURI keeps the query as encoded above; a multi-argument URI constructor would
            // quote each "%" again.
            URI serverUrl = url.toURI();
            httpPost = new HttpPost(serverUrl);
            SimpleMultipartEntity multipartEntity = new SimpleMultipartEntity();
            int index = 0;
            // The index advances for every map entry, including ones skipped for a null stream. So
            // isLastOne is true only for the map's final entry, and only if that entry has a
            // stream.
            int lastIndex = fileWrappers.size() - 1;
            for (String type : fileWrappers.keySet()) {
                FileWrapper fileWrapper = fileWrappers.get(type);
                if (fileWrapper.inputStream != null) {
                    boolean isLastOne =  index == lastIndex;
                    // The part name is the map key. A wrapper without a content type uses the
                    // addPart overload that takes none.
                    if(fileWrapper.contentType != null) {
                        multipartEntity.addPart(type, fileWrapper.getFileName(), fileWrapper.inputStream, fileWrapper.contentType, isLastOne);
                    } else {
                        multipartEntity.addPart(type, fileWrapper.getFileName(), fileWrapper.inputStream, isLastOne);
                    }
                }
                index++;
            }
            httpPost.setEntity(multipartEntity);
        } catch (URISyntaxException e) {

        }
        return httpPost;
    }

    /**
     * Adds appname (looked up per account) and appver only when no pair with that exact,
     * case-sensitive name exists, so values the caller supplied win. A null list is left alone.
     */
    public static void addNameAndVer(String accountName, List<NameValuePair> nameParis) {
        if(nameParis != null) {
            ApiConfiguration conf = AlimeiResfulApi.getConfiguration();
            String name = conf.getAppName(accountName);
            String appver = conf.getAppVersion();
            boolean hasNameExist = false;
            boolean hasVerExist = false;
            for(NameValuePair pair : nameParis) {
                if(pair.getName().equals("appname")){
                    hasNameExist = true;
                }
                if(pair.getName().equals("appver")) {
                    hasVerExist = true;
                }
            }
            if(!hasNameExist) {
                nameParis.add(new BasicNameValuePair("appname", name));
            }
            if(!hasVerExist) {
                nameParis.add(new BasicNameValuePair("appver", appver));
            }
        }
    }
    
    
    /**
     * Adds timeKey and timestamp, sorts all pairs by name and signs the sorted "name=value&..."
     * string, then appends sign last so that it is not part of what was signed. The timestamp is
     * local time plus HttpServiceClientImpl.sTimestampDiff, and each call gets a fresh UUID as
     * timeKey.
     */
    public static void sign(String accountName, List<NameValuePair> nameParis) {
        if(nameParis != null) {
            long timeStamp = System.currentTimeMillis() + HttpServiceClientImpl.sTimestampDiff;
            String timerKey = UUID.randomUUID().toString();
            nameParis.add(new BasicNameValuePair("timeKey", timerKey));
            nameParis.add(new BasicNameValuePair("timestamp", timeStamp + ""));

            // The order is String.compareTo on names, so it is case-sensitive: a, appname, appver,
            // b, timeKey, timestamp ("K" sorts before "s"). Collections.sort is stable, so pairs
            // with the same name keep their order.
            Collections.sort(nameParis, new Comparator<NameValuePair>() {
                public int compare(NameValuePair o1, NameValuePair o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < nameParis.size(); i++) {
                sb.append(nameParis.get(i).getName());
                sb.append("=");
                // Values go in unencoded, and a null value is appended as the text "null".
                sb.append(nameParis.get(i).getValue());
                if (i != nameParis.size() - 1) {
                    sb.append("&");
                }
            }

            ApiConfiguration conf = AlimeiResfulApi.getConfiguration();
            String appkey = conf.getAppKey(accountName);

            // The HMAC key is the lowercase hex MD5 of the app key followed by the decimal
            // timestamp, so the key changes with every timestamp.
            String secretKey = digestByMD5(appkey + timeStamp, false);

            String signature = "";
            try {
                Mac hmacMd5 = Mac.getInstance("hmacmd5");
                SecretKeySpec secret = new SecretKeySpec(secretKey.getBytes(),
                        hmacMd5.getAlgorithm());
                hmacMd5.init(secret);
                ARFLogger.i("hmacmd5 前的内容:" + sb.toString());
                // getBytes() without a charset uses the platform default, both here and for the
                // key bytes above.
                byte result[] = hmacMd5.doFinal(sb.toString().getBytes());
                // toHexStr defaults to uppercase, so the 16-byte HMAC-MD5 result becomes 32
                // uppercase hex characters. If the Mac cannot be created or initialised, sign is
                // sent as the empty string.
                signature = toHexStr(result);
                ARFLogger.i("hmacmd5 后的结果:" + signature);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            }
            nameParis.add(new BasicNameValuePair("sign", signature));
        } else {
            ARFLogger.i("请求的参数为NULL, 不在进行签名校验");
        }
    }

    /**
     * Hashes the UTF-8 bytes of the string. An encoding failure is rethrown unchecked.
     */
    private static String digestByMD5(String strData, boolean toUpperCase) {
        try {
            return digestByMD5(strData.getBytes("UTF-8"), toUpperCase);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Error while encode string into bytes"
                    , uee);
        }
    }

    private static String digestByMD5(byte[] dataBytes, boolean toUpperCase) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(dataBytes);
        } catch (NoSuchAlgorithmException nsae) {
            // A missing MD5 provider is rethrown as an unchecked exception instead of being
            // returned as a value.
            throw new RuntimeException("Error while digest using md5", nsae);
        }
        byte[] digestBytes = md.digest();
        return toHexStr(digestBytes, toUpperCase);
    }

    /**
     * 二进制转16进制字符串
     */
    public static String toHexStr(byte[] bytes) {
        // Uppercase by default; sign relies on this for the signature.
        return toHexStr(bytes, true);
    }

    public static String toHexStr(byte[] bytes, boolean toUpperCase) {
        StringBuilder hexstr = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF reads the byte as unsigned: byte -1 gives "ff", not "ffffffff".
            String hextmp = Integer.toHexString(bytes[i] & 0xFF);
            // Single digits get a leading zero, so each byte always takes two characters: 10 gives
            // "0a".
            if (hextmp.length() == 1) {
                hexstr.append("0");
            }
            if (toUpperCase) {
                hexstr.append(hextmp.toUpperCase());
            } else {
                hexstr.append(hextmp);
            }
        }
        return hexstr.toString();
    }
}
