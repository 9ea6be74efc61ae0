/*
 * Contract for fetching a certificate: a single call that takes five identifiers and delivers a
 * CertificateBean to the callback.
 */
package com.alibaba.securitysdk.service;

import com.alibaba.securitysdk.http.Callback;
import com.alibaba.securitysdk.model.CertificateBean;

public interface CertificateService {
	void downloadCertificate(String udt_sign, String login_macs, String prevecay_id, String udt_id, String ddid, Callback<CertificateBean> callback);
}
