/*
 * Empty AsymmetricMaterial subclass with no members of its own.
 */
package security.keymaterial;

public class PublicKeyMaterial extends AsymmetricMaterial {
}
