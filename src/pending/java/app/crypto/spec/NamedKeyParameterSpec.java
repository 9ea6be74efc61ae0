/*
 * Resolves a key parameter set from an OID string or a set name, and keeps its prime, subgroup
 * order and generator with the OID, an alias and an optional encoding name. The three-argument
 * constructor does the lookup and throws IllegalArgumentException when no set is found; fromParams
 * builds a spec from a KeyAlgorithmParams. Equality and hash cover the parameters, the alias and
 * the encoding name, but not the OID.
 */
package app.crypto.spec;

import java.security.spec.AlgorithmParameterSpec;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

import paramsets.KeyAlgorithmParams;
import paramsets.NamedParameterSets;
import paramsets.ParameterSet;
import paramspec.NamedParameterSetSpec;

public class NamedKeyParameterSpec
    implements AlgorithmParameterSpec, NamedParameterSetSpec
{
    private ThreeIntegerParams params;
    private String      oid;
    private String      alias;
    private String      encodingName;

    public NamedKeyParameterSpec(String oid, String alias)
    {
        this(oid, alias, null);
    }

    public NamedKeyParameterSpec(String oid, String alias, String encodingName)
    {
        ParameterSet p = null;

        try
        {
            // ASN1ObjectIdentifier throws IllegalArgumentException for a string that is not a
            // dotted OID, which is what sends names to the catch branch.
            p = NamedParameterSets.getByOid(new ASN1ObjectIdentifier(oid));
        }
        catch (IllegalArgumentException e)
        {
            // not an OID string, look it up as a parameter set name
            ASN1ObjectIdentifier oidID = NamedParameterSets.getOid(oid);
            if (oidID != null)
            {
                // On a name match the stored oid becomes the dotted OID, not the name that was
                // passed in.
                oid = oidID.getId();
                p = NamedParameterSets.getByOid(oidID);
            }
        }

        // Reached with null when a valid OID has no set or when a name is unknown.
        if (p == null)
        {
            throw new IllegalArgumentException("no key parameter set for passed in name/OID.");
        }

        this.params = new ThreeIntegerParams(p.getPrime(), p.getSubgroupOrder(), p.getGenerator());
        this.oid = oid;
        this.alias = alias;
        this.encodingName = encodingName;
    }

    public static NamedKeyParameterSpec fromParams(KeyAlgorithmParams params)
    {
        // A present encoding OID selects the three-argument form; the key set and alias OIDs must
        // be non-null.
        if (params.getEncodingOid() != null)
        {
            return new NamedKeyParameterSpec(params.getKeyParamSetOid().getId(), params.getAliasOid().getId(), params.getEncodingOid().getId());
        }

        return new NamedKeyParameterSpec(params.getKeyParamSetOid().getId(), params.getAliasOid().getId());
    }

    @Override
    public String getEncodingName()
    {
        return encodingName;
    }

    @Override
    public String getOid()
    {
        return oid;
    }

    @Override
    public String getAlias()
    {
        return alias;
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof NamedKeyParameterSpec)
        {
            NamedKeyParameterSpec that = (NamedKeyParameterSpec)o;

            // alias must be non-null; encodingName matches when both are null or both are equal,
            // and the oid is not compared.
            return this.params.equals(that.params)
                && this.alias.equals(that.alias)
                && (this.encodingName == that.encodingName || (this.encodingName != null && this.encodingName.equals(that.encodingName)));
        }

        return false;
    }

    @Override
    public int hashCode()
    {
        // encodingName is folded in only when present, in step with equals, so equal specs hash
        // alike.
        int hc = params.hashCode() ^ alias.hashCode();

        if (this.encodingName != null)
        {
            hc ^= this.encodingName.hashCode();
        }

        return hc;
    }
}
