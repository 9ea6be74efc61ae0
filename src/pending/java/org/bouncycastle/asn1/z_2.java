/*
 * Encodes its elements with an indefinite-length header when writing to an n_2 output, emitting
 * each element from p() in turn; for any other output it uses c1_2's encoding unchanged.
 */
package org.bouncycastle.asn1;

import java.io.IOException;
import java.util.Enumeration;

public class z_2
    extends c1_2
{
    public z_2()
    {
    }

    public z_2(
        d_2 elements)
    {
        super(elements);
    }

    @Override
    void i(
        a1_2 out)
        throws IOException
    {
        if (out instanceof n_2)
        {
            // constructed SEQUENCE with indefinite length, closed by two end-of-contents octets
            out.write(48);
            out.write(0x80);
            Enumeration      e = p();

            while (e.hasMoreElements())
            {
                // No length is computed first; elements are written directly in enumeration order.
                out.writeObject(e.nextElement());
            }

            out.write(0x00);
            out.write(0x00);
        }
        else 
        {
            super.i(out);
        }
    }
}
