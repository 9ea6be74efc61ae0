/*
 * A growable object array in which lastIndex marks the last used slot. Size is therefore
 * lastIndex+1, and an empty vector has lastIndex -1. addElement grows the storage through
 * ensureCapacity before it stores the new element.
 */
package collections;

public class ObjectVector extends Object implements Cloneable
{
    protected Object[] elements;
    protected int lastIndex = -1;

    public ObjectVector()
    {
	this(10);
    }

    public ObjectVector(int initialSize)
    {
	elements = new Object[initialSize];
    }

    public synchronized void addElement(Object componentToAdd)
    {
	ensureCapacity(lastIndex+1 + 1);
	elements[++lastIndex] = componentToAdd;
    }

    public int size()
    {
	return lastIndex + 1;
    }

    public synchronized void ensureCapacity(int minimumSize)
    {
	// Keeps one spare slot beyond the requested size. When that is too much for the array, the
	// length doubles, or jumps straight to the needed size if doubling falls short: length 10 with
	// minimum 11 gives 20, and length 0 gives exactly 12.
	int n = minimumSize + 1;
	
	if (n > elements.length)
	{
	    int z = 2 * elements.length;
	    Object[] e = new Object[n <= z ? z : n];
	    System.arraycopy(elements, 0, e, 0, elements.length);
	    elements = e;
	}
    }

    @Override
    public Object clone()
    {
	ObjectVector v;

	try { v = (ObjectVector)super.clone(); }
	catch (CloneNotSupportedException e)
	{
	    System.err.println("cannot clone Vector.super");
	    return null;
	}
	
	// The clone's array is trimmed to size(), so the next add on the clone triggers growth.
	Object[] e = new Object[size()];
	v.elements = e;
	System.arraycopy(elements, 0, e, 0, size());

	return v;
    }
}
