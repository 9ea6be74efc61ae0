/*
 * Empty KeyMaterial subclass, extended in turn by DerivedSecretKeyMaterial.
 */
package security.keymaterial;

public class SecretKeyMaterial extends KeyMaterial{

}
