/*
 * Extracts the part of an email address before its first '@'.
 */
package app.util;

import android.text.TextUtils;

public class EmailUtil {
    public static String getLocalPart(String emailAddr) {
        if(TextUtils.isEmpty(emailAddr)) {
            return null;
        }

        int pos = emailAddr.indexOf('@');
        if((pos <= 0) || (pos >= emailAddr.length())) {
            return null;
        }
        return  emailAddr.substring(0, pos);
    }

}
