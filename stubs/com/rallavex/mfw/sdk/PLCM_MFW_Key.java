/*
 * Keys run from 0 to 66 with no gaps, and COUNT is one past the last key, so the core's
 * UpdateConfig loop over 0 to COUNT-1 reads every key. A new key needs the next free number and a
 * matching rise in COUNT, or that loop skips it.
 */
package com.rallavex.mfw.sdk;

/**
 * Stand-in for the video-call SDK's key-value list keys (the native SDK can't be had):
 * the keys the app sets, numbered from 0 so that they index the app's key-name table.
 */
public final class PLCM_MFW_Key {
    public static final int PLCM_MFW_KVLIST_AutoZoom_Enable = 0;
    public static final int PLCM_MFW_KVLIST_BFCP_CONTENT_Enable = 1;
    public static final int PLCM_MFW_KVLIST_CERT_CHECKFQDN = 2;
    public static final int PLCM_MFW_KVLIST_CERT_PATH = 3;
    public static final int PLCM_MFW_KVLIST_Comfortable_Noise_Enable = 4;
    public static final int PLCM_MFW_KVLIST_DBA_Enable = 5;
    public static final int PLCM_MFW_KVLIST_DISPLAY_NAME = 6;
    public static final int PLCM_MFW_KVLIST_FECC_Enable = 7;
    public static final int PLCM_MFW_KVLIST_G729B_Enable = 8;
    public static final int PLCM_MFW_KVLIST_HttpConnect_Enable = 9;
    public static final int PLCM_MFW_KVLIST_ICE_AUTHTOKEN_Enable = 10;
    public static final int PLCM_MFW_KVLIST_ICE_Enable = 11;
    public static final int PLCM_MFW_KVLIST_ICE_HttpPassword = 12;
    public static final int PLCM_MFW_KVLIST_ICE_HttpProxyPort = 13;
    public static final int PLCM_MFW_KVLIST_ICE_HttpProxyServer = 14;
    public static final int PLCM_MFW_KVLIST_ICE_HttpProxyUserName = 15;
    public static final int PLCM_MFW_KVLIST_ICE_INIT_AUTHTOKEN = 16;
    public static final int PLCM_MFW_KVLIST_ICE_Password = 17;
    public static final int PLCM_MFW_KVLIST_ICE_RC = 18;
    public static final int PLCM_MFW_KVLIST_ICE_RM = 19;
    public static final int PLCM_MFW_KVLIST_ICE_RTO = 20;
    public static final int PLCM_MFW_KVLIST_ICE_TCPServer = 21;
    public static final int PLCM_MFW_KVLIST_ICE_TLSServer = 22;
    public static final int PLCM_MFW_KVLIST_ICE_UDPServer = 23;
    public static final int PLCM_MFW_KVLIST_ICE_UserName = 24;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_AesEcription = 25;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioEndPort = 26;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioStartPort = 27;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoEndPort = 28;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoStartPort = 29;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum = 30;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate = 31;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningPort = 32;
    public static final int PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningTLSPort = 33;
    public static final int PLCM_MFW_KVLIST_KEY_EnableSVC = 34;
    public static final int PLCM_MFW_KVLIST_KEY_LogLevel = 35;
    public static final int PLCM_MFW_KVLIST_KEY_REG_ID = 36;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_AnonymousToken_Cred = 37;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Anonymous_Cred = 38;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_AuthorizationName = 39;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Base_Cred = 40;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_CookieHead = 41;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Domain = 42;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Password = 43;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_ProxyServer = 44;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Register_Expires_Interval = 45;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_ServerType = 46;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_Transport = 47;
    public static final int PLCM_MFW_KVLIST_KEY_SIP_UserName = 48;
    public static final int PLCM_MFW_KVLIST_KEY_User_Agent = 49;
    public static final int PLCM_MFW_KVLIST_LPR_Enable = 50;
    public static final int PLCM_MFW_KVLIST_PRODUCT = 51;
    public static final int PLCM_MFW_KVLIST_QOS_Audio = 52;
    public static final int PLCM_MFW_KVLIST_QOS_Enable = 53;
    public static final int PLCM_MFW_KVLIST_QOS_Fecc = 54;
    public static final int PLCM_MFW_KVLIST_QOS_ServiceType = 55;
    public static final int PLCM_MFW_KVLIST_QOS_Video = 56;
    public static final int PLCM_MFW_KVLIST_SIP_Header_Compact_Enable = 57;
    public static final int PLCM_MFW_KVLIST_SIP_HttpPassword = 58;
    public static final int PLCM_MFW_KVLIST_SIP_HttpProxyPort = 59;
    public static final int PLCM_MFW_KVLIST_SIP_HttpProxyServer = 60;
    public static final int PLCM_MFW_KVLIST_SIP_HttpProxyUserName = 61;
    public static final int PLCM_MFW_KVLIST_SUPPORT_PORTRAIT_MODE = 62;
    public static final int PLCM_MFW_KVLIST_TCPBFCPForced = 63;
    public static final int PLCM_MFW_KVLIST_TLSOffLoad_Enable = 64;
    public static final int PLCM_MFW_KVLIST_TLSOffLoad_Host = 65;
    public static final int PLCM_MFW_KVLIST_TLSOffLoad_Port = 66;
    /** number of keys */
    public static final int COUNT = 67;

    private PLCM_MFW_Key() {
    }
}
