/*
 * Builds a table, once at class load, from the SDK's integer setting keys to the string names each
 * setting is stored under. It also offers small helpers the phone screens share: stripping typing
 * separators from a dialled number, saving whether a call is in progress to the app's private
 * preferences, and showing short toasts. The static block fills keys through put; indexes it never
 * names stay null, so readers must expect null for a key without a name. The class holds no
 * per-instance state and cannot be instantiated.
 */
package com.alibaba.alimei.phone.config;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallavex.mfw.sdk.PLCM_MFW_Key;

/**
 * The phone's setting names (keys[n] names the SDK key n in PhoneManager's setting tables), the
 * in-call flag, number clean-up and the messages the phone screens show.
 */
public final class PhoneConfigKeys {
    /**
     * Private preferences file that holds the in-call flag; KEY_IN_CALL is its boolean entry.
     */
    private static final String PREFS = "alm_phone";
    private static final String KEY_IN_CALL = "in_call_state";

    /**
     * Sized by the SDK's key count and indexed by key value, so a name lookup is a direct array
     * read.
     */
    public static final String[] keys = new String[PLCM_MFW_Key.COUNT];

    static {
        // Each put is independent, so the order of these lines does not matter; a key value listed
        // twice keeps the later name.
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_AutoZoom_Enable, "autozoom_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_BFCP_CONTENT_Enable, "enable_bfcp_content");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_CHECKFQDN, "cert_checkfqdn");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_PATH, "cert_path");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_Comfortable_Noise_Enable, "comfortable_noise_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_DBA_Enable, "dba_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_DISPLAY_NAME, "sip_displayname");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_FECC_Enable, "fecc_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_G729B_Enable, "g729b_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_HttpConnect_Enable, "httpconnect_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_AUTHTOKEN_Enable, "ice_authtoken_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_Enable, "ice_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpPassword, "ice_httppassword");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyPort, "ice_httpproxyport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyServer, "ice_httpproxyserver");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyUserName, "ice_httpproxyusername");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_INIT_AUTHTOKEN, "ice_init_authtoken");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_Password, "ice_password");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RC, "ice_rc");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RM, "ice_rm");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RTO, "ice_rto");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_TCPServer, "ice_tcpserver");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_TLSServer, "ice_tlsserver");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_UDPServer, "ice_udpserver");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_UserName, "ice_username");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_AesEcription, "aes_encrytion");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioEndPort, "callsettings_defaultaudioendport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioStartPort, "callsettings_defaultaudiostartport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoEndPort, "callsettings_defaultvideoendport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoStartPort, "callsettings_defaultvideostartport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum, "max_call_num");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate, "callsettings_networkcallrate");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningPort, "sip_clientlisteningport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningTLSPort, "sip_clientlisteningtlsport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_EnableSVC, "enable_svc");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_LogLevel, "log_level");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, "reg_id");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AnonymousToken_Cred, "anonymoustoken_cred");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Anonymous_Cred, "anonymous_cred");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AuthorizationName, "sip_authorizationname");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Base_Cred, "sip_base_cred");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_CookieHead, "sip_cookiehead");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Domain, "sip_domain");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Password, "sip_password");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ProxyServer, "sip_proxy_server");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Register_Expires_Interval, "sip_register_expires_interval");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ServerType, "sip_server_type");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Transport, "sip_transport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_UserName, "sip_username");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_User_Agent, "cmad_display_name");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_LPR_Enable, "lpr_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_PRODUCT, "product");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Audio, "qos_audio");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Enable, "qos_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Fecc, "qos_fecc");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_ServiceType, "qos_service_type");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Video, "qos_video");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_Header_Compact_Enable, "sip_header_compact_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpPassword, "sip_httppassword");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyPort, "sip_httpproxyport");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyServer, "sip_httpproxyserver");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyUserName, "sip_httpproxyusername");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_SUPPORT_PORTRAIT_MODE, "enable_portrait");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_TCPBFCPForced, "tcpbfcpforced");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Enable, "tlsoffload_enable");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Host, "tlsoffload_host");
        put(PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Port, "tlsoffload_port");
    }

    /**
     * Writes the name at the key's index; a key outside 0..COUNT-1 throws
     * ArrayIndexOutOfBoundsException during class initialisation.
     */
    private static void put(int key, String name) {
        keys[key] = name;
    }

    /**
     * Static helpers only; the private constructor blocks instances.
     */
    private PhoneConfigKeys() {
    }

    /** Drops the separators people type into numbers (spaces, dashes, brackets, dots). */
    public static String normalizeNumber(String number) {
        // Null passes through unchanged, so callers can chain this without a check.
        if (number == null) {
            return null;
        }
        // A capacity of the input length is enough, because characters are only ever removed.
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c == ' ' || c == '-' || c == '(' || c == ')' || c == '.' && number.indexOf('@') < 0) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static void setInCallState(Context context, boolean inCall) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in this process already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_IN_CALL, inCall).apply();
    }

    public static void showMessage(Context context, String message) {
        // Same as showToast; callers may use either name.
        showToast(context, message);
    }

    public static void showToast(Context context, String message) {
        // A null context or null or empty text shows nothing instead of throwing.
        if (context != null && !TextUtils.isEmpty(message)) {
            // The application context keeps the toast from holding on to an activity that may be
            // finishing.
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
