package crypto;

import com.alibaba.alimei.restfulapi.data.encrypt.AttachEptData;
import com.alibaba.alimei.restfulapi.data.encrypt.BodyEptData;

/**
 * The encryption data of one mail (from its ext data) that the encryption provider needs.
 */
public class CryptoOptions {

    private final BodyEptData bodyEptData;

    private final AttachEptData attachEptData;

    private CryptoOptions(Builder builder) {
        this.bodyEptData = builder.bodyEptData;
        this.attachEptData = builder.attachEptData;
    }

    public BodyEptData getBodyEptData() {
        return bodyEptData;
    }

    public AttachEptData getAttachEptData() {
        return attachEptData;
    }

    /**
     * The algorithm and the key info (with the keys) that an encrypted attachment is opened with.
     */
    public AttachEptData getEncryptInfo() {
        return attachEptData;
    }

    public static class Builder {

        private BodyEptData bodyEptData;

        private AttachEptData attachEptData;

        public Builder setBodyEptData(BodyEptData bodyEptData) {
            this.bodyEptData = bodyEptData;
            return this;
        }

        public Builder setAttachEptData(AttachEptData attachEptData) {
            this.attachEptData = attachEptData;
            return this;
        }

        public CryptoOptions build() {
            return new CryptoOptions(this);
        }
    }
}
