package crypto;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The parts of a mail that the encryption provider encrypts or decrypts: summary, body, the
 * attachments (already uploaded, keyed by content uri, and not yet uploaded), and the options
 * the provider encrypted with.
 */
public class EncryptMail {
    private final String summary;
    private final String bodyHtml;
    private final String bodyPlain;
    private final String serverId;
    private final String extraInfo;
    private final Map<String, AttachData> uploadedAttachMap;
    private final List<AttachData> unuploadedAttachments;
    private final CryptoOptions cryptoOptions;

    private EncryptMail(Builder builder) {
        this.summary = builder.summary;
        this.bodyHtml = builder.bodyHtml;
        this.bodyPlain = builder.bodyPlain;
        this.serverId = builder.serverId;
        this.extraInfo = builder.extraInfo;
        this.uploadedAttachMap = builder.uploadedAttachMap;
        this.unuploadedAttachments = builder.unuploadedAttachments;
        this.cryptoOptions = builder.cryptoOptions;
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

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * Empty (never null) when the mail carries no uploaded attachments.
     */
    public Map<String, AttachData> getUploadedAttachMap() {
        return uploadedAttachMap == null ? Collections.<String, AttachData>emptyMap() : uploadedAttachMap;
    }

    public List<AttachData> getUnuploadedAttachments() {
        return unuploadedAttachments == null ? Collections.<AttachData>emptyList() : unuploadedAttachments;
    }

    public CryptoOptions getCryptoOptions() {
        return cryptoOptions;
    }

    public static class Builder {
        private String summary;
        private String bodyHtml;
        private String bodyPlain;
        private String serverId;
        private String extraInfo;
        private Map<String, AttachData> uploadedAttachMap;
        private List<AttachData> unuploadedAttachments;
        private CryptoOptions cryptoOptions;

        public Builder setSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder summary(String summary) {
            return setSummary(summary);
        }

        public Builder setBodyHtml(String bodyHtml) {
            this.bodyHtml = bodyHtml;
            return this;
        }

        /**
         * The send task's form: the body it hands over is the HTML body.
         */
        public Builder body(String body) {
            return setBodyHtml(body);
        }

        public Builder setBodyPlain(String bodyPlain) {
            this.bodyPlain = bodyPlain;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder serverId(String serverId) {
            return setServerId(serverId);
        }

        public Builder extraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder uploadedAttachments(Map<String, AttachData> uploadedAttachMap) {
            this.uploadedAttachMap = uploadedAttachMap;
            return this;
        }

        public Builder unuploadedAttachments(List<AttachData> unuploadedAttachments) {
            this.unuploadedAttachments = unuploadedAttachments;
            return this;
        }

        public Builder cryptoOptions(CryptoOptions cryptoOptions) {
            this.cryptoOptions = cryptoOptions;
            return this;
        }

        public EncryptMail build() {
            return new EncryptMail(this);
        }
    }
}
