/*
 * Value object for a prime, a subgroup order and a generator, compared and hashed by all three.
 */
package app.crypto.spec;

import java.math.BigInteger;

public class ThreeIntegerParams
{
    private BigInteger prime;
    private BigInteger subgroupOrder;
    private BigInteger generator;

    public ThreeIntegerParams(
        BigInteger  prime,
        BigInteger  subgroupOrder,
        BigInteger  generator)
    {
        this.prime = prime;
        this.subgroupOrder = subgroupOrder;
        this.generator = generator;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof ThreeIntegerParams)
        {
            ThreeIntegerParams that = (ThreeIntegerParams)o;

            // All three fields must be non-null. Equality needs every field to match, and any
            // argument that is not a ThreeIntegerParams, null included, gives false.
            return this.generator.equals(that.generator)
                    && this.prime.equals(that.prime)
                    && this.subgroupOrder.equals(that.subgroupOrder);
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // The XOR of the three field hashes means equal objects always get equal hashes.
        return this.generator.hashCode() ^ this.prime.hashCode() ^ this.subgroupOrder.hashCode();
    }
}
