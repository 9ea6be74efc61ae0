/*
 * Empty DigestMaterial subclass, adding no fields or methods of its own.
 */
package security.keymaterial;

public class Sha256DigestMaterial extends DigestMaterial{

}
