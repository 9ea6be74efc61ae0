/*
 * Empty KeyMaterial subclass, extended in turn by Sha256DigestMaterial.
 */
package security.keymaterial;

public class DigestMaterial extends KeyMaterial {

}
