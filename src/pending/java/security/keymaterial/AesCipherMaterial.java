/*
 * Empty CipherMaterial subclass, adding no fields or methods of its own.
 */
package security.keymaterial;

public class AesCipherMaterial extends CipherMaterial {

}
