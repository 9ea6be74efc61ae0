package crypto;

/**
 * An attachment file for the encryption provider: its content uri and attachment id. A decrypted
 * result carries the uri of the plain file.
 */
public class AttachData {
    private final String contentUri;
    private final String id;

    public AttachData(String contentUri, String id) {
        this.contentUri = contentUri;
        this.id = id;
    }

    public String getContentUri() {
        return contentUri;
    }

    public String getId() {
        return id;
    }
}
