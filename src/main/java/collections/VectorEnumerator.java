/*
 * Walks an ObjectVector from index 0 up to its lastIndex. It locks on the vector, the same monitor
 * its synchronized methods use, so each check and each read sees a consistent lastIndex.
 */
package collections;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class VectorEnumerator extends Object implements Enumeration
{
    ObjectVector vector;
    int position;

    VectorEnumerator(ObjectVector v)
    {
	vector = v;
	position = 0;
    }

    @Override
    public boolean hasMoreElements()
    {
	synchronized(vector) { return position <= vector.lastIndex; }
    }

    @Override
    public Object nextElement()
    {
	synchronized(vector)
	{
	    if (position <= vector.lastIndex)
		return vector.elements[position++];
	    throw new NoSuchElementException("VectorEnumerator");
	}
    }
}
