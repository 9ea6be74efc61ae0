/*
 * Holds the mail UI library's feature flags and a numeric mail type, which callers read through
 * getters. Callers set options on MailConfigBuilder by chaining its setters, then call build().
 * The private constructor copies every builder field into the new config, so the builder's initial
 * values are the effective defaults, not the field initializers here. After build, only the
 * file-share and online-preview flags can change, through the two setters here. Each of the five
 * type predicates compares mailType with one constant.
 */
package com.alibaba.alimei.ui.library.config;

public class MailConfig {
    /**
     * The constructor overwrites all of these initializers. For example, showAttachDefOnMailList
     * ends up true by default because the builder starts it at true, not because of anything
     * declared here.
     */
    private boolean canShowPrivatePolicy = false;
    /**
     * Decides which type predicate returns true: 100 matches isSDK, and 0 to 3 match the other
     * four. Any other value makes all five return false.
     */
    private int mailType = 100;
    private boolean enableOkhttp = true;
    private boolean enableOnlinePreview = true;
    private boolean enableFileShare = true;
    private boolean enableLogger = false;
    private boolean enableNotification;
    private boolean onlyShowCurrentAccount;
    private boolean pageCanSlide;
    private boolean autoDownloadMailDetail;
    private String fileLogPath;
    private boolean dbCipher;
    private boolean mailEncryptEnable;
    private boolean canLandscape;
    private boolean enableReqSign;
    private boolean encryptPassword;
    private boolean confidentialityEnable;
    /**
     * 收件箱列表信件附件默认标记
     */
    private boolean showAttachDefOnMailList;
    /**
     * 是否展示FCM (firebase cloud message) 设置
     */
    private boolean showFcmSetting;
    /**
     * FCM 开关默认状态
     */
    private boolean fcmDefaultOn;
    private boolean featureSwitch;
    private boolean showFeedback;

    /**
     * Copies values instead of keeping the builder, so calling builder setters after build() does
     * not change this instance. One builder can therefore produce several independent configs.
     */
    private MailConfig(MailConfigBuilder builder) {
        this.mailType = builder.mailType;
        this.canShowPrivatePolicy = builder.canShowPrivatePolicy;
        this.enableLogger = builder.enableLogger;
        this.enableNotification = builder.enableNotification;
        this.onlyShowCurrentAccount = builder.onlyShowCurrentAccount;
        this.pageCanSlide = builder.pageCanSlide;
        this.autoDownloadMailDetail = builder.autoDownloadMailDetail;
        this.enableOkhttp = builder.enableOkhttp;
        this.fileLogPath = builder.fileLogPath;
        this.dbCipher = builder.dbCipher;
        this.mailEncryptEnable = builder.mailEncryptEnable;
        this.canLandscape = builder.canLandscape;
        this.enableReqSign = builder.enableReqSign;
        this.enableOnlinePreview = builder.enableOnlinePreview;
        this.enableFileShare = builder.enableFileShare;
        this.encryptPassword = builder.encryptPassword;
        this.confidentialityEnable = builder.confidentialityEnable;
        this.showAttachDefOnMailList = builder.showAttachDefOnMailList;
        this.showFcmSetting = builder.showFcmSetting;
        this.fcmDefaultOn = builder.fcmDefaultOn;
        this.featureSwitch = builder.featureSwitch;
        this.showFeedback = builder.showFeedback;
    }

    public boolean canLandscape() {
        return canLandscape;
    }

    public boolean getDbCipher() {
        return dbCipher;
    }

    public String getFileLogPath() {
        return fileLogPath;
    }

    public int getMailType() {
        return mailType;
    }

    public boolean isAlimei() {
        return mailType == 0;
    }

    public boolean isAutoDownloadMailDetail() {
        return autoDownloadMailDetail;
    }

    public boolean isCanShowPrivatePolicy() {
        return canShowPrivatePolicy;
    }

    public boolean isChinaTower() {
        return 2 == mailType;
    }

    public boolean isCloudmail() {
        return 1 == mailType;
    }

    public boolean isConfidentialityEnable() {
        return confidentialityEnable;
    }

    public boolean isEnableFileShare() {
        return enableFileShare;
    }

    public boolean isEnableLogger() {
        return enableLogger;
    }

    public boolean isEnableNotification() {
        return enableNotification;
    }

    public boolean isEnableOkhttp() {
        return enableOkhttp;
    }

    public boolean isEnableOnlinePreview() {
        return enableOnlinePreview;
    }

    public boolean isEnableReqSign() {
        return enableReqSign;
    }

    public boolean isEncryptPassword() {
        return encryptPassword;
    }

    public boolean isFcmDefaultOn() {
        return fcmDefaultOn;
    }

    public boolean isMailEncryptEnable() {
        return mailEncryptEnable;
    }

    public boolean isOnlyShowCurrentAccount() {
        return onlyShowCurrentAccount;
    }

    public boolean isPageCanSlide() {
        return pageCanSlide;
    }

    public boolean isSDK() {
        // True with the builder's default mailType of 100, so a config built without setMailType
        // reports SDK and the other four predicates report false.
        return 100 == mailType;
    }

    public boolean isShowAttachDefOnMailList() {
        return showAttachDefOnMailList;
    }

