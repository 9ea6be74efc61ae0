/*
 * Marker subtype of EmptyKeySpec that declares no members.
 */
package app.crypto.spec;

public class ParamKeySpec
    extends EmptyKeySpec
{
}
