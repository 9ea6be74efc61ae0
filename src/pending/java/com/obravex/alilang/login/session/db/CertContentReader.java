/*
 * Loads a stored certificate by alias: reads the raw bytes of <alias>.p12 from the app's private
 * files directory, turns them into Base64 text and hands that to Security Guard's dynamic decrypt,
 * returning the result. A missing file or a read error yields null instead of an exception.
 */
package com.obravex.alilang.login.session.db;

import android.content.Context;
import android.util.Base64;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.dynamicdataencrypt.IDynamicDataEncryptComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CertContentReader {
        private final Context mContext;

        CertContentReader(Context context) {
            // The application context is kept so the reader does not hold on to an activity.
            mContext = context.getApplicationContext();
        }

        private String decryptCertContent(byte[] conent) {
            // dynamicDecrypt takes a string, so the file bytes are Base64-encoded first.
            String tmp = Base64.encodeToString(conent, Base64.DEFAULT);
            IDynamicDataEncryptComponent dde = SecurityGuardManager.getInstance(mContext).getDynamicDataEncryptComp();
            return dde.dynamicDecrypt(tmp);
        }

        private byte[] readCertContent(String certAlias) {
            File file = getCertFilename(certAlias);
            if(!file.exists()) {
                return null;
            }

            InputStream is = null;
            try {
                is = new FileInputStream(file);
                byte content[] = new byte[(int) file.length()];
                is.read(content);
                return content;
            } catch (IOException ignored) {
            } finally {
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            // Reached only after an IOException, which is swallowed.
            return null;
        }

        public String getCertContent(String certAlias) {
            byte[] content = readCertContent(certAlias);
            if(content == null) {
                return null;
            }
            return decryptCertContent(content);
        }

        /**
         * Only builds the path; it does not check that the file exists.
         */
        public File getCertFilename(String certAlias) {
            return new File(mContext.getFilesDir(), certAlias + ".p12");
        }
}
