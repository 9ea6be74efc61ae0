/*
 * Holds one domain's mail server settings (IMAP, SMTP and POP, each a CommonSetting) and passes
 * them between Android components as a Parcelable. It is built either field by field or from an
 * ImapConfigInfo response. The response constructor picks the SSL entry for IMAP and for SMTP
 * separately when one is present, otherwise the plain one, and leaves POP unset. isEmpty then
 * reports whether either of those two required settings is still missing. Parcel writing and
 * reading must keep the same field order.
 */
package com.alibaba.alimei.ui.library.imap.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.restfulapi.response.data.imap.ImapConfigInfo;

public class CommonConfig extends AbsBaseModel {

    String domain;

    CommonSetting imap;

    CommonSetting smtp;

    CommonSetting pop;

    public CommonConfig() {
    }

    /**
     * Returns with every field null when the response or its domain info is null, so isEmpty is
     * true for such input. Example: a response with both imapServerSSL and imapServer yields imap
     * with flag 2 and the SSL host and port. One with only smtpServer yields smtp with flag 1.
     */
    public CommonConfig(ImapConfigInfo info) {
        if (info == null || info.getDomainInfos() == null) {
            return;
        }
        domain = info.getDomain();
        ImapConfigInfo.DomainInfo domainInfo = info.getDomainInfos();
        if (domainInfo.getImapServerSSL() != null){
            ImapConfigInfo.ConfigInfo imapServerSSL = domainInfo.getImapServerSSL();
            imap = new CommonSetting(imapServerSSL.getIp(),imapServerSSL.getPort(),2);
        }else if (domainInfo.getImapServer() != null){
            ImapConfigInfo.ConfigInfo imapServer = domainInfo.getImapServer();
            imap = new CommonSetting(imapServer.getIp(),imapServer.getPort(),1);
        }
        if (domainInfo.getSmtpServerSSL() != null){
            ImapConfigInfo.ConfigInfo smtpServerSSL = domainInfo.getSmtpServerSSL();
            smtp = new CommonSetting(smtpServerSSL.getIp(),smtpServerSSL.getPort(),2);
        }else if (domainInfo.getSmtpServer() != null){
            ImapConfigInfo.ConfigInfo smtpServer = domainInfo.getSmtpServer();
            smtp = new CommonSetting(smtpServer.getIp(),smtpServer.getPort(),1);
        }

    }

    public CommonConfig(String domain, CommonSetting imap, CommonSetting smtp, CommonSetting pop) {
        this.domain = domain;
        this.imap = imap;
        this.smtp = smtp;
        this.pop = pop;
    }

    /**
     * Reads in the order writeToParcel writes: domain, imap, pop, smtp. CommonSetting's class
     * loader lets readParcelable find its CREATOR. Changing one order without the other would swap
     * the settings.
     */
    protected CommonConfig(Parcel in) {
        domain = in.readString();
        ClassLoader loader = CommonSetting.class.getClassLoader();
        imap = in.readParcelable(loader);
        pop = in.readParcelable(loader);
        smtp = in.readParcelable(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(domain);
        dest.writeParcelable(imap, flags);
        dest.writeParcelable(pop, flags);
        dest.writeParcelable(smtp, flags);
    }

    public static final Parcelable.Creator<CommonConfig> CREATOR = new Parcelable.Creator<CommonConfig>() {
        @Override
        public CommonConfig createFromParcel(Parcel in) {
            return new CommonConfig(in);
        }

        @Override
        public CommonConfig[] newArray(int size) {
            return new CommonConfig[size];
        }
    };

    public String getDomain() {
        return domain;
    }

    public CommonSetting getImap() {
        return imap;
    }

    public CommonSetting getPop() {
        return pop;
    }

    public CommonSetting getSmtp() {
        return smtp;
    }

    /**
     * True when IMAP or SMTP is missing. POP is not checked, so a config built from a response can
     * count as complete without it.
     */
    public boolean isEmpty() {
        return imap == null || smtp == null;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setImap(CommonSetting imap) {
        this.imap = imap;
    }

    public void setPop(CommonSetting pop) {
        this.pop = pop;
    }

    public void setSmtp(CommonSetting smtp) {
        this.smtp = smtp;
    }
}
