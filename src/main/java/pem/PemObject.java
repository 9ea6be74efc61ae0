package pem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bouncycastle.util.io.pem.PemGenerationException;

/// <remarks>Class for representing a single PEM object.</remarks>
public class PemObject
    implements PemObjectGenerator {
    /**
     * One shared, unmodifiable empty list, used whenever no headers are given.
     */
    private static final List EMPTY_HEADERS = Collections.unmodifiableList(new ArrayList());

    private String type;
    private List headers;
    private byte[] content;

    /// <param name="type">The type of object being represented in the content's byte array.</param>
    /// <param name="headers">A list of PemHeader objects for this PEM object.</param>
    /// <param name="content">The binary content of the object.</param>
    public PemObject(String type, List headers, byte[] content) {
        this.type = type;
        // Wraps the caller's list in a read-only view without copying, so later changes to that
        // list still show; a null list throws NullPointerException.
        this.headers = Collections.unmodifiableList(headers);
        // The array is kept by reference, and getContent returns that same array.
        this.content = content;
    }

    /// <param name="type">The type of object being represented in the content's byte array.</param>
    /// <param name="content">The binary content of the object.</param>
    public PemObject(String type, byte[] content) {
        this(type, EMPTY_HEADERS, content);
    }

    @Override
    public PemObject generate() throws PemGenerationException {
        // A PemObject is its own generator, so it can be passed straight to PemWriter.writeObject.
        return this;
    }

    /// <returns>The binary content of this PEM object.</returns>
    public byte[] getContent() {
        return content;
    }

    /// <returns>A list of PemHeader objects associated with this object.</returns>
    public List getHeaders() {
        return headers;
    }

    /// <returns>The type for this object.</returns>
    public String getType() {
        return type;
    }
}
