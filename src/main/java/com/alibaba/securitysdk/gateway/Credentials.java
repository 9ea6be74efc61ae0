/*
 * Holds the inputs of a signed gateway request: API version and key, signature, path, parameters,
 * timestamp, nonce, method and body bytes. Instances are usually made through the nested builder,
 * which gives non-null defaults to fields left unset, and are then read through getters.
 * SignatureGenerator.createSignature reads method, timestamp, nonce, path, content and parameters
 * this way to build the string it signs. Equality and hashing cover all nine fields, and the body
 * is compared by array contents.
 */
package com.alibaba.securitysdk.gateway;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class Credentials {
    private final String version;
    private final String apiKey;
    private final String signature;
    private final String path;
    /**
     * The map is stored as given rather than copied, so later changes made through the caller's
     * reference show up here and in equals and hashCode.
     */
    private final Map<String, Object> reqParams;
    private final String timestamp;
    private final String nonce;
    private final String method;
    /**
     * The array is likewise stored as given, and getContent returns this same array, so writing
     * into it changes the credentials.
     */
    private final byte[] content;

    public Credentials(String version, String apiKey, String signature, String path,
                       Map<String, Object> reqParams, String timestamp, String nonce,
                       String method, byte[] content) {
        this.version = version;
        this.apiKey = apiKey;
        this.signature = signature;
        this.path = path;
        this.reqParams = reqParams;
        this.timestamp = timestamp;
        this.nonce = nonce;
        this.method = method;
        this.content = content;
    }

    public static CredentialsBuilder builder() {
        return new CredentialsBuilder();
    }

    public String getVersion() {
        return version;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSignature() {
        return signature;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getReqParams() {
        return reqParams;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getMethod() {
        return method;
    }

    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Credentials{" +
                "version='" + version + '\'' +
                ", apiKey='" + apiKey + '\'' +
                ", signature='" + signature + '\'' +
                ", path='" + path + '\'' +
                ", reqParams=" + reqParams +
                ", timestamp='" + timestamp + '\'' +
                ", nonce='" + nonce + '\'' +
                ", method='" + method + '\'' +
                ", content=" + Arrays.toString(content) +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Every field except content is dereferenced below, so this relies on those fields being
        // non-null. The builder defaults provide that unless a setter is passed null.
        if (this == o) {
            return true;
        } else if (!(o instanceof Credentials)) {
            return false;
        } else {
            Credentials c = (Credentials) o;
            if (!this.apiKey.equals(c.apiKey)) {
                return false;
            } else if (!Arrays.equals(this.content, c.content)) {
                return false;
            } else if (!this.method.equals(c.method)) {
                return false;
            } else if (!this.nonce.equals(c.nonce)) {
                return false;
            } else if (!this.path.equals(c.path)) {
                return false;
            } else if (!this.reqParams.equals(c.reqParams)) {
                return false;
            } else if (!this.signature.equals(c.signature)) {
                return false;
            } else if (!this.timestamp.equals(c.timestamp)) {
                return false;
            } else if (!this.version.equals(c.version)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the field hashes with multiplier 31 in the order version through content. Only
        // content has a null guard, and Arrays.hashCode keeps it consistent with the Arrays.equals
        // check in equals.
        int n = this.version.hashCode();
        n = 31 * n + this.apiKey.hashCode();
        n = 31 * n + this.signature.hashCode();
        n = 31 * n + this.path.hashCode();
        n = 31 * n + this.reqParams.hashCode();
        n = 31 * n + this.timestamp.hashCode();
        n = 31 * n + this.nonce.hashCode();
        n = 31 * n + this.method.hashCode();
        n = 31 * n + (this.content != null ? Arrays.hashCode(this.content) : 0);
        return n;
    }

    /**
     * Mutable builder in which each with method overwrites one field and returns this for
     * chaining. Calling build repeatedly gives a new Credentials each time, and each one shares
     * the builder's current map and array.
     */
    public static class CredentialsBuilder {
        /**
         * Defaults to "1.0", the value of Version.V1.
         */
        private String version = Version.V1.getValue();
        private String apiKey = StringUtils.EMPTY;
        private String signature = StringUtils.EMPTY;
        private String path = StringUtils.EMPTY;
        private Map<String, Object> reqParams = Collections.emptyMap();
        private String timestamp = StringUtils.EMPTY;
        private String nonce = StringUtils.EMPTY;
        private String method = StringUtils.EMPTY;
        /**
         * The zero-length body default is treated by SignatureGenerator the same as no body and is
         * left out of the string to sign.
         */
        private byte[] content = new byte[0];

        public Credentials build() {
            return new Credentials(version, apiKey, signature, path, reqParams, timestamp,
                    nonce, method, content);
        }

        public CredentialsBuilder withVersion(String version) {
            this.version = version;
            return this;
        }

        public CredentialsBuilder withApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public CredentialsBuilder withSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public CredentialsBuilder withPath(String path) {
            this.path = path;
            return this;
        }

        public CredentialsBuilder withReqParams(Map<String, Object> reqParams) {
            // Null is replaced by an empty map here, while the other setters store null as given.
            this.reqParams = reqParams == null ? Collections.emptyMap() : reqParams;
            return this;
        }

        public CredentialsBuilder withTimestamp(String timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public CredentialsBuilder withNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public CredentialsBuilder withMethod(String method) {
            this.method = method;
            return this;
        }

        public CredentialsBuilder withContent(byte[] content) {
            this.content = content;
            return this;
        }
    }
}
