/*
 * Encrypts and decrypts text with RSA and Base64-encoded keys, splitting the data into blocks
 * because one PKCS#1 RSA operation takes limited input. encrypt reads an X.509 public key,
 * encrypts the text's bytes in chunks of at most 117 bytes and concatenates the 128-byte results
 * before Base64 encoding. decrypt reads a PKCS#8 private key, Base64-decodes the text and decrypts
 * it 128 bytes at a time, joining the plaintext before turning it into a string. The fixed sizes
 * are set for a 1024-bit key.
 */
package com.alibaba.alimei.restfulapi.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    public static String encrypt(String publicKeyText, String context) throws Exception{

        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                        new X509EncodedKeySpec(Base64.decode(publicKeyText, Base64.NO_WRAP)));
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] bytes = context.getBytes();

        // PKCS#1 padding leaves 117 plaintext bytes per 128-byte cipher block
        int block_size = 117;
        // Full chunks and leftover bytes; for example, 250 bytes gives num 2 and num1 16, so there
        // are three chunks and a 384-byte output buffer.
        int num = bytes.length / block_size;
        int num1 = bytes.length % block_size;
        byte[] bufferLast=new byte[(num + (num1 == 0 ? 0 : 1)) * 128];

        for (int i = 0; i < num + (num1 == 0 ? 0 : 1); i++){

            int cur_block = block_size;
            if (i == num){
                // The last, partial chunk takes the remainder: 250 - 2 * 117 = 16 bytes in the
                // example above.
                cur_block = bytes.length - num * cur_block;
            }

            byte[] block = cipher.doFinal(bytes, i * block_size, cur_block);
            // Each encrypted chunk lands at its own 128-byte offset, so chunk i fills bytes i*128
            // to i*128+127.
            System.arraycopy(block, 0, bufferLast, i * 128, block.length);
        }
        return new String(Base64.encode(bufferLast, Base64.NO_WRAP), Charset.forName("UTF-8"));
    }

    public static String decrypt(String privateKeyText, String text) throws Exception {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKeyText, Base64.NO_WRAP));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        // Each 128-byte slice is one cipher block, as written by encrypt.
        int parts = bytes.length / 128;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        for (int i = 0; i < parts; i++) {

            byte[] block = cipher.doFinal(bytes, i * 128,128);
            outputStream.write(block, 0, block.length);
        }

        // decode once so characters split across blocks stay intact
        return new String(outputStream.toByteArray(), Charset.forName("UTF-8"));
    }
}
