/*
 * Converts between bytes and standard Base64 text, using A–Z, a–z, 0–9, + and / with = padding.
 * encode packs each three bytes into four 6-bit indices and maps them to characters. decodeText
 * turns a string into bytes for decode, which maps the characters back to 6-bit values and repacks
 * them. Each public method first hands the call to $ipChange when the runtime reports support for
 * its key.
 */
package app.util4;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class Base642 {
    private static transient IpChange $ipChange;

    public static final byte[] decodeText(String text) {
        if (AndroidInstantRuntime.support($ipChange, "1001640010")) {
            return (byte[]) $ipChange.ipc$dispatch("1001640010", new Object[]{text});
        }
        if (text == null) {
            return null;
        }
        byte[] tmp = text.getBytes();
        return decode(tmp);
    }

    /**
     * Expects padded input whose length is a multiple of four, and overwrites the given array with
     * 6-bit values.
     */
    public static final byte[] decode(byte[] text) {
        if (AndroidInstantRuntime.support($ipChange, "1432400621")) {
            return (byte[]) $ipChange.ipc$dispatch("1432400621", new Object[]{text});
        }
        int depos = text.length;
        while (text[depos - 1] == '=') {
            depos--;
        }
        // Four characters yield three bytes, so one is taken off per group: "TWE=" gives 3 - 1 = 2
        // bytes.
        int decodeLen = depos - text.length / 4;
        byte[] decoded = new byte[decodeLen];
        for (int i = 0; i < text.length; i++) {
            int j = text[i];
            if (j == '=') {
                text[i] = 0;
            } else if (j == '/') {
                text[i] = 63;
            } else if (j == '+') {
                text[i] = 62;
            } else if (j >= '0' && j <= '9') {
                text[i] = (byte) (j + ('4' - '0'));
            } else if (j >= 'a' && j <= 'z') {
                text[i] = (byte) (j - ('a' - 26));
            } else if (j >= 'A' && j <= 'Z') {
                text[i] = (byte) (j - 'A');
            }
        }
        int cur = 0;
        int pos = 0;
        // Stops before a last group with fewer than three bytes; the checks below fill that
        // group's one or two bytes.
        for (; pos < decodeLen - 2; pos = pos + 3, cur = cur + 4) {
            decoded[pos] = (byte) ((text[cur] << 2 & 0xfc) | (text[cur + 1] >>> 4 & 0x03));
            decoded[pos + 1] = (byte) ((text[cur + 1] << 4 & 0xf0) | (text[cur + 2] >>> 2 & 0x0f));
            decoded[pos + 2] = (byte) ((text[cur + 2] << 6 & 0xc0) | (text[cur + 3] & 0x3f));
        }
        if (pos < decodeLen) {
            decoded[pos] = (byte) ((text[cur] << 2 & 0xfc) | (text[cur + 1] >>> 4 & 0x03));
        }
        if (++pos < decodeLen) {
            decoded[pos] = (byte) ((text[cur + 1] << 4 & 0xf0) | (text[cur + 2] >>> 2 & 0x0f));
        }
        return decoded;
    }

    public static final String encode(byte[] input) {
        if (AndroidInstantRuntime.support($ipChange, "-96525096")) {
            return (String) $ipChange.ipc$dispatch("-96525096", new Object[]{input});
        }
        if (input == null) {
            return null;
        }
        // Two zero bytes of slack let a short final group read i + 1 and i + 2 without going out
        // of bounds.
        byte[] temp = new byte[input.length + 2];
        System.arraycopy(input, 0, temp, 0, input.length);
        byte[] encode = new byte[(temp.length / 3) * 4];
        for (int i = 0, j = 0; i < input.length; i += 3, j += 4) {
            encode[j] = (byte) ((temp[i] >>> 2) & 0x3f);
            encode[j + 1] = (byte) (((temp[i] << 4) & 0x3f) | ((temp[i + 1] >>> 4) & 0x0f));
            encode[j + 2] = (byte) (((temp[i + 1] << 2) & 0x3F) | ((temp[i + 2] >>> 6) & 0x03));
            encode[j + 3] = (byte) (temp[i + 2] & 0x3f);
        }
        for (int i = 0; i < encode.length; i++) {
            if (encode[i] < 26) encode[i] += 65;
            else if (encode[i] < 52) encode[i] += 97 - 26;
            else if (encode[i] < 62) encode[i] += 48 - 52;
            else if (encode[i] < 63) encode[i] = 43;
            else encode[i] = 47;
        }
        // Turns the characters that came from the zero slack into =: for two input bytes 8 / 3 =
        // 2, so only index 3 changes, and "Ma" becomes "TWE=".
        for (int i = encode.length - 1; i > (input.length * 4) / 3; i--) {
            encode[i] = 61;
        }
        return new String(encode);
    }

}
