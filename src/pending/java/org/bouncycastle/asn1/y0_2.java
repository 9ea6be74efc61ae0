/*
 * Forwards byte or k0_2 content to l_2, and encodes by handing tag 4 and field a to the output's c
 * method.
 */
package org.bouncycastle.asn1;

import java.io.IOException;

public class y0_2
    extends l_2
{
    public y0_2(
        k0_2 content)
    {
        super(content);
    }

    public y0_2(
        byte[] content)
    {
        super(content);
    }

    @Override
    void i(
        a1_2 out)
        throws IOException
    {
        // 4 is the OCTET STRING tag
        out.c(4, a);
    }
}
