package com.alibaba.alimei.restfulapi.auth;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests for logging tokens without showing them (md5), and AES/CBC/PKCS5Padding string
 * encryption with a key made by SHA256 (Base64 text out, Base64 text in).
 */
public class CryptLib {

    /**
     * Hex MD5 of the UTF-8 text; null for null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        return hex(digest("MD5", text), Integer.MAX_VALUE);
    }

    /**
     * The first length hex characters of the SHA-256 of the UTF-8 text.
     */
    public static String SHA256(String text, int length) {
        return hex(digest("SHA-256", text), length);
    }

    public String encrypt(String plainText, String key, String iv) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String encryptedText, String key, String iv) throws Exception {
        byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        byte[] keyBytes = fit(key.getBytes(StandardCharsets.UTF_8), 32);
        byte[] ivBytes = fit(iv.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    /** Zero-padded or cut to size bytes. */
    private static byte[] fit(byte[] bytes, int size) {
        byte[] out = new byte[size];
        System.arraycopy(bytes, 0, out, 0, Math.min(bytes.length, size));
        return out;
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.length() > length ? sb.substring(0, length) : sb.toString();
    }
}
