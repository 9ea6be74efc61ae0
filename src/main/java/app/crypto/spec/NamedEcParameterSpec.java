/*
 * Standard ECParameterSpec that also carries a curve name, returned by getName. The cofactor
 * arrives as a BigInteger and goes through intValue before reaching the superclass.
 */
package app.crypto.spec;

import java.math.BigInteger;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

public class NamedEcParameterSpec
    extends ECParameterSpec
{
    private String  name;

    public NamedEcParameterSpec(
        String              name,
        EllipticCurve       curve,
        ECPoint             g,
        BigInteger          n,
        BigInteger          h)
    {
        super(curve, g, n, h.intValue());

        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
