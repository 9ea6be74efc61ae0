/*
 * Empty KeySpec marker; DsaKeySpec and RsaKeySpec extend it and add nothing.
 */
package app.crypto.spec;

import java.security.spec.KeySpec;

public class BaseKeySpec
    implements KeySpec
{
}
