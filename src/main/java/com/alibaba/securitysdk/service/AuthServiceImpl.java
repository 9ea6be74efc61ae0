/*
 * Implements each authentication call as one HTTP POST through a new DefaultHttpServiceClient,
 * aimed at an endpoint URL read from the SDKEnviroment singleton. Every method except syncTime
 * builds a parameter map from its arguments, app settings in SDKEnviroment, device values (mostly
 * from SDKDbHelper), the client time from SDKGlobal and the default locale language. It then signs
 * the map with SignUtil and adds the sign fields. The class keeps no state of its own; results
 * reach the caller only through the Callback passed in. bucLogin alone encrypts a value, the
 * password, before signing.
 */
package com.alibaba.securitysdk.service;

import android.annotation.SuppressLint;

import com.alibaba.securitysdk.common.SDKGlobal;
import com.alibaba.securitysdk.db.SDKDbHelper;
import com.alibaba.securitysdk.http.Callback;
import com.alibaba.securitysdk.http.DefaultHttpServiceClient;
import com.alibaba.securitysdk.model.AccessToken;
import com.alibaba.securitysdk.model.CommonBean;
import com.alibaba.securitysdk.model.LoginBean;
import com.alibaba.securitysdk.model.PhoneCodeBean;
import com.alibaba.securitysdk.model.PublicAccountBean;
import com.alibaba.securitysdk.util.SDKEnviroment;
import com.alibaba.securitysdk.util.SignUtil;
import com.alibaba.securitysdk.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AuthServiceImpl implements AuthService {
	@Override
	public void syncTime(Callback<CommonBean> responseCallback) {

		String syncTimeUrl = SDKEnviroment.getInstance().m_strSyncTimeUrl;

		// Unlike every other call here, syncTime sends no parameters, timestamp or signature: the
		// map stays empty.
		HashMap<String, Object> params = new HashMap<String, Object>();

		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
				syncTimeUrl);
		client.doPost(params, responseCallback);
	}

	@SuppressLint("TrulyRandom")
	@Override
	public void bucLogout(String userAccount, String accessToken, String isdel_device, Callback<CommonBean> responseCallback) {
		// The language is the default locale's code, for example "en" or "zh", and it is one of
		// the signed fields.
		String language = Locale.getDefault().getLanguage();
		// partner_id and appCode are static fields of SDKEnviroment, while the endpoint URLs are
		// read from its singleton instance.
		String partner_id = SDKEnviroment.m_partnerId;
		// ts comes from SDKGlobal.getFixedClientTime and is sent as a decimal string, so it enters
		// the signature like any other field.
		long localTime = SDKGlobal.getInstance()
				.getFixedClientTime();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", userAccount);
		params.put("appCode", SDKEnviroment.m_strAppCode);
		// device_id is filled from SDKDbHelper's security token, not from a caller-supplied id as
		// in bucLogin.
		params.put("device_id",
				SDKDbHelper.getInstance().getSecurityToken() );
		params.put("umid", SDKDbHelper.getInstance().getUmid() );
        // accessToken is put only when non-empty, so an empty token is left out of both the
        // request and the signed input.
        if(StringUtils.isNotEmpty(accessToken)){
            params.put("accessToken", accessToken);
        }

        // When StringUtils.isBlank reports isdel_device blank, it falls back to "Y", so the key is
        // sent on every logout.
        if (StringUtils.isBlank(isdel_device)){
            isdel_device = "Y";
        }
        params.put("isdel_device", isdel_device);

		params.put("ts", String.valueOf(localTime));
		params.put("partner_id", partner_id);
		params.put("language", language);
		// Signing takes two steps: getOriginSign turns the map, as it stands at this point, into a
		// string, and getAlilangSignValue derives the final sign from that string. Only entries
		// put before this call are covered. _sign, _sign_type and _input_charset are added
		// afterwards, so they never take part in the signed input. Any new field must be put above
		// this line to be signed.
		String sign = SignUtil.getOriginSign(params);
		sign = SignUtil.getAlilangSignValue(sign);
		params.put("_sign", sign);
		// _sign_type and _input_charset are constant labels sent next to the sign; they are not
		// computed from the data.
		params.put("_sign_type", "md5");
		params.put("_input_charset", "UTF-8");

		// Each call creates a fresh client bound to a single URL, and no client is shared between
		// calls.
		String logoutUrl = SDKEnviroment.getInstance().m_strLogoutUrl;
		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
				logoutUrl);
		client.doPost(params, responseCallback);
	}

	/**
	 * 功能描述: 自动登录.
	 * 
	 * @param responseCallback
	 */
	@Override
	public void bucAutoLogin(String accessToken, Callback<CommonBean> responseCallback) {
		String language = Locale.getDefault().getLanguage();
		String partner_id = SDKEnviroment.m_partnerId;
		long localTime = SDKGlobal.getInstance()
				.getFixedClientTime();

		// Sends the same fields as bucLogout except account and isdel_device, with the same
		// optional accessToken rule.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appCode", SDKEnviroment.m_strAppCode);
		params.put("device_id",
				SDKDbHelper.getInstance().getSecurityToken() );
		params.put("umid", SDKDbHelper.getInstance().getUmid() );
        if(StringUtils.isNotEmpty(accessToken)){
            params.put("accessToken", accessToken);
        }
		params.put("ts", String.valueOf(localTime));
		params.put("partner_id", partner_id);
		params.put("language", language);
		String sign = SignUtil.getOriginSign(params);
		sign = SignUtil.getAlilangSignValue(sign);
		params.put("_sign", sign);
		params.put("_sign_type", "md5");
		params.put("_input_charset", "UTF-8");

		String autoLoginUrl = SDKEnviroment.getInstance().m_strAutoLoginUrl;
		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
				autoLoginUrl);
		client.doPost(params, responseCallback);

	}

	/**
	 * 功能描述: 用户登录.
	 * 
	 * @param loginAccount
	 * @param loginPwd
	 * @param deviceId
	 * @param umid
	 */
	@SuppressLint("TrulyRandom")
	@Override
	public void bucLogin(String loginAccount, String loginPwd, String deviceId,
			String umid, Callback<LoginBean> responseCallback) {
		// appVersion comes from SDKGlobal, and only the login request sends it.
		String version = SDKGlobal.getInstance().getVersion();
		String language = Locale.getDefault().getLanguage();
		String partner_id = SDKEnviroment.m_partnerId;
		long localTime = SDKGlobal.getInstance()
				.getFixedClientTime();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", loginAccount);
		// In this call device_id is the caller's argument rather than SDKDbHelper's stored token.
		params.put("device_id", deviceId);
		// A blank umid omits the key instead of sending an empty value.
		if (!StringUtils.isBlank(umid)) {
			params.put("umid", umid);
		}
		params.put("appCode", SDKEnviroment.m_strAppCode);
		params.put("appVersion", version);

		// osType is "android" by default and becomes "android_yunos" when the ro.yunos.version
		// system property holds a non-empty value; CertificateServiceImpl repeats this check.
		String strOsType = "android";
		String strYunOSVersion = System.getProperty("ro.yunos.version");
		if (StringUtils.isNotEmpty(strYunOSVersion)) {
			strOsType = "android_yunos";
		}
		params.put("osType", strOsType);
		try {
			// The IV is the first 8 characters of m_strBlowFishKey, giving the 8-byte IV that
			// Blowfish's block size needs when those characters are single-byte. A key shorter
			// than 8 characters makes substring throw, and the catch below handles it.
			String ivKey = SDKEnviroment.m_strBlowFishKey.substring(0, 8);
			IvParameterSpec iv = new IvParameterSpec(ivKey.getBytes());
			// CFB64 with NoPadding acts as a stream mode, so the ciphertext is as long as the
			// input. For example, a 6-byte password yields 6 encrypted bytes and 12 hex
			// characters.
			Cipher c = Cipher.getInstance("Blowfish/CFB64/NoPadding");
			SecretKeySpec k = new SecretKeySpec(SDKEnviroment.m_strBlowFishKey
					.getBytes(), "Blowfish");
			c.init(Cipher.ENCRYPT_MODE, k, iv);

			// getBytes() without a charset uses the platform default encoding for both the key and
			// the password. A null loginPwd throws here and ends in the catch.
			byte[] encryptedData = c.doFinal(loginPwd.getBytes());

			StringBuffer strbuff = new StringBuffer();
			for (int i = 0; i < encryptedData.length; i++) {
				// & 0xFF turns the signed byte into 0..255 before formatting; without it, -1 would
				// print as "ffffffff". Values under 16 get a leading zero so that each byte takes
				// exactly two hex digits: 10 becomes "0a" and 255 becomes "ff".
				int v = encryptedData[i] & 0xFF;
				if (v < 16)
					strbuff.append(0);
				strbuff.append(Integer.toHexString(v));
			}
			
			// substring(0) returns the whole buffer as a String.
			params.put("pwd", strbuff.substring(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("ts", String.valueOf(localTime));
		params.put("partner_id", partner_id);
		params.put("language", language);
		// pwd is already in the map here, so the signature covers the encrypted hex form, not the
		// plain password.
		String sign = SignUtil.getOriginSign(params);
		sign = SignUtil.getAlilangSignValue(sign);
		params.put("_sign", sign);
		params.put("_sign_type", "md5");
		params.put("_input_charset", "UTF-8");

		// The login result is typed LoginBean, unlike the CommonBean used by most other calls.
		String loginUrl = SDKEnviroment.getInstance().m_strLoginUrl;
		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
				loginUrl);
		client.doPost(params, responseCallback);
	}

	@Override
	public void bucAuthValidate(String authCode, String phoneCode,
			String credId, Callback<CommonBean> responseCallback) {
		String language = Locale.getDefault().getLanguage();
		String partner_id = SDKEnviroment.m_partnerId;
		long localTime = SDKGlobal.getInstance()
				.getFixedClientTime();

		Map<String, Object> params = new HashMap<String, Object>();
		// credId and authCode are always put and phoneCode only when non-empty; this request
		// carries no appCode.
		params.put("credId", credId);
		if (StringUtils.isNotEmpty(phoneCode)) {
			params.put("phoneCode", phoneCode);
		}
		params.put("authCode", authCode);
		params.put("device_id",
				SDKDbHelper.getInstance().getSecurityToken());
		params.put("umid", SDKDbHelper.getInstance().getUmid());
		params.put("ts", String.valueOf(localTime));
		params.put("partner_id", partner_id);
		params.put("language", language);
		String sign = SignUtil.getOriginSign(params);
		sign = SignUtil.getAlilangSignValue(sign);
		params.put("_sign", sign);
		params.put("_sign_type", "md5");
		params.put("_input_charset", "UTF-8");

		String authValidateUrl = SDKEnviroment.getInstance()
				.m_strAuthValidateUrl;
		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
				authValidateUrl);
		client.doPost(params, responseCallback);
	}

	@Override
	public void bucGetAccessToken(String authCode, String umid,
			Callback<CommonBean> responseCallback) {
		String language = Locale.getDefault().getLanguage();
		String partner_id = SDKEnviroment.m_partnerId;
		long localTime = SDKGlobal.getInstance()
				.getFixedClientTime();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("authCode", authCode);
		params.put("device_id",
				SDKDbHelper.getInstance().getSecurityToken());
		// Here umid comes from the argument and is put unconditionally, while device_id still
		// comes from SDKDbHelper.
		params.put("umid", umid);
		params.put("appCode", SDKEnviroment.m_strAppCode);
		params.put("ts", String.valueOf(localTime));
		params.put("partner_id", partner_id);
		params.put("language", language);
		String sign = SignUtil.getOriginSign(params);
		sign = SignUtil.getAlilangSignValue(sign);
		params.put("_sign", sign);
		params.put("_sign_type", "md5");
		params.put("_input_charset", "UTF-8");

		String bucGetAccessTokenUrl = SDKEnviroment.getInstance()
				.m_strGetAccessTokenUrl;
		DefaultHttpServiceClient client = new DefaultHttpServiceClient(
				bucGetAccessTokenUrl);
		client.doPost(params, responseCallback);
	}

    @Override
    public void bucRenewAccessToken(String accessToken, String refreshToken, Callback<AccessToken> responseCallback) {
        String language = Locale.getDefault().getLanguage();
        String partner_id = SDKEnviroment.m_partnerId;
        long localTime = SDKGlobal.getInstance()
                .getFixedClientTime();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appCode",SDKEnviroment.m_strAppCode);
        // employee_no is read from SDKDbHelper's stored employee id. Both the current access token
        // and the refresh token go into the signed map.
        params.put("employee_no", SDKDbHelper.getInstance().getEmpId());
        params.put("device_id",SDKDbHelper.getInstance().getSecurityToken());
        params.put("umid",SDKDbHelper.getInstance().getUmid());
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        params.put("ts", String.valueOf(localTime));
        params.put("partner_id", partner_id);
        params.put("language", language);
        String sign = SignUtil.getOriginSign(params);
        sign = SignUtil.getAlilangSignValue(sign);
        params.put("_sign", sign);
        params.put("_sign_type", "md5");
        params.put("_input_charset", "UTF-8");

        String bucRenewAccesstokenUrl = SDKEnviroment.getInstance()
                .m_strRenewAccessTokenUrl;
        DefaultHttpServiceClient client = new DefaultHttpServiceClient(
                bucRenewAccesstokenUrl);
        client.doPost(params,responseCallback);
    }

    @Override
    public void getPublicAccountList(String accessToken, Callback<PublicAccountBean> responseCallback) {

        Map<String, Object> params = new HashMap<String, Object>();
        // ts is turned into a String up front, which yields the same decimal form the other calls
        // send.
        String localTime = String.valueOf(SDKGlobal.getInstance()
                .getFixedClientTime());
        String partner_id = SDKEnviroment.m_partnerId;

        params.put("appCode", SDKEnviroment.m_strAppCode);

        params.put("accessToken", accessToken);

            params.put("device_id", SDKDbHelper.getInstance().getSecurityToken());
            params.put("umid", SDKDbHelper.getInstance().getUmid());

        params.put("ts", localTime);
        params.put("partner_id", partner_id);
        String language = Locale.getDefault().getLanguage();
        params.put("language", language);
        String sign = SignUtil.getOriginSign(params);
        sign = SignUtil.getAlilangSignValue(sign);

        params.put("_sign", sign);
        params.put("_input_charset", "UTF-8");
        params.put("_sign_type", "md5");

        String getPublicAccountListUrl = SDKEnviroment.getInstance()
                .m_strGetPublicAccountList;

        DefaultHttpServiceClient client = new DefaultHttpServiceClient(
                getPublicAccountListUrl);
        client.doPost(params, responseCallback);
    }

    @Override
    public void exchangePublicAccountAccessToken(String accessToken, String needAccessToken, Callback<CommonBean> responseCallback) {
        long localTime = SDKGlobal.getInstance()
                .getFixedClientTime();
        Map<String, Object> params = new HashMap<String, Object>();
        String partner_id = SDKEnviroment.m_partnerId;
        params.put("appCode", SDKEnviroment.m_strAppCode);
        params.put("accessToken", accessToken);

        // needAccessToken goes out under the key public_account, alongside the caller's own
        // accessToken.
        params.put("public_account", needAccessToken);

            params.put("device_id",
            		SDKDbHelper.getInstance().getSecurityToken());
            params.put("umid", SDKDbHelper.getInstance().getUmid());

        params.put("ts", localTime);
        params.put("partner_id", partner_id);
        params.put("language", Locale.getDefault().getLanguage());
        String sign = SignUtil.getOriginSign(params);
        sign = SignUtil.getAlilangSignValue(sign);
        params.put("_sign", sign);
        params.put("_input_charset", "UTF-8");
        params.put("_sign_type", "md5");

        String exchangePbTokenUrl = SDKEnviroment
                .getInstance().m_strExchangePbToken;
        DefaultHttpServiceClient client = new DefaultHttpServiceClient(
                exchangePbTokenUrl);
        client.doPost(params, responseCallback);
    }

    @Override
    public void sendSmsOrVoice(String authCode, boolean isSms, Callback<PhoneCodeBean> responseCallback) {

        String language = Locale.getDefault().getLanguage();
        String partner_id = SDKEnviroment.m_partnerId;
        long localTime = SDKGlobal.getInstance()
                .getFixedClientTime();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("authCode", authCode);
        // employee_no and the device values come from SDKDbHelper; from the caller, only authCode
        // and the channel are taken.
        params.put("employee_no", SDKDbHelper.getInstance().getEmpId());
        params.put("device_id",
                SDKDbHelper.getInstance().getSecurityToken());
        params.put("umid", SDKDbHelper.getInstance().getUmid());

        // way is "sms" when isSms is true and "voice" otherwise, and it is part of the signed
        // input.
        params.put("way", isSms ? "sms" : "voice");

        params.put("ts", String.valueOf(localTime));
        params.put("partner_id", partner_id);
        params.put("language", language);

        String sign = SignUtil.getOriginSign(params);
        sign = SignUtil.getAlilangSignValue(sign);
        params.put("_sign", sign);
        params.put("_sign_type", "md5");
        params.put("_input_charset", "UTF-8");

        String sendSmsOrVoiceUrl = SDKEnviroment.getInstance()
                .m_strSendSmsOrVoice;

        DefaultHttpServiceClient client = new DefaultHttpServiceClient(
                sendSmsOrVoiceUrl);
        client.doPost(params, responseCallback);
    }
}
