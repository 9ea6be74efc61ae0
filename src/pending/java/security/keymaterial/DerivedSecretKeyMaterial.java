/*
 * Empty SecretKeyMaterial subclass, adding no fields or methods of its own.
 */
package security.keymaterial;

public class DerivedSecretKeyMaterial extends SecretKeyMaterial {

}
