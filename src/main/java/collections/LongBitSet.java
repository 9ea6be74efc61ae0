/*
 * A fixed-size set of bits held in 64-bit words, where bit i lives in word i>>6 at position i%64.
 * It answers membership queries, counts the set bits, lists set indexes in ascending order and
 * compares sets by value. The methods here only read the words after construction, so the word
 * count fixed by a constructor bounds every scan.
 */
package collections;

public class LongBitSet extends Object implements Cloneable
{
    protected long[] bits;

    public LongBitSet()
    {
	this(64);
    }

    public LongBitSet(int nbits)
    {
	// Rounds up to whole words: nbits 64 gives wordIndex(63)+1 = 1 word, nbits 65 gives 2, and
	// nbits 0 gives (-1>>6)+1 = 0 words.
	int n = wordIndex(nbits-1) + 1;
	bits = new long[n];
    }

    public LongBitSet(long[] words) // uses the given array as the backing words, without copying
    {
	bits = words;
    }

    private static final long bitMask(int bitIndex)
    {
 	return 1L << (bitIndex % 64);
    }
 
    private static final int wordIndex(int bitIndex)
    {
	return bitIndex >> 6;
    }

    public int cardinality()
    {
	// Counts by testing all 64 positions of each word and skips words that are zero.
	int sum = 0;
	int i = bits.length-1;
	while (i >= 0)
	{
	    long x = bits[i];
	    if (x != 0L)
	    {
		int j = 63;
		while (j >= 0)
		{
		    long y = 1L << j;
		    if ((x & y) != 0L) sum++;
		    j--;
		}
	    }
	    i--;
	}
	return sum;
    }
    
    public boolean get(int bitIndex)
    {
	// Indexes past the last word read as clear instead of throwing.
	if (wordIndex(bitIndex) >= bits.length) return false;
	return ((bits[wordIndex(bitIndex)] & bitMask(bitIndex)) != 0);
    }
    
    @Override
    public Object clone()
    {
	try
	{
	    LongBitSet b = (LongBitSet)super.clone();
	    // super.clone copies only the array reference, so the clone gets its own array and the two
	    // sets no longer share words.
	    b.bits = new long[bits.length];
	    System.arraycopy(bits, 0, b.bits, 0, bits.length);

	    return b;
	}
	catch (CloneNotSupportedException e) { throw new InternalError(); }
    }
    
    public int[] toIntArray()
    {
	// The array is sized from cardinality, so the ascending scan below fills it exactly.
	int[] s = new int[cardinality()];
	int k = 0;
	
	// bits.length << 6 is the full capacity: for example, 2 words cover indexes 0 to 127.
	for (int i = 0; i < (bits.length << 6); i++)
	    if (get(i)) s[k++] = i;
	
	return s;
    }
    
    public String toDelimitedString(String delim)
    {
	String s = "";
	
	for (int i = 0; i < (bits.length << 6); i++)
	{
	    if (get(i))
	    {
		if (s.length() > 0) s += delim;
		s += i;
	    }
	}

	return s;
    }

    @Override
    public boolean equals(Object obj)
    {
	// Sets are equal when their common words match and every extra word of the longer array is
	// zero. So a 1-word set and a 2-word set that hold the same low bits compare equal.
	if ((obj == null) || !(obj instanceof LongBitSet)) return false;
	LongBitSet b = (LongBitSet)obj;

	int u = bits.length;
	int v = b.bits.length;
	int k = Math.min(u, v);
	int n;

	n = k;
	while (n-- > 0)
	    if (bits[n] != b.bits[n]) return false;

	if (u > k)
	{
	    u--;
	    while (u >= k)
	    {
		if (bits[u--] != 0) return false;
	    }
	}
	else if (v > k)
	{
	    v--;
	    while (v >= k)
	    {
		if (b.bits[v--] != 0) return false;
	    }
	}

	return true;
    }

    @Override
    public String toString()
    {
	// For example, a set holding bits 3 and 70 prints as 3,70.
	return toDelimitedString(",");
    }
}
