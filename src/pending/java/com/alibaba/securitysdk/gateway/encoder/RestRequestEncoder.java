/*
 * Fills a RestClientRequest with a timestamp, nonce, API key and version, then signs it with the
 * secret key and stores the signature on the same request. encode must run these steps in order,
 * because buildSignature reads the nonce and version back from the request. The timestamp is local
 * wall-clock time with a numeric zone-offset suffix. The signature covers path, parameters,
 * timestamp, nonce, content, method and version.
 */
package com.alibaba.securitysdk.gateway.encoder;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import com.alibaba.securitysdk.gateway.ClassCastUtils;
import com.alibaba.securitysdk.gateway.Credentials;
import com.alibaba.securitysdk.gateway.RandomStringUtils;
import com.alibaba.securitysdk.gateway.RestClientRequest;
import com.alibaba.securitysdk.gateway.SignatureGenerator;
import com.alibaba.securitysdk.gateway.StringUtils;
import com.alibaba.securitysdk.gateway.Version;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class RestRequestEncoder implements RequestEncoder<RestClientRequest> {
  private final Version version;
  private final String apiKey;
  private final String secretKey;

  public RestRequestEncoder(String apiKey, String secretKey) {
    // Callers that give no version get Version.V1.
    this(apiKey, secretKey, Version.V1);
  }
  public RestRequestEncoder(String apiKey, String secretKey, Version v) {
    this.apiKey = apiKey;
    this.secretKey = secretKey;
    this.version = v;
  }

  @Override
  public void encode(RestClientRequest request) {
    String timestamp = GetUTCTime();
    request.setTimestamp(timestamp);
    // The nonce joins the nanosecond clock with four random digits, so two requests in the same
    // nanosecond still differ with high probability.
    request.setNonce(StringUtils.join(new String[]{String.valueOf(System.nanoTime()), RandomStringUtils.randomNumeric(4)}));
    request.setApiKey(this.apiKey);
    request.setVersion(this.version);

    // The timestamp is passed on directly, so the signed value matches the one stored on the
    // request.
    String signature = buildSignature(request, timestamp);
    request.setSignature(signature);
  }

  @SuppressLint("DefaultLocale")
  private String GetUTCTime() {
    Calendar cal = Calendar.getInstance(Locale.getDefault());
    // DST_OFFSET is added so that summer time is reflected in the suffix.
    int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET) + cal.get(java.util.Calendar.DST_OFFSET);
    cal.add(Calendar.MILLISECOND, 0);
    // Turns the zone offset from milliseconds into hours and minutes. For example, 28800000 becomes 8,
    // which gives "+08:00".
    int hourOff = zoneOffset / 60 / 60 / 1000;
    // Java division truncates toward zero, so a -9:30 zone (-34200000 ms) gives hourOff -9, and
    // abs(-570 % 60) gives minOff 30, which produces "-09:30".
    int minOff = Math.abs(zoneOffset / 60 / 1000 % 60);
    String positive = String.format("+%02d:%02d", hourOff, minOff);
    String negive = String.format("-%02d:%02d", Math.abs(hourOff), minOff);
    String timeZone = zoneOffset >= 0 ? positive :  negive;
    // The offset string holds only digits, signs and colons, none of which are pattern letters, so
    // DateFormat copies it through as literal text.
    String strDateFormat = "yyyy'-'MM'-'dd'T'kk':'mm':'ss'.'sss" + timeZone;
    CharSequence displayTime = DateFormat.format(strDateFormat, cal);
     return displayTime.toString();
  }

  private String buildSignature(RestClientRequest request,String timestamp) {
    String method = request.getMethod();
    String path = request.getPath();

    // The request's parameter data is converted back to a plain object map for the signer.
    Map<String, Object> params = ClassCastUtils.castMapListToMapObj(request.getParamData());

    Credentials creds = Credentials.builder()
        .withPath(path)
        .withReqParams(params)
        .withTimestamp(timestamp)
        .withNonce(request.getNonce())
        .withContent(request.getContent())
        .withMethod(method)
        .withVersion(request.getVersion().getValue())
        .build();

    return SignatureGenerator.createSignature(creds, this.secretKey);
  }
}
