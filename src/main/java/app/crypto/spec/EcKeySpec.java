/*
 * Empty KeySpec marker type, without fields or methods of any kind.
 */
package app.crypto.spec;

import java.security.spec.KeySpec;

public class EcKeySpec
    implements KeySpec
{
}
