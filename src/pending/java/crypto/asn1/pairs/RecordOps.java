/*
 * The strategy a RecordSequence passes its equality, hashing and text form to.
 */
package crypto.asn1.pairs;

public interface RecordOps
{
    boolean matches(RecordSequence a, RecordSequence b);

    int hashOf(RecordSequence a);

    String describe(RecordSequence a);
}
