/*
 * Recovers a umid left by older code, trying two sources in turn. If the app holds WRITE_SETTINGS,
 * it reads an encrypted value and its salt from two system settings and decrypts them with
 * CryptoUtils; failing that, it reads a file on mounted external storage holding both parts
 * separated by '@'. The first non-empty result wins and every error is swallowed, so readUmid()
 * returns null when neither source yields a umid. getUmidFromCert separately pulls a umid out of
 * the subject name of a PKCS12 certificate.
 */
package com.obravex.alilang.login.session.db;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.obravex.alilang.login.utils.CryptoUtils;

import config.ConfigHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

class OldUmidReader {
    private static final String UUID_KEY = "daxbeffGk";
    private static final String GENERATE_ENCRY_KEY = "deaxbdfx";
    private final Context mContext;

    OldUmidReader(Context context) {
        mContext = context.getApplicationContext();
    }

    private static String getString(Context context, String key) {
        String result;

        try {
            // Errors from the settings provider become null, so callers treat them like a missing
            // setting.
            result = Settings.System.getString(context.getContentResolver(), key);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    private static boolean isCheckPermission(Context context) {
        // 0 is PackageManager.PERMISSION_GRANTED.
        return context.checkCallingOrSelfPermission("android.permission.WRITE_SETTINGS") == 0;
    }

    private static String isExistValidUmid(Context context) {
        if (isCheckPermission(context)) {
            String umidHash = getString(context, GENERATE_ENCRY_KEY);
            String umidHashSalt = getString(context, UUID_KEY);
            if (!TextUtils.isEmpty(umidHash) && !TextUtils.isEmpty(umidHashSalt)) {
                try {
                    byte[] bytes = CryptoUtils.toBytes(umidHash);
                    if (bytes != null) {
                        String umid = CryptoUtils.decrypt(bytes, umidHashSalt);
                        if (!TextUtils.isEmpty(umid)) {
                            return umid;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        // "mounted" is Environment.MEDIA_MOUNTED; without mounted storage the file source is
        // skipped.
        if (Environment.getExternalStorageState().equals("mounted")) {
            String fileName = Environment.getExternalStorageDirectory().getPath() + File.separator + ".SystemConfig" + File.separator + ConfigHelper.getInstance().getFileName();
            File f = new File(fileName);
            if (f.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(f);
                    byte content[] = new byte[(int) f.length()];
                    fis.read(content);
                    fis.close();
                    String value = new String(content);
                    // Text without an '@' makes index 1 throw, which the catch below turns into a
                    // fall-through to null.
                    String umidHash = value.split("@")[0];
                    String umidHashSalt = value.split("@")[1];
                    byte[] bytes = CryptoUtils.toBytes(umidHash);
                    if (bytes != null) {
                        String umid = CryptoUtils.decrypt(bytes, umidHashSalt);
                        if (!TextUtils.isEmpty(umid)) {
                            return umid;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    public String getUmidFromCert(String certPassword, String certContent) {
        String result = null;
        // Base64.decode runs before the try block, so malformed content throws to the caller
        // instead of returning null.
        InputStream inputStream = new ByteArrayInputStream(Base64.decode(certContent, Base64.DEFAULT));

        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(inputStream, certPassword.toCharArray());
            Enumeration enumas = ks.aliases();

            while(enumas.hasMoreElements()) {
                String keyAlias = (String)enumas.nextElement();
                // Only the first key entry with an X.509 certificate is used; certificate-only
                // entries are skipped.
                if (ks.isKeyEntry(keyAlias)) {
                    Certificate cert = ks.getCertificate(keyAlias);
                    if (cert instanceof X509Certificate) {
                        X509Certificate x509Certificate = (X509Certificate)cert;
                        // split takes a regex, so the pipe is escaped; a subject name of x|y|z
                        // gives y, and one without a pipe throws and ends in null.
                        result = x509Certificate.getSubjectDN().getName().split("\\|")[1];
                        break;
                    }
                }
            }

            // Null if no alias matched.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
            }

        }

        return null;
    }

    String readUmid() {
        return isExistValidUmid(mContext);
    }
}
