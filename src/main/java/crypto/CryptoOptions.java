package crypto;

import com.alibaba.alimei.restfulapi.data.encrypt.AttachEptData;
import com.alibaba.alimei.restfulapi.data.encrypt.AttachKeyInfo;
import com.alibaba.alimei.restfulapi.data.encrypt.BodyEptData;
import com.alibaba.alimei.restfulapi.data.encrypt.EncryptAlgType;

/**
 * The encryption data of one mail (from its ext data) that the encryption provider needs: the
 * body's and the attachments' algorithm and keys.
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
     * Null when the mail carries neither body nor attachment encryption data. The algorithm is the
     * body's (the attachments' when the body has none); the keys are the attachments'.
     */
    public EncryptInfo getEncryptInfo() {
        if (bodyEptData == null && attachEptData == null) {
            return null;
        }
        EncryptAlgType algorithm = bodyEptData != null ? bodyEptData.getAlgorithm() : attachEptData.getAlgorithm();
        return new EncryptInfo(algorithm, attachEptData != null ? attachEptData.getKeyInfo() : null);
    }

    public static class EncryptInfo {
        private final EncryptAlgType algorithm;
        private final AttachKeyInfo keyInfo;

        EncryptInfo(EncryptAlgType algorithm, AttachKeyInfo keyInfo) {
            this.algorithm = algorithm;
            this.keyInfo = keyInfo;
        }

        public EncryptAlgType getAlgorithm() {
            return algorithm;
        }

        public AttachKeyInfo getKeyInfo() {
            return keyInfo;
        }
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
