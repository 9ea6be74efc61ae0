/*
 * Converts strings with EncryptHelper and its key: a decrypts and b encrypts, and both return null
 * or empty input untouched.
 */
package crypto2;

import android.text.TextUtils;

import net.openid.appauth.n_2;

import app.crypto2.EncryptHelper;

public class StringCipher implements n_2 {
    @Override
    public String a(String attributeName) {
        if (TextUtils.isEmpty(attributeName)) {
            return attributeName;
        }
        
        return EncryptHelper.decrypt(attributeName, EncryptHelper.getKey());
    }

    @Override
    public String b(String encryptedValue) {
        if (TextUtils.isEmpty(encryptedValue)) {
            return encryptedValue;
        }

        return EncryptHelper.encrypt(encryptedValue, EncryptHelper.getKey());
    }
}
