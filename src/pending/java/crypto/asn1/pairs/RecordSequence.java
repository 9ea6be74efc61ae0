/*
 * Holds a sequence of PairArray elements and passes equality, hashing and toString to a RecordOps
 * strategy, which is the shared default when a record is built from a sequence alone. Equality
 * first compares encodings and only if they differ asks the strategy, after building a
 * RecordSequence from the other object's encoding. The hash is computed by the strategy on first
 * use and then cached.
 */
package crypto.asn1.pairs;

import java.util.Enumeration;

import org.bouncycastle.asn1.b_2;
import org.bouncycastle.asn1.c1_2;
import org.bouncycastle.asn1.c_2;
import org.bouncycastle.asn1.k0_2;
import org.bouncycastle.asn1.o_2;
import org.bouncycastle.asn1.w0_2;

import records.DefaultRecordOps;

public class RecordSequence
    extends c_2
    implements b_2
{
    /**
     * Static default, shared by every instance made through the one-argument constructor.
     */
    private static RecordOps defaultOps = DefaultRecordOps.INSTANCE;
    /**
     * Set once the hash has been computed; cachedHash is only read after this is true.
     */
    private boolean strict;
    private int cachedHash;
    private RecordOps ops;

    private PairArray[] elements;

    private RecordSequence(o_2 seq)
    {
        this(defaultOps, seq);
    }

    private RecordSequence(RecordOps ops, o_2 seq)
    {
        this.ops = ops;

        // The array is sized by the source and then filled in enumeration order.
        elements = new PairArray[seq.q()];

        Enumeration en = seq.p();
        int i = 0;
        while (en.hasMoreElements())
        {
            elements[i++] = PairArray.getInstance(en.nextElement());
        }
    }

    /**
     * Match a RecordSequence with another object.
     *
     * @param obj the object to match with
     * @return true if the matching is successful, false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (obj instanceof RecordSequence || obj instanceof o_2)
        {
            k0_2 aObj = (k0_2)obj;

            w0_2 o1 = aObj.d();
            w0_2 o2 = d();

            // Equal encodings return true without calling the strategy.
            if (o2.equals(o1))
            {
                return true;
            }

            // Any exception while converting the other object or matching counts as not equal.
            try
            {
                return ops.matches(this, new RecordSequence(o_2.m(aObj.d())));
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return false;
    }

    @Override
    public w0_2 h()
    {
        return new c1_2(elements);
    }

    @Override
    public int hashCode()
    {
        if (strict)
        {
            return cachedHash;
        }

        strict = true;

        cachedHash = ops.hashOf(this);

        return cachedHash;
    }

    public PairArray[] getElements()
    {
        // Returns a copy, so callers cannot replace entries in this record's own array.
        PairArray[] tmp = elements;
        PairArray[] ret = new PairArray[tmp.length];

        System.arraycopy(tmp, 0, ret, 0, ret.length);

        return ret;
    }

    @Override
    public String toString()
    {
        return ops.describe(this);
    }
}
