/*
 * Holds shared key, iv and length state for digest implementations and offers static helpers that
 * turn char arrays into bytes. toUtf16Bytes writes two bytes per char, while toLatin1Bytes keeps
 * one byte per char. init only stores its three arguments.
 */
package crypto;

public abstract class AbstractDigest {
	protected byte[] key;
	protected byte[] iv;
	protected int length;
	
	protected AbstractDigest() { }
	
	// Big-endian UTF-16 bytes followed by a two-byte zero terminator; empty input gives an empty array.
	public static byte[] toUtf16Bytes(char[] input) {
		byte[] encodeTmp;
		int len = input.length;
		if(len > 0) {
			// Example: 3 chars give (3 + 1) * 2 = 8 bytes; the loop fills 6 of them, and the last
			// two stay zero from array creation.
			encodeTmp = new byte[(input.length + 1) * 2];
			for(int i = 0;i != input.length;i++) {
				int idx = i * 2;
				encodeTmp[idx + 0] = (byte)(input[i] >>> 8);
				encodeTmp[idx + 1] = (byte)(input[i] >>> 0);
			}
		} else {
			encodeTmp = new byte[0];
		}
		return encodeTmp;
	}
	
	public static byte[] toLatin1Bytes(char[] pwd) {
		final int len = pwd.length;
        final byte[] val = new byte[len];
        for (int i = 0; i != len; i++) {
            val[i] = (byte) pwd[i];
        }
        return val;
	}
	
	/**
	 * The caller's arrays are stored by reference, so later changes the caller makes to them
	 * remain visible through key and iv.
	 */
	public void init(byte[] key, byte[] iv, int len) {
		this.key = key;
		this.iv = iv;
		this.length = len;
	}
}
