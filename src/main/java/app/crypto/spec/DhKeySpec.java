/*
 * Empty KeySpec marker type with no fields or methods.
 */
package app.crypto.spec;

import java.security.spec.KeySpec;

public class DhKeySpec
    implements KeySpec
{
}
