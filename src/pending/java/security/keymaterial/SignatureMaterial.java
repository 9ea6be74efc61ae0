/*
 * Empty KeyMaterial subclass, adding no fields or methods of its own.
 */
package security.keymaterial;

public class SignatureMaterial extends KeyMaterial {

}
