/*
 * Holds one inner CryptoMaterial, which getInner reads back.
 */
package security.keymaterial;

import crypto.CryptoMaterial;

/**
 * 将密钥包装起来
 */
public class KeyWrapper implements CryptoMaterial {

    private CryptoMaterial inner;

    public CryptoMaterial getInner() {
        return inner;
    }
}
