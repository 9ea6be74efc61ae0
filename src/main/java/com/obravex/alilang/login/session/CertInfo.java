/*
 * Holds a certificate's content and password; it is valid only when both are non-empty, and
 * clone() gives callers a separate holder for the same two strings.
 */
package com.obravex.alilang.login.session;

import android.text.TextUtils;

public class CertInfo implements Cloneable {
    public String password;
    public String content;

    public static boolean isValid(CertInfo certInfo) {
		return certInfo != null && !TextUtils.isEmpty(certInfo.content) && !TextUtils.isEmpty(certInfo.password);
	}

    @Override
    public CertInfo clone() {
        CertInfo newInfo = new CertInfo();
        newInfo.password = this.password;
        newInfo.content = this.content;
        return newInfo;
    }
}
