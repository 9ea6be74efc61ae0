/*
 * Writes a PemObject as text in this order: a BEGIN line with its type, then any "name: value"
 * header lines and a blank line, then the content Base64-encoded in lines of at most 64
 * characters, then a matching END line. The object comes from calling generate on the given
 * PemObjectGenerator. Output passes through the inherited BufferedWriter, so it reaches the
 * underlying writer only on flush, on close or when the buffer fills.
 */
package pem;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

import encoding.Base64Codec;

public class PemWriter
    extends BufferedWriter {
    private char[] buffer = new char[64];

    // length of the platform line separator
    private final int lineLength;

    public PemWriter(Writer writer) {
        super(writer);

        String s = System.getProperty("line.separator");

        // The property's length, such as 1 for "\n", is the value used; 2 is used when the
        // property is unset.
        lineLength = (s != null) ? s.length() : 2;
    }

    private void writeEncoded(byte[] bytes)
        throws IOException {
        bytes = Base64Codec.encode(bytes);

        // Steps through the encoded bytes 64 at a time: 100 encoded bytes give one line of 64 and
        // a final line of 36, each ending in a platform newline.
        for (int i = 0; i < bytes.length; i += buffer.length) {
            int index = 0;

            while (index < buffer.length) {
                if ((i + index) >= bytes.length) {
                    break;
                }
                buffer[index] = (char) bytes[i + index];
                index++;
            }
            write(buffer, 0, index);
            this.newLine();
        }
    }

    private void writePostEncapsulationBoundary(String type)
        throws IOException {
        write("-----END " + type + "-----");
        newLine();
    }

    private void writePreEncapsulationBoundary(String type)
        throws IOException {
        write("-----BEGIN " + type + "-----");
        newLine();
    }

    /// <param name="objGen">The object to be written out in PEM encoding.</param>
    public void writeObject(PemObjectGenerator objGen)
        throws IOException {
        // A failure in generate is thrown before the BEGIN line is written.
        PemObject obj = objGen.generate();

        writePreEncapsulationBoundary(obj.getType());

        // The blank line separates the headers from the body, so an object with no headers gets no
        // blank line.
        if (!obj.getHeaders().isEmpty()) {
            Iterator it = obj.getHeaders().iterator();

            while (it.hasNext()) {
                PemHeader hdr = (PemHeader) it.next();

                write(hdr.getName());
                write(": ");
                write(hdr.getValue());
                newLine();
            }

            newLine();
        }

        writeEncoded(obj.getContent());
        writePostEncapsulationBoundary(obj.getType());
    }
}
