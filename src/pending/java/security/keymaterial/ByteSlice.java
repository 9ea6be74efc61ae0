/*
 * Copies length bytes starting at offset into a new array; arraycopy throws if that range falls
 * outside the source.
 */
package security.keymaterial;

import crypto.CryptoMaterial;

/**
 * 用于存放数据，防止后续操作将其修改
 */
public class ByteSlice implements CryptoMaterial {

    private byte[] bytes;

    public ByteSlice(byte[] from, int offset, int length) {
        bytes = new byte[length];
        System.arraycopy(from, offset, bytes, 0, length);
    }

    public byte[] getBytes() {
        return bytes;
    }
}
