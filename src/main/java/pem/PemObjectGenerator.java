/*
 * Declares a single method that produces a PemObject or throws PemGenerationException.
 */
package pem;

import org.bouncycastle.util.io.pem.PemGenerationException;

public interface PemObjectGenerator {
    PemObject generate()
        throws PemGenerationException;
}
