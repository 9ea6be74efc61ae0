/*
 * Marker subtype of BaseKeySpec; it declares nothing itself.
 */
package app.crypto.spec;

public class RsaKeySpec
    extends BaseKeySpec
{
}
