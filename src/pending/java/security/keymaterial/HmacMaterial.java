/*
 * Empty MacMaterial subclass, adding no fields or methods of its own.
 */
package security.keymaterial;

public class HmacMaterial extends MacMaterial {

}
