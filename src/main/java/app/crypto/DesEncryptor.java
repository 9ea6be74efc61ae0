/*
 * Encrypts and decrypts strings with DES in CBC mode using PKCS5 padding, returning the ciphertext
 * as text produced by Base642. Both directions decode the caller's key text with Base642, build a
 * DES key from it and use the fixed 8-byte IV from "demo1234". Any failure is logged and turns
 * into a null result. getIv builds a separate 8-byte value from the telephony device id, and
 * getKey returns a fixed key text. Each method first checks the instant-run hook and, when the
 * runtime supports a patch for that method id, returns the patched result instead.
 */
package app.crypto;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.alimei.ui.library.AliMailSDK;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import app.util4.Base642;
import app.log4.Logger2;
import app.crypto2.EncryptProvider;

public class DesEncryptor extends EncryptProvider {
    // Patch hook filled in by the instant-run runtime.
    private static transient IpChange $ipChange;

    /**
     * Falls back to "defdeviceid" when the id is empty or when any Throwable occurs, such as a
     * missing telephony service or a denied permission, so the shown path never returns null or
     * empty.
     */
    private String readDeviceId() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-531286188")) {
            return (String) change.ipc$dispatch("-531286188", new Object[]{this});
        }
        String deviceId = "defdeviceid";
        try {
            // "phone" is the platform name of the telephony system service.
            deviceId = ((TelephonyManager) AliMailSDK.getContext().getSystemService("phone")).getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return "defdeviceid";
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
        return deviceId;
    }

    private static Key createDesKey(byte[] data) throws Exception {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-755428886")) {
            return (Key) change.ipc$dispatch("-755428886", new Object[]{data});
        } else {
            // DESKeySpec uses the first 8 bytes of the data and throws when fewer than 8 are
            // given; encrypt and decrypt turn that into a null result.
            DESKeySpec keySpec = new DESKeySpec(data);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            return keyFactory.generateSecret(keySpec);
        }
    }

    @Override
    public String encrypt(String src, String key) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-51119162")) {
            return (String) change.ipc$dispatch("-51119162", new Object[]{this, src, key});
        } else {
            try {
                // The key must decode to at least 8 bytes; for example, an empty key text fails
                // here, and the method logs the failure and returns null.
                Key desKey = createDesKey(Base642.decodeText(key));
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec("demo1234".getBytes());
                // Mode 1 is Cipher.ENCRYPT_MODE; src is converted with the platform default
                // charset, and PKCS5 padding rounds the output up to a multiple of 8 bytes.
                cipher.init(1, desKey, iv);
                byte[] encryptedData = cipher.doFinal(src.getBytes());
                return Base642.encode(encryptedData);
            } catch (Exception e) {
                e.fillInStackTrace();
                Logger2.error("DESEncrypt", "encrypt data fail will return null", e);
                return null;
            }
        }
    }

    @Override
    public String decrypt(String res, String key) {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "649424030")) {
            return (String) change.ipc$dispatch("649424030", new Object[]{this, res, key});
        } else {
            try {
                Key desKey = createDesKey(Base642.decodeText(key));
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                IvParameterSpec iv = new IvParameterSpec("demo1234".getBytes());
                // Mode 2 is Cipher.DECRYPT_MODE; it needs the same key text and IV that encrypt
                // used, otherwise padding checks usually fail and null is returned.
                cipher.init(2, desKey, iv);
                byte[] decryptedData = cipher.doFinal(Base642.decodeText(res));
                // The plaintext bytes are decoded with the platform default charset, which matches
                // encrypt only on the same platform charset.
                return new String(decryptedData);
            } catch (Exception e) {
                e.fillInStackTrace();
                Logger2.error("DESEncrypt", "decrypt data fail will return null", e);
                return null;
            }
        }
    }

    @Override
    public String getIv() {
        IpChange change = $ipChange;
        if (AndroidInstantRuntime.support(change, "-65752494")) {
            return (String) change.ipc$dispatch("-65752494", new Object[]{this});
        } else {
            // With the fallback id "defdeviceid", the IV is its first 8 bytes, "defdevic"; a
            // 5-byte id such as "12345" fills bytes 0 to 4 and leaves bytes 5 to 7 at zero.
            String deviceId = this.readDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return "pFf7vK2uYc4=";
            } else {
                // Use the first 8 bytes of the device id, zero-padded when shorter.
                byte[] deviceIdBytes = deviceId.getBytes();
                byte[] iv = new byte[8];
                if (deviceIdBytes.length < 8) {
                    System.arraycopy(deviceIdBytes, 0, iv, 0, deviceIdBytes.length);
                } else {
                    System.arraycopy(deviceIdBytes, 0, iv, 0, iv.length);
                }

                return Base642.encode(iv);
            }
        }
    }

    @Override
    public String getKey() {
        IpChange change = $ipChange;
        // The key text is a constant, so every device gets the same value unless a patch overrides
        // it.
        return AndroidInstantRuntime.support(change, "-792999948") ? (String) change.ipc$dispatch("-792999948", new Object[]{this}) : "pFf7vK2uYc4=";
    }
}
