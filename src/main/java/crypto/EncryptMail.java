package crypto;

/**
 * The parts of a mail that the encryption provider encrypts or decrypts.
 */
public class EncryptMail {
    private final String summary;
    private final String bodyHtml;
    private final String bodyPlain;
    private final String serverId;

    private EncryptMail(Builder builder) {
        this.summary = builder.summary;
        this.bodyHtml = builder.bodyHtml;
        this.bodyPlain = builder.bodyPlain;
        this.serverId = builder.serverId;
    }

    public String getSummary() {
        return summary;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public String getBodyPlain() {
        return bodyPlain;
    }

    public String getServerId() {
        return serverId;
    }

    public static class Builder {
        private String summary;
        private String bodyHtml;
        private String bodyPlain;
        private String serverId;

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder setBodyHtml(String bodyHtml) {
            this.bodyHtml = bodyHtml;
            return this;
        }

        public Builder setBodyPlain(String bodyPlain) {
            this.bodyPlain = bodyPlain;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public EncryptMail build() {
            return new EncryptMail(this);
        }
    }
}
