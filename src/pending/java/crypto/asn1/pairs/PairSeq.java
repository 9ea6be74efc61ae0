/*
 * Holds a two-part record taken from positions 0 and 1 of a sequence, cast to a first and a second
 * value, and for encoding rebuilds a new sequence that holds just those two values in the same
 * order.
 */
package crypto.asn1.pairs;

import org.bouncycastle.asn1.c1_2;
import org.bouncycastle.asn1.c_2;
import org.bouncycastle.asn1.d_2;
import org.bouncycastle.asn1.k_2;
import org.bouncycastle.asn1.o_2;
import org.bouncycastle.asn1.w0_2;

public class PairSeq
    extends c_2
{
    private k_2 first;
    private c_2 second;

    private PairSeq(
        o_2        seq)
    {
        // Entries past index 1 are ignored, and an entry of another type makes a cast throw
        // ClassCastException.
        first = (k_2)seq.o(0);
        second = (c_2)seq.o(1);
    }

    public static PairSeq getInstance(
        Object  obj)
    {
        if (obj instanceof PairSeq)
        {
            return (PairSeq)obj;
        }
        else if (obj == null)
        {
            // Unlike PairArray.getInstance, a null argument is rejected here instead of being
            // returned as null.
            throw new IllegalArgumentException("null value in getInstance()");
        }

        return new PairSeq(o_2.m(obj));
    }

    /**
     * Encodes the first and second value as a sequence.
     */
    @Override
    public w0_2 h()
    {
        d_2 v = new d_2();

        v.a(first);
        v.a(second);

        return new c1_2(v);
    }

    public k_2 getFirst()
    {
        return first;
    }

    public c_2 getSecond()
    {
        return second;
    }
}
