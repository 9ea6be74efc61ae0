/*
 * Describes a mail domain's IMAP and SMTP server endpoints. The full constructor wraps each host
 * and port in a ConfigInfo and files it under either the plain or the SSL slot of a DomainInfo.
 * Callers therefore find their endpoint in the slot that matches the SSL choice, and the other
 * slot is null. The no-argument constructor leaves both fields null so they can be set later.
 */
package com.alibaba.alimei.restfulapi.response.data.imap;

public class ImapConfigInfo {

    public String domain;
    public DomainInfo domainInfos;

    /**
     * Leaves domain and domainInfos null until they are set.
     */
    public ImapConfigInfo() {
    }

    public ImapConfigInfo(String domain,
                          String imapServer, int imapServerPort, boolean isImapServerSsl,
                          String smtpServer, int smtpServerPort, boolean isSmtpServerSsl) {
        this.domain = domain;
        domainInfos = new DomainInfo();
        ConfigInfo imapServerInfo = new ConfigInfo();
        imapServerInfo.setIp(imapServer);
        imapServerInfo.setPort(imapServerPort);
        // Only one IMAP slot is filled: for example, imapServerPort 993 with isImapServerSsl true
        // sets ImapServerSSL to that host and port and leaves ImapServer null.
        if (isImapServerSsl) {
            domainInfos.ImapServerSSL = imapServerInfo;
        } else {
            domainInfos.ImapServer = imapServerInfo;
        }
        ConfigInfo smtpServerInfo = new ConfigInfo();
        smtpServerInfo.setIp(smtpServer);
        smtpServerInfo.setPort(smtpServerPort);
        // Makes the same choice for SMTP, through the setters instead of direct field writes, with
        // the same effect.
        if (isSmtpServerSsl) {
            domainInfos.setSmtpServerSSL(smtpServerInfo);
        } else {
            domainInfos.setSmtpServer(smtpServerInfo);
        }
    }

    public static class ConfigInfo {
        public String ip;
        /**
         * Defaults to 0 when never set.
         */
        public int port;

        public String getIp() {
            return ip;
        }

        public int getPort() {
            return port;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    public static class DomainInfo {
        public ConfigInfo ImapServer;
        public ConfigInfo ImapServerSSL;

        public ConfigInfo getImapServer() {
            return ImapServer;
        }

        public ConfigInfo getImapServerSSL() {
            return ImapServerSSL;
        }

        public ConfigInfo getSmtpServer() {
            return SmtpServer;
        }

        public ConfigInfo getSmtpServerSSL() {
            return SmtpServerSSL;
        }

        public void setImapServer(ConfigInfo imapServer) {
            ImapServer = imapServer;
        }

        public void setImapServerSSL(ConfigInfo imapServerSSL) {
            ImapServerSSL = imapServerSSL;
        }

        public void setSmtpServer(ConfigInfo smtpServer) {
            SmtpServer = smtpServer;
        }

        public void setSmtpServerSSL(ConfigInfo smtpServerSSL) {
            SmtpServerSSL = smtpServerSSL;
        }

        /**
         * Declared after the accessors but, like the IMAP slots, public and null unless assigned.
         */
        public ConfigInfo SmtpServer;
        public ConfigInfo SmtpServerSSL;
    }

    public String getDomain() {
        return domain;
    }

    public DomainInfo getDomainInfos() {
        return domainInfos;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setDomainInfos(DomainInfo domainInfos) {
        this.domainInfos = domainInfos;
    }

}
