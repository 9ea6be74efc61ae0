/*
 * Curve parameter spec that also stores a name; equality still comes from CurveParameterSpec, so
 * the name plays no part in it.
 */
package app.crypto.spec;

import java.math.BigInteger;

import ecmath.Curve;
import ecmath.CurvePoint;

public class NamedCurveSpec
    extends CurveParameterSpec
{
    private String  name;

    public NamedCurveSpec(
        String      name,
        Curve       curve,
        CurvePoint  g,
        BigInteger  order,
        BigInteger  cofactor,
        byte[]      seed)
    {
        super(curve, g, order, cofactor, seed);

        this.name = name;
    }
}