    public boolean isShowFcmSetting() {
        return showFcmSetting;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public boolean isZheyan() {
        return 3 == mailType;
    }

    /**
     * One of two mutators on an otherwise fixed config; any code holding this instance sees the
     * changed value.
     */
    public void setEnableFileShare(boolean enableFileShare) {
        this.enableFileShare = enableFileShare;
    }

    /**
     * Like setEnableFileShare, this changes the flag on a config that is already built; the
     * builder starts the flag at true.
     */
    public void setEnableOnlinePreview(boolean enableOnlinePreview) {
        this.enableOnlinePreview = enableOnlinePreview;
    }

    /**
     * Collects options for MailConfig; each setter stores its argument and returns this so calls
     * chain. build() may be called at any point, and unset options keep the initial values below.
     */
    public static class MailConfigBuilder {
        private boolean canShowPrivatePolicy = false;
        private int mailType = 100;
        private boolean enableLogger;
        private boolean enableNotification;
        private boolean onlyShowCurrentAccount;
        private boolean pageCanSlide;
        private boolean autoDownloadMailDetail;
        private boolean enableOkhttp = true;
        private String fileLogPath;
        private boolean dbCipher;
        private boolean mailEncryptEnable;
        private boolean canLandscape;
        private boolean enableReqSign;
        private boolean enableOnlinePreview = true;
        private boolean enableFileShare = true;
        private boolean encryptPassword;
        private boolean confidentialityEnable;
        /**
         * Starts true, unlike most flags here, so a config built without
         * setShowAttachDefOnMailList reports true.
         */
        private boolean showAttachDefOnMailList = true;
        private boolean showFcmSetting;
        private boolean fcmDefaultOn;
        /**
         * Also starts true; build() copies it into the config's featureSwitch field.
         */
        private boolean featureSwitch = true;
        private boolean showFeedback;

        public MailConfigBuilder setDbCipher(boolean dbCipher) {
            this.dbCipher = dbCipher;
            return this;
        }

        public MailConfigBuilder setEncryptPassword(boolean encryptPassword) {
            this.encryptPassword = encryptPassword;
            return this;
        }

        /**
         * Sets the same enableFileShare value that MailConfig.setEnableFileShare can later change
         * on the built config, so the builder value is only the starting state.
         */
        public MailConfigBuilder setEnableFileShare2(boolean enableFileShare) {
            this.enableFileShare = enableFileShare;
            return this;
        }

        public MailConfigBuilder setEnableNotification(boolean enableNotification) {
            this.enableNotification = enableNotification;
            return this;
        }

        public MailConfigBuilder setEnableOkhttp(boolean enableOkhttp) {
            this.enableOkhttp = enableOkhttp;
            return this;
        }

        public MailConfigBuilder setEnableReqSign(boolean enableReqSign) {
            this.enableReqSign = enableReqSign;
            return this;
        }

        public MailConfigBuilder setFcmDefaultOn(boolean fcmDefaultOn) {
            this.fcmDefaultOn = fcmDefaultOn;
            return this;
        }

        public MailConfigBuilder setEnableLogger(boolean enableLogger) {
            this.enableLogger = enableLogger;
            return this;
        }

        public MailConfigBuilder setMailEncryptEnable(boolean mailEncryptEnable) {
            this.mailEncryptEnable = mailEncryptEnable;
            return this;
        }

        /**
         * Stores any int without checking. Only 0, 1, 2, 3 and 100 make one of the type predicates
         * true; for example, 5 makes all of them false.
         */
        public MailConfigBuilder setMailType(int mailType) {
            this.mailType = mailType;
            return this;
        }

        public MailConfigBuilder setOnlyShowCurrentAccount(boolean onlyShowCurrentAccount) {
            this.onlyShowCurrentAccount = onlyShowCurrentAccount;
            return this;
        }

        public MailConfigBuilder setPageCanSlide(boolean pageCanSlide) {
            this.pageCanSlide = pageCanSlide;
            return this;
        }

        public MailConfigBuilder setShowAttachDefOnMailList(boolean showAttachDefOnMailList) {
            this.showAttachDefOnMailList = showAttachDefOnMailList;
            return this;
        }

        public MailConfigBuilder setFeatureSwitch(boolean featureSwitch) {
            this.featureSwitch = featureSwitch;
            return this;
        }

        public MailConfigBuilder setShowFcmSetting(boolean showFcmSetting) {
            this.showFcmSetting = showFcmSetting;
            return this;
        }

        public MailConfigBuilder setShowFeedback(boolean showFeedback) {
            this.showFeedback = showFeedback;
            return this;
        }

        /**
         * Each call creates a new MailConfig from the builder's current values, so setters called
         * afterwards affect only later builds.
         */
        public MailConfig build() {
            return new MailConfig(this);
        }

        public MailConfigBuilder setAutoDownloadMailDetail(boolean autoDownloadMailDetail) {
            this.autoDownloadMailDetail = autoDownloadMailDetail;
            return this;
        }

        public MailConfigBuilder setCanLandscape(boolean canLandscape) {
            this.canLandscape = canLandscape;
            return this;
        }

        public MailConfigBuilder setCanShowPrivatePolicy(boolean canShowPrivatePolicy) {
            this.canShowPrivatePolicy = canShowPrivatePolicy;
            return this;
        }
    }
}
