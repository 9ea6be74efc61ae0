/*
 * Makes blocking calls to two signed endpoints: one renews the access token, the other uploads
 * screenshot content. Both gather identity values from SDKDbHelper and SDKEnviroment, add a
 * timestamp from SDKGlobal, sign the map and post it through SDKHttpUrlConnectUtil, then parse the
 * JSON reply. Neither method throws: failures are printed and turned into null or false.
 */
package com.alibaba.securitysdk.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.model.AccessTokenData;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.SignUtil;
import com.alibaba.securitysdk.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpServiceClientSync {

	/**
	 * 同步发送更新accessToken请求
	 */
	public static String renewAccessToken() {
		String accessToken = null;
		// Returns the new access token, or null when the call fails, the reply is null or "ERROR",
		// or no token data is obtained.
		try {
			String oldAccessToken = SDKDbHelper.getInstance().getAccessToken();
			String refreshToken = SDKDbHelper.getInstance().getRefreshToken();
			
			Map<String, Object> requestParameters = new HashMap<String, Object>();
            String appCode=SDKEnviroment.m_strAppCode;
            String language = Locale.getDefault().getLanguage();
			String partnerId = SDKEnviroment.m_partnerId;
	        long  ts=SDKGlobal.getInstance().getFixedClientTime();
	        requestParameters.put("appCode", appCode);
	        requestParameters.put("employee_no", SDKDbHelper.getInstance().getEmpId());
			requestParameters.put("device_id", SDKDbHelper.getInstance().getSecurityToken());
			requestParameters.put("umid", SDKDbHelper.getInstance().getUmid());
			requestParameters.put("refreshToken", refreshToken);
			requestParameters.put("accessToken", oldAccessToken);
	        requestParameters.put("ts", String.valueOf(ts));
			requestParameters.put("partner_id", partnerId);
			requestParameters.put("language", language);
			// The signature covers only the parameters added above. _sign, _sign_type and
			// _input_charset are put in afterwards, so they are not part of the signed input.
			requestParameters.put("_sign", SignUtil.getAlilangSignValue(SignUtil.getOriginSign(requestParameters)));
			requestParameters.put("_sign_type", "md5");
			requestParameters.put("_input_charset", "UTF-8");
			String resp = SDKHttpUrlConnectUtil.post(SDKEnviroment.getInstance().m_strRenewAccessTokenUrl, requestParameters);
			if (resp == null || "ERROR".equals(resp)) {
				return accessToken;
			}

			// A reply that is not a JSON object fails this cast and ends as null through the
			// catch.
			JSONObject rspObj = (JSONObject) JSON.parse(resp);
			if (rspObj != null) {
				JSONObject dataObj = rspObj.getJSONObject("data");

				AccessTokenData data = JSONObject.toJavaObject(dataObj, AccessTokenData.class);
				if (data != null) {
					accessToken = data.getAccessToken();
					// The token and its refresh token are stored only when the token is non-empty,
					// but the token read is returned either way.
					if (StringUtils.isNotEmpty(accessToken)) {
						SDKDbHelper.getInstance().passSecondAuth(accessToken, data.getRefreshToken());
					}
					return accessToken;
				}
			}
			accessToken = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return accessToken;
	}

	/**
	 * 同步提交屏幕截图
	 */
	public static boolean uploadScreenShot(String content) {
		// Starts true, so only a null or "ERROR" body, success=false or a thrown error yields
		// false.
		boolean tag = true;
		try {
			Map<String, Object> requestParameters = new HashMap<String, Object>();
            String ts=String.valueOf(SDKGlobal.getInstance().getFixedClientTime());
			String empId = SDKDbHelper.getInstance().getEmpId();
            String umid = SDKDbHelper.getInstance().getUmid();
			// When there is no umid, the security token is sent in its place.
			if (StringUtils.isEmpty(umid)) {
				umid = SDKDbHelper.getInstance().getSecurityToken();
			}
	        requestParameters.put("employee_no", empId);
	        requestParameters.put("umid", umid);
	        requestParameters.put("content", content);
	        requestParameters.put("partner_id", SDKEnviroment.m_partnerId);
            requestParameters.put("ts", ts);
            requestParameters.put("language", Locale.getDefault().getLanguage());
            // Uses the same order as the renewal call: the signature is taken before the three
            // underscore fields are added.
            requestParameters.put("_sign", SignUtil.getAlilangSignValue(SignUtil.getOriginSign(requestParameters)));
            requestParameters.put("_input_charset", "UTF-8");
            requestParameters.put("_sign_type", "md5");
			String resp = SDKHttpUrlConnectUtil.post(SDKEnviroment.getInstance().m_strUploadShot, requestParameters);
			if (resp == null || "ERROR".equals(resp)) {
				return false;
			}

			JSONObject rspObj = (JSONObject) JSON.parse(resp);
			if (rspObj != null) {
				// getBooleanValue gives false when "success" is missing, so only an explicit true
				// counts as success.
				tag = rspObj.getBooleanValue("success");
			}
		} catch (Throwable e) {
			e.printStackTrace();
			tag = false;
		}

		return tag;
	}

}
