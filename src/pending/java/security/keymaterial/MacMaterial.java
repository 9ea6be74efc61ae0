/*
 * Empty KeyMaterial subclass, extended in turn by HmacMaterial.
 */
package security.keymaterial;

public class MacMaterial extends KeyMaterial {

}
