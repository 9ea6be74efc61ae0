/*
 * An immutable name/value pair that compares by value, where either string may be null.
 */
package pem;

public class PemHeader {
    private String name;
    private String value;

    public PemHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    private int hashOf(String s) {
        // A null string hashes to 1, so a null field adds a fixed amount instead of throwing.
        return s == null ? 1 : s.hashCode();
    }

    private boolean equalStrings(String s, String s2) {
        // Two nulls count as equal, and a null never equals a non-null string.
        return s == s2 || (s != null && s.equals(s2));
    }

    /// <returns>The name of this PemHeader.</returns>
    public String getName() {
        return name;
    }

    /// <returns>The value of this PemHeader.</returns>
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PemHeader))
            return false;

        PemHeader other = (PemHeader) o;

        return other == this ||
            (equalStrings(name, ((PemHeader) o).name)
            && equalStrings(value, ((PemHeader) o).value));
    }

    @Override
    public int hashCode() {
        // Computed as hash(name) + 31*hash(value); two null fields give 1 + 31 = 32.
        return hashOf(name) + 31 * hashOf(value);
    }
}
