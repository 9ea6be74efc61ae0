/*
 * Requests a certificate download by posting one signed parameter map to the certificate URL held
 * in SDKEnviroment, built the same way as the AuthServiceImpl calls. The caller's arguments are
 * put under different server keys. account, device_id and the app settings come from SDKDbHelper
 * and SDKEnviroment instead. The CertificateBean result, whose data is a CertificateData, reaches
 * the caller only through the callback.
 */
package com.alibaba.securitysdk.service;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.http.Callback;
import com.alibaba.securitysdk.http.DefaultHttpServiceClient;
import com.alibaba.securitysdk.model.CertificateBean;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.SignUtil;
import com.alibaba.securitysdk.util.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CertificateServiceImpl implements CertificateService {

	@Override
	public void downloadCertificate(String udt_sign, String login_macs,
			String prevecay_id, String udt_id, String ddid, Callback<CertificateBean> callback) {

		// 转码
		try {
			// udt_id is URL-encoded as UTF-8 before it enters the map, so the encoded form is what
			// gets signed; for example, a space becomes "+". If encoding throws, as it does for a
			// null value, the original udt_id is kept.
			udt_id = URLEncoder.encode(udt_id, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// app_code
		String app_code = SDKEnviroment.m_strAppCode;

		String partner_id = SDKEnviroment.m_partnerId;

		long localTime = SDKGlobal.getInstance()
				.getFixedClientTime();
		String ts = String.valueOf(localTime);

		Map<String, Object> params = new HashMap<String, Object>();
		// Argument names differ from the keys sent: login_macs goes out as macs, prevecay_id as
		// osVersion, udt_id as dn and udt_sign as accessToken.
		params.put("macs", login_macs);
		params.put("osVersion", prevecay_id);
		params.put("dn", udt_id);
		params.put("ts", ts);
		params.put("device_id", SDKDbHelper.getInstance().getSecurityToken() );
		// umid is put only when ddid is not blank.
		if (!StringUtils.isBlank(ddid)) {
			params.put("umid", ddid);
		}
		String strOsType = "android";
		String strYunOSVersion = System.getProperty("ro.yunos.version");
		if (StringUtils.isNotEmpty(strYunOSVersion)){
			strOsType = "android_yunos";
		}
		params.put("osType", strOsType);

		// account is the stored user id from SDKDbHelper, not a caller argument.
		params.put("account", SDKDbHelper.getInstance().getUserId() );
		params.put("appCode", app_code);
		params.put("accessToken", udt_sign);
		params.put("partner_id", partner_id);
		String language = Locale.getDefault().getLanguage();
		params.put("language", language);
		// The sign covers only the entries above it; the three entries added after it are sent
		// outside the signed input.
		String sign = SignUtil.getOriginSign(params);
		sign = SignUtil.getAlilangSignValue(sign);
		params.put("_sign", sign);
		params.put("_input_charset", "UTF-8");
		params.put("_sign_type", "md5");

		String bucCertDownloadUrl = SDKEnviroment.getInstance()
				.m_strCertDownloadUrl;
		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
                bucCertDownloadUrl);
		client.doPost(params, callback);

	}

}
