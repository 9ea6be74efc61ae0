/*
 * Collects extensionList into a d_2 container and, only when taggedValue is set, also adds
 * taggedValue wrapped in d0_2 with the argument 0. It then returns the container wrapped in z_2.
 */
package asn1ext;

import org.bouncycastle.asn1.c_2;
import org.bouncycastle.asn1.d0_2;
import org.bouncycastle.asn1.d_2;
import org.bouncycastle.asn1.k0_2;
import org.bouncycastle.asn1.k_2;
import org.bouncycastle.asn1.w0_2;
import org.bouncycastle.asn1.z_2;

public class ExtensionSequence
    extends c_2
{
    private k_2 extensionList;           // required
    private k0_2 taggedValue;  // optional

    @Override
    public w0_2 h()
    {
        d_2 v = new d_2();

        v.a(extensionList);
        // Leaving out the optional value leaves the container with a single element.
        if (taggedValue != null)
        {
            v.a(new d0_2(0, taggedValue));
        }

        return new z_2(v);
    }
}
