/*
 * Empty CryptoMaterial implementation, the base of the cipher, digest, MAC, secret-key and
 * signature classes.
 */
package security.keymaterial;

import crypto.CryptoMaterial;

public class KeyMaterial implements CryptoMaterial {

}
