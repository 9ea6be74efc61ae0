/*
 * Keeps a two-way map between names and algorithm object identifiers, filled once in a static
 * initializer through register. getName and getOid read these tables. getAlgorithm skips them and
 * asks AlgorithmFactory directly.
 */
package sl;

import bm.AlgorithmInfo;

import java.util.Hashtable;

import org.bouncycastle.asn1.x0;

import wl.AlgorithmFactory;
import wl.AlgorithmIds;

public class OidRegistry {

    // lookup tables in both directions: name -> OID and OID -> name
    static final Hashtable oidByName = new Hashtable();
    static final Hashtable nameByOid = new Hashtable();


    static {
        register("", AlgorithmIds.namedOid1);
        register("", AlgorithmIds.namedOid2);
        register("", AlgorithmIds.namedOid3);
        register("", AlgorithmIds.namedOid4);

        register("", AlgorithmIds.namedOid5);

        register("", AlgorithmIds.namedOid6);
        register("", AlgorithmIds.namedOid7);

        register("", AlgorithmIds.namedOid8);
        register("", AlgorithmIds.namedOid9);

        register("", AlgorithmIds.namedOid10);


    }

    static void register(String name, x0 oid) {
        // Hashtable.put replaces an existing entry, so a later registration with the same name or
        // OID overrides the earlier mapping in that direction.
        oidByName.put(name, oid);
        nameByOid.put(oid, name);
    }

    public static AlgorithmInfo getAlgorithm(x0 oid) {
        return AlgorithmFactory.getByOid(oid);
    }

    public static String getName(x0 oid) {
        // Hashtable.get throws NullPointerException for a null oid, and an unregistered oid yields
        // null.
        return (String) nameByOid.get(oid);
    }

    public static x0 getOid(String name) {
        return (x0) oidByName.get(org.bouncycastle.util.c_2.e(name));
    }

}
