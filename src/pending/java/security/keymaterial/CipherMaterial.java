/*
 * Empty KeyMaterial subclass, extended in turn by AesCipherMaterial.
 */
package security.keymaterial;

public class CipherMaterial extends KeyMaterial {

}
