/*
 * Holds the endpoint layout for the REST API: one UrlPath per service (core, auth, stream, push,
 * preview and web), each pairing an origin URL with an accs URL, plus the know and oversea flags.
 * The fields are package-private and are reached through plain getters and setters, and toString
 * prints one line per field.
 */
package com.alibaba.alimei.restfulapi.auth;

public class ApiLocationResp {

    boolean know;

    UrlPath core;
    UrlPath auth;
    UrlPath stream;
    UrlPath push;
    UrlPath preview;
    UrlPath web;

    boolean oversea;

    @Override
    public String toString() {
        // Each path is printed through UrlPath.toString, so only its originUrl appears, and a null
        // path prints as null.
        return new StringBuilder("know:").append(this.know)
                .append(" \ncore:").append(this.core)
                .append(" \nauth:").append(this.auth)
                .append(" \nstream:").append(this.stream)
                .append(" \npush").append(this.push)
                .append(" \npreview:").append(this.preview)
                .append(" \nweb").append(this.web)
                .append("\noversea: ").append(oversea)
                .toString();
    }

    public boolean isKnow() {
        return know;
    }

    public void setKnow(boolean know) {
        this.know = know;
    }

    public UrlPath getCore() {
        return core;
    }

    public void setCore(UrlPath core) {
        this.core = core;
    }

    public UrlPath getAuth() {
        return auth;
    }

    public void setAuth(UrlPath auth) {
        this.auth = auth;
    }

    public UrlPath getStream() {
        return stream;
    }

    public void setStream(UrlPath stream) {
        this.stream = stream;
    }

    public UrlPath getPush() {
        return push;
    }

    public void setPush(UrlPath push) {
        this.push = push;
    }

    public UrlPath getPreview() {
        return preview;
    }

    public void setPreview(UrlPath preview) {
        this.preview = preview;
    }

    public UrlPath getWeb() {
        return web;
    }

    public void setWeb(UrlPath web) {
        this.web = web;
    }

    public boolean isOversea() {
        return oversea;
    }

    public void setOversea(boolean oversea) {
        this.oversea = oversea;
    }

    /**
     * As a non-static inner class, a UrlPath created with new needs an enclosing ApiLocationResp
     * instance.
     */
    public class UrlPath {
        public String originUrl;
        public String accsUrl;

        @Override
        public String toString() {
            // A null originUrl makes this return null.
            return originUrl;
        }
    }


}
