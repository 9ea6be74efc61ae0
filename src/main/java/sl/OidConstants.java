/*
 * Declares a tree of ASN.1 object identifiers, all derived from baseOid with BouncyCastle's
 * branch, which appends arcs to the parent identifier. Interface fields are implicitly public
 * static final and are built when the interface is initialized, so changing baseOid moves every
 * constant below it.
 */
package sl;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface OidConstants {
    ASN1ObjectIdentifier baseOid = new ASN1ObjectIdentifier("");

    // branches 2.x of the base OID
    ASN1ObjectIdentifier oid2Dot1 = baseOid.branch("2.1");
    /**
     * A single branch call can add two arcs, so oid2Dot2 sits two levels below baseOid with no
     * constant of its own for arc 2.
     */
    ASN1ObjectIdentifier oid2Dot2 = baseOid.branch("2.2");
    ASN1ObjectIdentifier oid2Dot3 = baseOid.branch("2.3");
    ASN1ObjectIdentifier oid2Dot4 = baseOid.branch("2.4");

    // branches under arc 1 of the base OID
    ASN1ObjectIdentifier oid1 = baseOid.branch("1");
    /**
     * These are children of oid1, not of baseOid: oid1Dot21, for example, is baseOid followed by
     * arc 1 and then arc 21.
     */
    ASN1ObjectIdentifier oid1Dot1 = oid1.branch("1");
    ASN1ObjectIdentifier oid1Dot2 = oid1.branch("2");
    ASN1ObjectIdentifier oid1Dot3 = oid1.branch("3");
    ASN1ObjectIdentifier oid1Dot4 = oid1.branch("4");
    ASN1ObjectIdentifier oid1Dot5 = oid1.branch("5");
    ASN1ObjectIdentifier oid1Dot6 = oid1.branch("6");
    ASN1ObjectIdentifier oid1Dot7 = oid1.branch("7");
    ASN1ObjectIdentifier oid1Dot21 = oid1.branch("21");
    ASN1ObjectIdentifier oid1Dot22 = oid1.branch("22");
    ASN1ObjectIdentifier oid1Dot23 = oid1.branch("23");
    ASN1ObjectIdentifier oid1Dot24 = oid1.branch("24");
    ASN1ObjectIdentifier oid1Dot25 = oid1.branch("25");
    ASN1ObjectIdentifier oid1Dot26 = oid1.branch("26");
    ASN1ObjectIdentifier oid1Dot27 = oid1.branch("27");
    ASN1ObjectIdentifier oid1Dot41 = oid1.branch("41");
    ASN1ObjectIdentifier oid1Dot42 = oid1.branch("42");
    ASN1ObjectIdentifier oid1Dot43 = oid1.branch("43");
    ASN1ObjectIdentifier oid1Dot44 = oid1.branch("44");
    ASN1ObjectIdentifier oid1Dot45 = oid1.branch("45");
    ASN1ObjectIdentifier oid1Dot46 = oid1.branch("46");
    ASN1ObjectIdentifier oid1Dot47 = oid1.branch("47");


    // branches under arc 3 of the base OID
    ASN1ObjectIdentifier oid3 = baseOid.branch("3");
    /**
     * Same pattern as the arc 1 group, with oid3 as parent.
     */
    ASN1ObjectIdentifier oid3Dot1 = oid3.branch("1");
    ASN1ObjectIdentifier oid3Dot2 = oid3.branch("2");
    ASN1ObjectIdentifier oid3Dot3 = oid3.branch("3");
    ASN1ObjectIdentifier oid3Dot4 = oid3.branch("4");

}
