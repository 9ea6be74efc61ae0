/*
 * Wraps a list of entries and gives access to them as PairSeq values, converting entries on each
 * access. getInstance returns an existing PairArray unchanged, wraps any other non-null object,
 * and returns null for null.
 */
package crypto.asn1.pairs;

import org.bouncycastle.asn1.c_2;
import org.bouncycastle.asn1.p_2;
import org.bouncycastle.asn1.w0_2;

public class PairArray
    extends c_2
{
    private p_2 list;

    private PairArray(p_2 list)
    {
        this.list = list;
    }

    public static PairArray getInstance(
        Object  obj)
    {
        if (obj instanceof PairArray)
        {
            return (PairArray)obj;
        }

        if (obj != null)
        {
            return new PairArray(p_2.n(obj));
        }

        return null;
    }

    @Override
    public w0_2 h()
    {
        return list;
    }

    public PairSeq getFirst()
    {
        // An empty list gives null instead of failing on index 0.
        if (list.t() == 0)
        {
            return null;
        }

        return PairSeq.getInstance(list.q(0));
    }

    public PairSeq[] getPairs()
    {
        PairSeq[] result = new PairSeq[list.t()];

        // Each call converts every entry again; no result is cached.
        for (int i = 0; i != result.length; i++)
        {
            result[i] = PairSeq.getInstance(list.q(i));
        }

        return result;
    }

    public boolean hasMore()
    {
        // True only when at least two entries are present.
        return list.t() > 1;
    }
}
