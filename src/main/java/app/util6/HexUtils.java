/*
 * Encodes bytes as uppercase hex through lookup tables built once when the class loads.
 */
package app.util6;

public class HexUtils {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Both tables are indexed by the unsigned byte value and give its high and low hex digit, so
     * 0xAB maps to 'A' and 'B'.
     */
    private static final char[] HEX_CHARS_HIGH;
    private static final char[] HEX_CHARS_LOW;

    private static final byte[] HEX_DECODE_TABLE;

    static {
        HEX_CHARS_HIGH = new char[256];
        HEX_CHARS_LOW = new char[256];
        for (int i = 0; i < 256; i++) {
            HEX_CHARS_HIGH[i] = HEX_DIGITS[(i >> 4) & 0xF];
            HEX_CHARS_LOW[i] = HEX_DIGITS[i & 0xF];
        }
        HEX_DECODE_TABLE = new byte[103];
        for (int i = 0; i <= 'F'; i++) {
            HEX_DECODE_TABLE[i] = -1;
        }
        for (byte i = 0; i < 10; i++) {
            HEX_DECODE_TABLE['0' + i] = i;
        }
        for (byte i = 0; i < 6; i++) {
            byte c = (byte) (i + 10);
            HEX_DECODE_TABLE['A' + i] = c;
            HEX_DECODE_TABLE['a' + i] = c;
        }
    }

    /**
     * Returns hex-string representation of <code>bytes</code>
     */
    public static String encodeHex(byte[] bytes, boolean trimRightZero) {

        char[] hexChars = new char[bytes.length * 2];
        int pos = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns negative Java bytes into 0..255 so they index the tables.
            int c = bytes[i] & 0xFF;
            // Only a zero in the last byte is dropped: {0x1F, 0x00} gives "1F" with trimming and
            // "1F00" without it.
            if (trimRightZero && c == 0 && i == bytes.length - 1) break;
            hexChars[pos++] = HEX_CHARS_HIGH[c];
            hexChars[pos++] = HEX_CHARS_LOW[c];
        }
        return new String(hexChars, 0, pos);
    }
}
