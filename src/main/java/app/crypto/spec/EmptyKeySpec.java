/*
 * Empty KeySpec marker; ParamKeySpec extends it without adding members.
 */
package app.crypto.spec;

import java.security.spec.KeySpec;

public class EmptyKeySpec implements KeySpec
{
}
