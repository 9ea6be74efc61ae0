/*
 * Holds two BigIntegers as algorithm parameters. The constructor's first argument comes back from
 * getFirst and the second from getSecond, and neither is checked.
 */
package app.crypto.spec;

import java.math.BigInteger;
import java.security.spec.AlgorithmParameterSpec;

public class IntegerPairSpec
    implements AlgorithmParameterSpec
{
    private BigInteger    p;
    private BigInteger    q;

    public IntegerPairSpec(
        BigInteger p,
        BigInteger q)
    {
        this.p = p;
        this.q = q;
    }

    public BigInteger getSecond() {
        return q;
    }

    public BigInteger getFirst() {
        return p;
    }
}
