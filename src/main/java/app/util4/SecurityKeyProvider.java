/*
 * Makes random hex strings: one key kept for the whole process, and a new id on every other call.
 */
package app.util4;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Random keys and ids: the log security key of this process, trace and callback ids, content
 * ids.
 */
public class SecurityKeyProvider {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static String securityKey;

    /**
     * Synchronized so racing first calls make just one key; 16 bytes at two hex digits each give
     * 32 characters, with byte -1 giving "ff".
     */
    public static synchronized String getSecurityKey() {
        if (securityKey == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            securityKey = sb.toString();
        }
        return securityKey;
    }

    /**
     * Dropping a UUID's four hyphens leaves its 32 hex digits.
     */
    public static String generateKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getTraceId() {
        return generateKey();
    }

    public static String createCallbackId() {
        return generateKey();
    }
}
