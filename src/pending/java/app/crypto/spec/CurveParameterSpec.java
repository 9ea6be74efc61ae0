/*
 * Holds elliptic-curve domain parameters: the curve, generator point, order, cofactor and seed
 * bytes, stored as given and returned by getters. Equality and hash use only the curve and
 * generator, so specs that differ in order, cofactor or seed compare equal. NamedCurveSpec adds a
 * name on top.
 */
package app.crypto.spec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

import ecmath.Curve;
import ecmath.CurvePoint;

public class CurveParameterSpec
    implements AlgorithmParameterSpec
{
    private Curve  curve;
    private CurvePoint  generator;
    private BigInteger  order;
    private BigInteger  cofactor;
    private byte[] seed;

    public CurveParameterSpec(
        Curve curve,
        CurvePoint generator,
        BigInteger order,
        BigInteger cofactor,
        byte[] seed)
    {
        this.curve = curve;
        this.generator = generator;
        this.order = order;
        this.cofactor = cofactor;
        this.seed = seed;
    }
    
    public Curve getCurve()
    {
        return curve;
    }
    
    public CurvePoint getGenerator()
    {
        return generator;
    }
    
    public BigInteger getCofactor()
    {
        return cofactor;
    }
    
    public BigInteger getOrder()
    {
        return order;
    }

    /**
     * Returns the seed bytes for the curve.
     *
     * @return the seed
     */
    public byte[] getSeed()
    {
        // Returns the stored array itself, the same one passed to the constructor, so changes made
        // through either reference show up here.
        return seed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CurveParameterSpec))
        {
            return false;
        }

        CurveParameterSpec  s = (CurveParameterSpec)o;

        // Curve and generator must be non-null, because both are dereferenced here and in
        // hashCode.
        return getCurve().equals(s.getCurve())
            && getGenerator().equals(s.getGenerator());
    }

    @Override
    public int hashCode()
    {
        return getCurve().hashCode() ^ getGenerator().hashCode();
    }
}
