/*
 * Holds a VectorEnumerator over the given ObjectVector and an index that starts at 0, and declares
 * itself a Cursor.
 */
package collections;

import iteration.Cursor;

public class VectorWrapper extends Object implements Cursor
{
    VectorEnumerator enumerator;
    int index = 0;

    public VectorWrapper(ObjectVector v)
    {
	enumerator = new VectorEnumerator(v);
    }
}
