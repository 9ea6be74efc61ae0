/*
 * Encrypts and decrypts whole files with AES in CBC mode with PKCS5 padding. An encrypted file
 * holds a random 16-byte IV followed by the ciphertext, and decryption expects exactly that
 * layout. Both public methods normalize the key with padKey, open buffered file streams, pass them
 * to doEncrypt or doDecrypt, and then close both streams.
 */
package app.crypto2;

import android.text.TextUtils;

import app.log3.AlimeilLogger;
import app.log3.CMailLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesFileCrypto {

	public static void encryptFile(String inputFile, String outputFile, String crtKey) throws Exception {
		// Empty paths are logged and return silently, whereas a file that cannot be opened, or a
		// cipher failure, propagates as an exception.
		if (TextUtils.isEmpty(inputFile)) {
			CMailLogger.logErrorTagged("AESEncryptUtils", "encryptFile fail for inputFile is empty");
			return;
		}
		if (TextUtils.isEmpty(outputFile)) {
			CMailLogger.logErrorTagged("AESEncryptUtils", "encryptFile fail for outputFile is empty");
			return;
		}
		long ts = System.currentTimeMillis();
		
		// 密钥
		String key = padKey(crtKey);
		
		// The input is opened before the try, so if that open fails nothing needs closing; if
		// opening the output fails, the finally block still closes the input.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			
			doEncrypt(in, out, key);
		} finally {
			// The nested finally closes the output even when closing the input throws.
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		if (AlimeilLogger.enabled) {
			System.out.println("encrypt file cost: " + (System.currentTimeMillis() - ts));
		}
	}
	
	public static void decryptFile(String inputFile, String outputFile, String crtKey)
			throws Exception {
		if (TextUtils.isEmpty(inputFile)) {
			CMailLogger.logErrorTagged("AESEncryptUtils", "encryptFile fail for inputFile is empty");
			return;
		}
		if (TextUtils.isEmpty(outputFile)) {
			CMailLogger.logErrorTagged("AESEncryptUtils", "encryptFile fail for outputFile is empty");
			return;
		}
		long ts = System.currentTimeMillis();
		String key = padKey(crtKey);
		
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(inputFile));
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(outputFile));
			
			doDecrypt(in, out, key);
		} finally {
			try {
				in.close();
			} finally {
				if (out != null) {
					out.close();
				}
			}
		}
		if (AlimeilLogger.enabled) {
			System.out.println("decrypt file cost: " + (System.currentTimeMillis() - ts));
		}
	}
	
	private static void doEncrypt(InputStream in, OutputStream out, String key) throws Exception {
		if (in == null || out == null) {
			CMailLogger.logErrorTagged("AESEncryptUtils", "doEncrypt fail for in or out is null");
			return;
		}
		
		// A fresh random IV per file makes the same plaintext and key give different output. The
		// IV is written unencrypted at the front so decryption can recover it.
		SecureRandom rnd = new SecureRandom();
		byte[] iv = new byte[16];
		rnd.nextBytes(iv);
		out.write(iv);
		out.flush();
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// For a key made of ASCII characters, the 16 characters from padKey become 16 bytes, which
		// gives AES-128.
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		CipherOutputStream wrapOut = new CipherOutputStream(out, cipher);
		
		byte[] buffer = new byte[1024];
		int readLen = -1;
		while ((readLen = in.read(buffer)) >= 0) {
			wrapOut.write(buffer, 0, readLen);
			wrapOut.flush();
		}
		// Closing the cipher stream writes the final padded block and closes the underlying
		// output; without this call the last block would be missing.
		wrapOut.close();
	}
	
	private static void doDecrypt(InputStream in, OutputStream out, String key) throws Exception {
		if (in == null || out == null) {
			CMailLogger.logErrorTagged("AESEncryptUtils", "doEncrypt fail for in or out is null");
			return;
		}
		byte[] iv = new byte[16];
		// Consumes the first 16 bytes as the IV, matching the layout that doEncrypt writes.
		in.read(iv);
		
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		
		CipherInputStream cipherIn = new CipherInputStream(in, cipher);
		byte[] buffer = new byte[1024];
		int readLen = -1;
		while ((readLen = cipherIn.read(buffer)) >= 0) {
			out.write(buffer, 0, readLen);
			out.flush();
		}
		out.close();
	}
	
	// 截断或用 "x" 补齐为 16 位密钥
	private static String padKey(String crtKey) {
		 // A null or empty key becomes sixteen "x". "abc" becomes "abc" followed by thirteen "x",
		 // and a 20-character key keeps only its first 16 characters.
		 if (TextUtils.isEmpty(crtKey)) {
			 crtKey = "";
		 }
		 int keyLen = crtKey.length(); 
		 int paddingLen = 16;
		 if (keyLen > 16) {
			 paddingLen = 0;
			 crtKey = crtKey.substring(0, 16);
		 } else {
			 paddingLen = 16 - keyLen;
		 }
		 StringBuilder sb = new StringBuilder(crtKey);
	     int i = 0;
	     while(i < paddingLen) {
	    	 sb.append("x");
	     	 i++;
	     }
		 return sb.toString();
	}
	
}
