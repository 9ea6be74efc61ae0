/*
 * Encodes bytes as Base64 text with '=' padding, making three passes over one output buffer: split
 * the input into 6-bit values, map them to characters, then overwrite the tail with padding. A
 * null array gives null.
 */
package app.log3;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class Base64Encoder {
    private static transient IpChange $ipChange;

    public static final String encode(byte[] data) {
        IpChange ipChange = $ipChange;
        int i = 0;
        if (AndroidInstantRuntime.support(ipChange, "-2052254397")) {
            return (String) ipChange.ipc$dispatch("-2052254397", new Object[]{data});
        } else if (data == null) {
            return null;
        } else {
            // Two extra zero bytes let the last group read padded[inIndex+1] and padded[inIndex+2]
            // when data.length is not a multiple of 3. The output size (length+2)/3*4 rounds up to
            // whole groups, and an empty array gives an empty string.
            byte[] padded = new byte[(data.length + 2)];
            System.arraycopy(data, 0, padded, 0, data.length);
            byte[] encoded = new byte[((padded.length / 3) * 4)];
            int outIndex = 0;
            int inIndex = 0;
            // Split each 3-byte group into four 6-bit values
            while (inIndex < data.length) {
                // For "Ma" (77, 97): 77>>>2 = 19, then 6|16 = 22, then 0|4 = 4, and the fourth
                // value is 0. Java bytes are signed, so each shift is masked to drop sign-extended
                // bits.
                encoded[outIndex] = (byte) ((padded[inIndex] >>> 2) & 63);
                encoded[outIndex + 1] = (byte) ((padded[inIndex + 1] >>> 4) & 15);
                int second = outIndex + 1;
                encoded[second] = (byte) (encoded[second] | ((padded[inIndex] << 4) & 63));
                int third = outIndex + 2;
                encoded[third] = (byte) ((padded[inIndex + 2] >>> 6) & 3);
                encoded[third] = (byte) (encoded[third] | ((padded[inIndex + 1] << 2) & 63));
                encoded[outIndex + 3] = (byte) (63 & padded[inIndex + 2]);
                inIndex += 3;
                outIndex += 4;
            }
            // Map each 6-bit value to the Base64 alphabet
            while (i < encoded.length) {
                // 0–25 map to 'A'–'Z', 26–51 to 'a'–'z', 52–61 to '0'–'9', 62 to '+' and 63 to
                // '/'. So 19, 22 and 4 become "TWE".
                if (encoded[i] < 26) {
                    encoded[i] = (byte) (encoded[i] + 65);
                } else if (encoded[i] < 52) {
                    encoded[i] = (byte) ((encoded[i] + 97) - 26);
                } else if (encoded[i] < 62) {
                    encoded[i] = (byte) ((encoded[i] + 48) - 52);
                } else if (encoded[i] < 63) {
                    encoded[i] = 43;
                } else {
                    encoded[i] = 47;
                }
                i++;
            }
            // Pad the tail with '='
            int length = encoded.length - 1;
            // Positions past data.length*4/3 came from the zero fill. For 2 input bytes the limit
            // is 2, so only index 3 becomes '=', giving "TWE=". For 1 byte, indices 3 and 2 become
            // '='; for 3 bytes, none do.
            while (length > ((data.length * 4) / 3)) {
                encoded[length] = 61;
                length--;
            }
            return new String(encoded);
        }
    }

    public static final String encodeString(String str) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1284133536")) {
            return (String) ipChange.ipc$dispatch("1284133536", new Object[]{str});
        } else if (str == null) {
            return "";
        } else {
            // The bytes come from the platform default charset. A null string gives "" here,
            // whereas encode returns null for a null array.
            return encode(str.getBytes());
        }
    }
}
