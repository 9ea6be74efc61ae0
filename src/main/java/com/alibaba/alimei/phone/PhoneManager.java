/*
 * Wraps a native SIP audio and video calling core as one static, process-wide service. init
 * creates the core with a callback bound to a main-looper Handler and selects a video device;
 * register then builds a key/value configuration and registers a SIP account. Per-key defaults in
 * register are overridden by two name-keyed maps, configValues and booleanValues, looked up
 * through PhoneConfigKeys.keys. Core events reach EventHandler as messages, and handleEvent logs
 * and classifies them, updating the shared registration id and current call. Each event is then
 * either freed or wrapped into eventQueue, and dispatchEvent hands wrapped events to a copied set
 * of listeners. init must run before register or unregister, since both read the core handle it
 * sets.
 */
package com.alibaba.alimei.phone;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.phone.config.PhoneConfigKeys;
import app.account4.MailFacade;
import com.alibaba.alimei.voip.rallavex.RallavexCallNotifier;
import com.rallavex.mfw.sdk.PLCM_MFW_CallHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_Capability;
import com.rallavex.mfw.sdk.PLCM_MFW_CoreHandle;
import com.rallavex.mfw.sdk.PLCM_MFW_DeviceInfo;
import com.rallavex.mfw.sdk.PLCM_MFW_Event;
import com.rallavex.mfw.sdk.PLCM_MFW_KVList;
import com.rallavex.mfw.sdk.PLCM_MFW_Key;
import com.rallavex.mfw.sdk.PLCM_MFW_WndSize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every member is static, so a process has one core, one registration id and one current call. Of
 * the mutable fields, only listeners is accessed under a lock.
 */
public class PhoneManager {

    private static final String TAG = PhoneManager.class.getSimpleName();


    /**
     * The array order is the order in which applyPreferredCodecs adds video codecs. The array is
     * public and mutable, so changes made before register apply to the next registration.
     */
    public static String[] videoCodecs =
            {"H264-SVC", "H264", "H263",
                            "H264High", "H264Base"
            };
    /**
     * The array order is the order in which applyPreferredCodecs adds audio codecs to the
     * preferred capability.
     */
    public static String[] audioCodecs =
            {"G.711", "SAC", "Siren-LPR", "G722.1C",
                            "G.729", "ISAC", "iLBC", "G7221-32000",
                            "G7221-24000", "G7221-16000"
            };

    /**
     * Set by init and passed by handleEvent to the call notifier and to the failure message.
     */
    private static Context context;

    /**
     * Holds the id buildRegId built for the account last passed to register, or the sentinel
     * "defaultSipRegId" when none is held. register compares against it to skip repeats, and
     * unregister and matching registration failures reset it to the sentinel.
     */
    private static String regId = "defaultSipRegId";
    /**
     * Current call: set on the two connected events, and cleared when a matching call closes or
     * goes on hold.
     */
    private static PLCM_MFW_CallHandle callHandle = null;

    /**
     * Peer name of the current call, reset to "" whenever the call handle is cleared.
     */
    private static String placeId = "";

    /**
     * Created in init on the main looper and passed to MfwCallback.
     */
    private static EventHandler handler;
    /**
     * These are joined as "host:port" in the static block below. They are declared earlier in the
     * source, so they are already set when that block runs; the host is also handed to the
     * resolver on a registration timeout.
     */
    private static String sipServerHost = "voip.corp.example";
    private static int sipServerPort = 8000;

    /**
     * Filled by enumerateDevices with up to 10 video devices; only the first deviceCount slots
     * come from the core.
     */
    public static PLCM_MFW_DeviceInfo[] devices = null;
    /**
     * Guarded by synchronizing on the set itself in addListener, removeListener and dispatchEvent.
     */
    public static Set<OnMfwEventListener> listeners = new HashSet<OnMfwEventListener>();

    /**
     * Processes core events on the looper it is built with, which init sets to the main looper.
     * Only messages with what == 100000 are handled. If handleEvent throws, the event is freed in
     * the catch so the native event is still released.
     */
    public static class EventHandler extends Handler {
        public EventHandler() {
            super();
        }

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 100000) {
                    handleEvent((PLCM_MFW_Event) msg.obj);
                }
            } catch (Exception exception) {
                Log.e(TAG, "handleEvent failed", exception);
                // The core is null if init failed, and the instanceof test keeps a non-event obj
                // from being cast.
                PLCM_MFW_CoreHandle core = getCoreHandle();
                if (core != null && msg.obj instanceof PLCM_MFW_Event) {
                    core.FreeEvent((PLCM_MFW_Event) msg.obj);
                }
            }
        }
    };
    ;
    /**
     * Created at class load but started only in init. handleEvent enqueues forwarded events here
     * and then wakes it.
     */
    private static EventQueue eventQueue = new EventQueue();
    /**
     * Receives wrapped events from dispatchEvent, on whatever thread calls dispatchEvent.
     */
    public static interface OnMfwEventListener {
        public void onEvent2(MfwEventWrapper event);
    }

    /**
     * Stays null until Initialize succeeds in init, and stays null for good if it fails.
     */
    protected static PLCM_MFW_CoreHandle coreHandle = null;
    public static PLCM_MFW_CoreHandle getCoreHandle() {
        return coreHandle;
    }

    /**
     * Call once at startup. The handler must exist before MfwCallback is built with it, and the
     * event queue is started here. The core path and device selection only run when Initialize
     * returns a core.
     */
    public static void init(Context context) {
        PhoneManager.context = context;

        handler = new EventHandler(context.getMainLooper());
        eventQueue.start();

        MfwCallback callback = new MfwCallback(
                PhoneManager.handler);

        /*
         * init core
         */

        PLCM_MFW_KVList coreKvList = PLCM_MFW_CoreHandle.CreateKVList();

        // Passed to Initialize and only used in the failure log.
        Integer errCode = new Integer(0);
        coreHandle = PLCM_MFW_CoreHandle.Initialize(callback, coreKvList,
                errCode);
        // On failure coreHandle stays null, so register later returns 0 without registering.
        if (coreHandle == null) {
            Log.v(TAG, " Initialize failed with error number " + errCode);
            // The key/value list is destroyed on both paths once Initialize has returned.
            coreKvList.Destroy();
        } else {
            // Set before enumerating devices; the same directory is used as the certificate path
            // at registration.
            coreHandle.SetAppPath("/sdcard/rallavex/");
            enumerateDevices();
            coreKvList.Destroy();
        }
    }

    /**
     * Index into devices of the video device handed to the core, readable and settable by callers.
     */
    private static int videoDeviceIndex;
    public static int deviceCount;

    /**
     * 枚举设备，并初始化视频设备到界面默认显示
     */
    private static void enumerateDevices() {
        // Only reached from init after a non-null core was obtained.
        PLCM_MFW_CoreHandle coreHandle = getCoreHandle();
        Integer errCode = new Integer(0);
        // The core fills a caller-supplied array, so at most 10 entries can be returned.
        // deviceCount is the call's return value.
        devices = new PLCM_MFW_DeviceInfo[10];
        // device types: 3 video capture, then 1 and 2 for audio
        deviceCount = coreHandle.EnumerateDevices(
                3, devices,
                errCode);

        // With two or more video devices the second one is chosen, otherwise the first. For
        // example, deviceCount 2 gives index 1 and deviceCount 1 gives index 0. The guard keeps a
        // count of 0 or an error code from selecting any device.
        int index = deviceCount > 1 ? 1 : 0;
        if (errCode.intValue() == 0 && deviceCount > 0) {
            coreHandle.SetVideoDevice(devices[index].getDeviceHandle());
            videoDeviceIndex = index;
        }

        // Audio device types 1 and 2 are enumerated into fresh arrays, and neither the arrays nor
        // the counts are kept.
        coreHandle.EnumerateDevices(
                1,
                new PLCM_MFW_DeviceInfo[10], errCode);
        coreHandle.EnumerateDevices(
                2,
                new PLCM_MFW_DeviceInfo[10], errCode);
    }

    /**
     * Returns the sentinel "defaultSipRegId" while no account is registered.
     */
    public static String getRegId() {
        return regId;
    }

    /**
     * Name-keyed overrides read by putConfig, matched against PhoneConfigKeys.keys[key]. register
     * also stores the per-account user, authorization and display names here.
     */
    private static HashMap<String, String> configValues = new HashMap<String, String>();

    static {
        // Runs at class load. Any key present here, even with an empty value, replaces the default
        // passed to putConfig.
        configValues.put("qos_video", "");
        configValues.put("sip_domain", "corp.example");
        configValues.put("sip_clientlisteningtlsport", "5061");
        configValues.put("sip_password", "YOUR_SIP_PASSWORD");
        configValues.put("cmad_display_name", "MFW_SDK");
        configValues.put("max_stream_num", "AUTO");
        configValues.put("qos_fecc", "");
        configValues.put("sip_clientlisteningport", "5060");
        configValues.put("sip_transport", "TCP");
        configValues.put("aes_encrytion", "off");
        configValues.put("qos_audio", "");
        configValues.put("sip_server_type", "STANDARD");
        configValues.put("max_call_num", "2");
        configValues.put("qos_service_type", "DIFFSERV");
        // The proxy entry is resolved from "host:port", for example host and port 8000 joined as
        // "host:8000". buildRegId appends this entry to every registration id, and handleEvent
        // replaces it on failover.
        String proxy = SipProxyResolver.getInstance().resolve(sipServerHost + ":" + sipServerPort);
        Log.v("sipdomain", "sipdomain host=" + proxy);
        configValues.put("sip_proxy_server", proxy);
        configValues.put("sip_register_expires_interval", "300");
        configValues.put("cert_path", "/sdcard/rallavex/");
        configValues.put("log_level", "DEBUG");
        configValues.put("anonymoustoken_cred", "YWxpY2U6c2FtZXRpbWU=");
        configValues.put("anonymous_cred", "anonymous");
    }

    /**
     * Name-keyed overrides read by putBooleanConfig. register also reads cert_enable directly.
     */
    private static HashMap<String, Boolean> booleanValues = new HashMap<String, Boolean>();

    static {
        booleanValues.put("enable_svc", true);
        booleanValues.put("enable_bfcp_content", true);
        booleanValues.put("cert_enable", true);
        booleanValues.put("enable_portrait", true);
    }

    /**
     * Registers an account of the form user@domain and returns RegisterClient's result. It returns
     * 0 when the same id is already registered or no core exists, and throws IllegalStateException
     * when the account has no '@'.
     */
    public static int register(String remoteId) {
        checkAccount(remoteId);
        // The compared id includes the current proxy entry, so the same account is treated as new
        // after the proxy changes.
        if (regId.equals(buildRegId(remoteId))) {
            Log.d(TAG, "account = " + remoteId + " has been registered!");
            return 0;
        }
        // These overrides are stored before the null-core check, so they persist even when no
        // registration happens. getDisplayName may give null, which is then stored as the
        // override.
        configValues.put("sip_username", remoteId);
        configValues.put("sip_authorizationname", extractUserName(remoteId));
        configValues.put("sip_displayname", getDisplayName(remoteId));

        PLCM_MFW_CoreHandle coreHandle = getCoreHandle();
        if (coreHandle == null) {
            return 0;
        }

        PLCM_MFW_KVList config = PLCM_MFW_CoreHandle.CreateKVList();

        // Each default here is used only when the override map has no entry under
        // PhoneConfigKeys.keys[key]. For example, if the transport key's name is sip_transport,
        // the static "TCP" entry replaces the "UDP" default below.
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_MaxCallNum, "2");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningPort,
                "5060");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_SIPClientListeningTLSPort,
                "5061");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Transport,
                "UDP");

        // Reads back what was just stored, so the test sees any override rather than the literal
        // default. The offload host and port are written only when offload ends up "true", which
        // needs a booleanValues entry because its default is false.
        if (config
                .GetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Transport)
                .equals("TCP")) {
            putBooleanConfig(config,
                    PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Enable, false);
            if (config.GetValue(
                    PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Enable).equals(
                    "true")) {
                putConfig(config,
                        PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Host, "");
                putConfig(config,
                        PLCM_MFW_Key.PLCM_MFW_KVLIST_TLSOffLoad_Port, "");
            }
        }
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Register_Expires_Interval,
                "300");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Domain, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ProxyServer,
                "172.21.113.33");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_User_Agent,
                "MFW_SDK");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_UserName,
                "mfwandroid");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_DISPLAY_NAME, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Password,
                "YOUR_SIP_PASSWORD");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AuthorizationName,
                "soaktestuser");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_CookieHead, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Base_Cred, "");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_AnonymousToken_Cred,
                "YWxpY2U6c2FtZXRpbWU=");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_Anonymous_Cred,
                "anonymous");
        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_EnableSVC,
                true);
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_SUPPORT_PORTRAIT_MODE, true);
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_BFCP_CONTENT_Enable, true);
        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_Enable, false);
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_UserName, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_Password, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_TCPServer, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_UDPServer, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_TLSServer, "");
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_AUTHTOKEN_Enable, false);
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_INIT_AUTHTOKEN, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RTO, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RC, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_RM, "");

        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Enable, false);
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_ServiceType,
                "DIFFSERV");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Audio, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Video, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_QOS_Fecc, "");
        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_DBA_Enable, false);
        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_LPR_Enable, true);

        // With the static cert_enable entry set to true, the path and FQDN check go through the
        // override-aware helpers. The else branch writes raw values with SetValue, which ignores
        // both maps.
        boolean certEnableFlag = false;
        if (booleanValues.containsKey("cert_enable"))
            certEnableFlag = booleanValues.get("cert_enable");
        if (certEnableFlag) {
            putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_PATH,
                    "/sdcard/rallavex/");
            putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_CHECKFQDN,
                    true);
        } else {
            config.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_PATH, "");
            config.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_CERT_CHECKFQDN, "false");
        }
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_AutoZoom_Enable, false);
        // put some default config
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioStartPort,
                "3230");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultAudioEndPort,
                "3391");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoStartPort,
                "3230");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_DefaultVideoEndPort,
                "3391");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_LogLevel, "DEBUG");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_NetworkCallRate,
                "384");
        putConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_CallSettings_AesEcription, "off");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_SIP_ServerType,
                "standard");
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_HttpConnect_Enable, false);
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyServer, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyPort, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpProxyUserName,
                "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_HttpPassword, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyServer, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyPort, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpProxyUserName,
                "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_ICE_HttpPassword, "");
        putConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_PRODUCT,
                "PLCM_MFW_STANDARD");
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_TCPBFCPForced, false);
        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_G729B_Enable,
                false);
        putBooleanConfig(config, PLCM_MFW_Key.PLCM_MFW_KVLIST_FECC_Enable, true);
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_Comfortable_Noise_Enable, true);
        putBooleanConfig(config,
                PLCM_MFW_Key.PLCM_MFW_KVLIST_SIP_Header_Compact_Enable, false);

        // The static id is set before applyPreferredCodecs, which passes the static field to the
        // core, so the preferences attach to the new id. It stays set whatever RegisterClient
        // returns; a failure event carrying this id resets it in handleEvent.
        regId = buildRegId(remoteId);
        // Local copy with the same value, which is the one written into the config list.
        String regId = buildRegId(remoteId);
        config.SetValue(PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, regId);

        // The config is applied, codecs are set, and the client is registered, in that order. The
        // list is destroyed only after RegisterClient has used it.
        coreHandle.UpdateConfig(config);
        applyPreferredCodecs();
        int result = coreHandle.RegisterClient(config);
        config.Destroy();
        return result;
    }

    /**
     * Builds a capability listing every audio and then every video codec in array order and gives
     * it to the core for the static regId. isEnable always evaluates to "enable", so every entry
     * is added.
     */
    private static void applyPreferredCodecs() {
        PLCM_MFW_CoreHandle coreHandle = getCoreHandle();
        PLCM_MFW_Capability capability = new PLCM_MFW_Capability();
        for (int i = 0; i < audioCodecs.length; i++) {
            String key = "audio_preferred_codec_list_" + i;
            String value = audioCodecs[i];
            String isEnable = "enable".equals("enable") ? "enable" : "disable";
            String enableKey = "audio_preferred_codec_list_enable_" + value;
            if ("enable".equals(isEnable)) {
                capability.getAudioCodecList().add(value);
            }
        }
        for (int i = 0; i < videoCodecs.length; i++) {
            String key = "video_preferred_codec_list_" + i;
            String value = videoCodecs[i];
            String isEnable = "enable".equals("enable") ? "enable" : "disable";
            String enableKey = "video_preferred_codec_list_enable_" + value;
            if ("enable".equals(isEnable)) {
                capability.getVideoCodecList().add(value);
            }
        }
        // Needs a non-null core; register calls this only after its null check.
        coreHandle.SetPreferencesCapabilities(regId, capability);
    }

    /**
     * Stores a string for a native key. The configValues entry named PhoneConfigKeys.keys[key]
     * wins over defaultValue, and an entry of "" still replaces a non-empty default. key must be a
     * valid index into PhoneConfigKeys.keys.
     */
    protected static void putConfig(PLCM_MFW_KVList config, int key,
            String defaultValue) {
        String value = defaultValue;
        if (configValues.containsKey(PhoneConfigKeys.keys[key])) {
            value = configValues.get(PhoneConfigKeys.keys[key]);
        }
        // values may hold passwords and credentials, so only the key is logged
        Log.d(TAG, "Key is " + PhoneConfigKeys.keys[key]);
        config.SetValue(key, value);
    }

    /**
     * Same lookup as putConfig but against booleanValues. The result is written as "true" or
     * "false", and the value is logged along with the key.
     */
    protected static void putBooleanConfig(PLCM_MFW_KVList config, int key,
            boolean defaultValue) {
        boolean value = defaultValue;
        if (booleanValues.containsKey(PhoneConfigKeys.keys[key])) {
            value = booleanValues.get(PhoneConfigKeys.keys[key]);
        }
        config.SetValue(key, value ? "true" : "false");
        Log.d(TAG, "key = " + PhoneConfigKeys.keys[key] + ", value = " + value);
    }

    /**
     * Joins the account and the current proxy entry, for example "user@domain" with entry "p:8000"
     * gives "user@domain@p:8000". A missing entry yields "user@domain@null" through string
     * concatenation.
     */
    private static String buildRegId(String remoteId) {
        String host = configValues.get("sip_proxy_server");
        Log.v("sipdomain", "sipdomain host=" + host + " account=" + remoteId);
        return remoteId + "@" + host;
    }

    /**
     * Called first in register, so a bad account throws before any state is touched.
     */
    private static void checkAccount(String account) {
        if (!account.contains("@")) {
            throw new IllegalStateException("error account!!!!");
        }
    }

    /**
     * Returns the text before the first '@', for example "user@domain" gives "user". It returns
     * null when there is no '@', which cannot happen after checkAccount in register.
     */
    private static String extractUserName(String account) {
        int atIndex = account.indexOf("@");
        return  atIndex < 0 ? null : account.substring(0, atIndex);
    }

    /**
     * Ignores its argument and returns the nickname of the default mail account, or null when
     * there is none.
     */
    private static String getDisplayName(String account) {
        UserAccountModel userAccountModel = MailFacade.getAccountApi().getDefaultUserAccount();
        return userAccountModel != null ? userAccountModel.nickName : null;
    }

    /**
     * Acts only when the stored id begins with accountId, a prefix test on the full id. The
     * sentinel is restored before the core call, and the core receives an id rebuilt from
     * accountId and the current proxy entry. Requires init to have set a core.
     */
    public static void unregister(String accountId) {
        Log.d(TAG, "unregister account = " + accountId + " sRegId = " + regId);
        if (regId.startsWith(accountId)) {
            Log.d(TAG, "unregister account = " + accountId);
            String key = buildRegId(accountId);
            regId = "defaultSipRegId";
            PLCM_MFW_CoreHandle coreHandle = PhoneManager.getCoreHandle();
            PLCM_MFW_KVList unregisterKvList = PLCM_MFW_CoreHandle
                    .CreateKVList();
            unregisterKvList.SetValue(
                    PLCM_MFW_Key.PLCM_MFW_KVLIST_KEY_REG_ID, key);
            coreHandle.UnRegisterClient(unregisterKvList);
            unregisterKvList.Destroy();
        }
    }

    /**
     * Runs on EventHandler's looper. It logs every field of the event, then switches on the type
     * to update regId, the current call and notifications. Events whose case sets triggerCallback
     * are wrapped and queued for listeners; all others, including unknown types, are freed at the
     * end.
     */
    @TargetApi(9)
    private static void handleEvent(PLCM_MFW_Event event) {
        boolean triggerCallback = false;
        int eventType = event.GetEventType();
        StringBuffer sb = new StringBuffer();
        PLCM_MFW_CallHandle callHandle = event.GetCallHandle();
        sb.append("[PhoneManager] get event from SDK: EventType: ").append(eventType).append('\n');
        sb.append("Callhandle             :").append(callHandle != null ? callHandle.toString() : "null").append('\n');

        String placeId = event.GetPlaceId();
        sb.append("PlaceId                :").append(placeId).append('\n');
        String callerDisplayName = event.GetCallerDisplayName();
        sb.append("CallerDisplayName      :").append(callerDisplayName).append('\n');
        String calleeDisplayName = event.GetCalleeDisplayName();
        sb.append("CalleeDisplayName      :").append(calleeDisplayName).append('\n');
        String peerName = event.GetPeerName();
        sb.append("peerName                :").append(peerName).append('\n');
        int userCode = event.GetUserCode();
        sb.append("UserCode               :").append(userCode).append('\n');
        String reasonText = event.GetReasonText();
        sb.append("ReasonText             :").append(reasonText).append('\n');
        PLCM_MFW_WndSize wndSize = event.GetStreamWndSize();
        int width = wndSize.getWidth();
        int height = wndSize.getHeight();
        sb.append("wndSize.width          :").append(width).append('\n');
        sb.append("wndSize.height         :").append(height).append('\n');

        String ipAddress = event.GetNetworkIpAddr();
        sb.append("ipAddress              :").append(ipAddress).append('\n');
        int callMode = event.GetCallMode();
        sb.append("callMode               :").append(callMode).append('\n');

        event.IsHostNameOK();

        event.GetCertFailReason();

        event.GetCertConfirmId();

        int streamId = event.GetStreamId();
        sb.append("streamId               :").append(streamId).append('\n');
        int activeSpeakerStreamId = event.GetActiveSpeakerStreamId();
        sb.append("activeSpeakerStreamId  :").append(activeSpeakerStreamId).append('\n');
        int remoteVideoStreamNum = event.GetRemoteVideoStreamNum();
        sb.append("chanNumber             :").append(remoteVideoStreamNum).append('\n');
        String remoteDisplayName = event.GetRemoteDisplayName();
        sb.append("chanDisplayName        :").append(remoteDisplayName).append('\n');
        boolean activeSpeaker = event.IsActiveSpeaker();
        sb.append("isActiveSpeaker        :").append(activeSpeaker).append('\n');
        int talkingStatus = event.GetTalkingStatus();
        sb.append("isTalkingFlag          :").append(talkingStatus).append('\n');

        String regIdRef = event.GetRegId();
        sb.append("regId                  :").append(regIdRef).append('\n');

        String sipCallId = event.GetSipCallId();
        sb.append("sipCallId              :").append(sipCallId).append('\n');
        int iceStatus = event.GetIceStatus();
        sb.append("ICEStatus              :").append(iceStatus).append('\n');
        Log.d(TAG, sb.toString());
        switch (eventType) {
            case 1:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_REGISTER_SUCCESS"
                        + '\n');
                triggerCallback = true;
                break;
            // On a timeout the resolver is given the current proxy and sipServerHost. If it
            // returns a non-empty proxy, the override is replaced, registration is restarted and
            // this event is freed rather than forwarded. buildRegId reads that entry, so the retry
            // gets a new id and register's already-registered check does not stop it.
            case 2:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_REGISTER_FAILURE "
                        + event.GetReasonText() + '\n');
                triggerCallback = true;
                if ("RegFail_Timeout".equals(event.GetReasonText())) {
                    triggerCallback = false;
                    String beforeProxy = configValues.get("sip_proxy_server");
                    String afterProxy = SipProxyResolver.getInstance().resolve(beforeProxy, sipServerHost);
                    if (!TextUtils.isEmpty(afterProxy)) {
                        configValues.put("sip_proxy_server", afterProxy);
                        RallavexCallNotifier.restartRegistration(context);
                    } else {
                        triggerCallback = true;
                        // The id is reset only when the failure is for the stored id, so a late
                        // failure for an older id leaves a newer registration in place.
                        if (regId.equals(regIdRef)) {
                            regId = "defaultSipRegId";
                        }
                        PhoneConfigKeys.showMessage(context, regIdRef + " Register failed.");
                    }
                } else {
                    if (regId.equals(regIdRef)) {
                        regId = "defaultSipRegId";
                    }
                    PhoneConfigKeys.showMessage(context, regIdRef + " Register failed.");
                }
                break;
            // Not forwarded; the event is freed at the end.
            case 3:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_REGISTER_UNREGISTERED \n");
                break;
            case 4:
                // The notifier receives the peer, the caller's display name, whether the call mode
                // is 0, and the call handle. The event is forwarded as well.
                RallavexCallNotifier.notifyIncomingCall(context,  event
                        .GetPeerName(), event.GetCallerDisplayName(), (event
                        .GetCallMode() == 0), true, event
                        .GetCallHandle());
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_INCOMING" + '\n');
                triggerCallback = true;
                break;
            case 5:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_TRYING" + '\n');
                triggerCallback = true;
                break;
            case 6:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_RINGING" + '\n');
                triggerCallback = true;
                break;
            // Not forwarded; the event is freed at the end.
            case 7:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_FAILURE" + '\n');
                break;
            // The current call is cleared only if the closed handle is the stored one. Closed
            // events are always forwarded.
            case 8: {
                PLCM_MFW_CallHandle closedCallHandle = event.GetCallHandle();
                if (closedCallHandle != null) {
                    clearCallIfMatches(closedCallHandle);
                }
                triggerCallback = true;
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_CLOSED"
                        + '\n');
            }
            break;
            // Clears the current call when it matches, like clearCallIfMatches. getCallState
            // returns null for every handle, so triggerCallback stays false and hold events are
            // freed.
            case 9:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_HOLD" + '\n');
                PLCM_MFW_CallHandle localCallHandle = event.GetCallHandle();
                if (localCallHandle != null) {
                    if (localCallHandle.equals(getCallHandle())) {
                        setCallHandle(null);
                        setPlaceId("");
                    }
                }
                String callState = getCallState(localCallHandle);
                if (callState != null && callState.equals("Connected")) {
                    triggerCallback = true;
                }
                onCallStateChanged("Hold", localCallHandle);
                break;
            // Held and double-hold events are always forwarded.
            case 10:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CALL_HELD" + '\n');
                onCallStateChanged("Held", event.GetCallHandle());
                triggerCallback = true;
                break;
            case 11:
                onCallStateChanged("DoubleHold", event.GetCallHandle());
                triggerCallback = true;
                break;
            // Both connect directions record this handle as the current call, with the peer name
            // as placeId.
            case 12:
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_SIP_CALL_UAS_CONNECTED" + '\n');
                triggerCallback = true;
                onCallStateChanged("Connected", event.GetCallHandle());
                setCallHandle(event.GetCallHandle());
                setPlaceId(event.GetPeerName());

                break;
            case 13:
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_SIP_CALL_UAC_CONNECTED" + '\n');
                triggerCallback = true;
                onCallStateChanged("Connected", event.GetCallHandle());
                setCallHandle(event.GetCallHandle());
                setPlaceId(event.GetPeerName());
                break;

            case 14:
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_SIP_CONTENT_INCOMING" + '\n');
                triggerCallback = true;
                break;
            case 15:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CONTENT_CLOSED"
                        + '\n');
                triggerCallback = true;
                break;
            case 16:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CONTENT_SENDING"
                        + '\n');
                triggerCallback = true;
                break;
            case 17:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_SIP_CONTENT_IDLE"
                        + '\n');
                triggerCallback = true;
                break;
            // Resolution changes, both local and remote, are forwarded to listeners.
            case 24:
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_STREAM_VIDEO_LOCAL_RESOLUTIONCHANGED"
                                + '\n');
                PLCM_MFW_WndSize wndSize2 = event.GetStreamWndSize();
                wndSize2.getWidth();
                wndSize2.getHeight();
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_STREAM_VIDEO_LOCAL_RESOLUTIONCHANGED, width="
                                + wndSize2.getWidth() + ",height=" + wndSize2.getHeight() + '\n');
                triggerCallback = true;
                break;
            case 25:
                wndSize2 = event.GetStreamWndSize();
                streamId = event.GetStreamId();
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_STREAM_VIDEO_REMOTE_RESOLUTIONCHANGED width="
                                + wndSize2.getWidth() + ",height="
                                + wndSize2.getHeight() + '\n');
                triggerCallback = true;
                break;
            // Network changes are not forwarded; the event is freed at the end.
            case 26:
                Log.d("EventTag", "[PhoneManager] PLCM_MFW_NETWORK_CHANGED" + '\n');
                if (event.GetNetworkIpAddr().isEmpty()) {

                } else {

                }
                break;
            // Not forwarded; the event is freed at the end.
            case 27:
                Log.d("EventTag", "[PhoneManager] PLCM MFW_INTERNAL time out!");
                break;

            case 28:
                Log.d("EventTag",
                        "[PhoneManager] PLCM_MFW_SVC_REFESH_ACTIVE_SPEAKER:"
                                + event.GetStreamId() + ":"
                                + event.IsActiveSpeaker());
                triggerCallback = true;
                break;
            case 29:
                Log.d("EventTag",
                        "[PhoneManager] "
                                + "PLCM_MFW_REMOTE_VIDEO_REFRESH");
                Log.d("EventTag", "PLCM_MFW_REMOTE_VIDEO_REFRESH"
                        + ", and remote video num is "
                        + event.GetRemoteVideoStreamNum());
                triggerCallback = true;
                break;
            case 30:
                Log.d("EventTag",
                        "[PhoneManager] "
                                + "PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED"
                                + '\n');
                Log.d("EventTag", "PLCM_MFW_REMOTE_VIDEO_STATUSCHANGED"
                        + " and stream id is " + event.GetStreamId());
                triggerCallback = true;
                break;
            case 31:
                Log.d("EventTag",
                        "[PhoneManager] "
                                + "PLCM_MFW_REMOTE_VIDEO_DISPLAYNAME_UPDATE"
                                + '\n');
                Log.d("EventTag", "PLCM_MFW_REMOTE_VIDEO_DISPLAYNAME_UPDATE"
                        + " and stream id is " + event.GetStreamId());
                Log.d("EventTag", "PLCM_MFW_REMOTE_VIDEO_DISPLAYNAME_UPDATE"
                        + " and displayname is " + event.GetRemoteDisplayName());
                triggerCallback = true;
                break;

            case 32:
                Log.d("EventTag",
                        "[mfwApplication] "
                                + "PLCM_MFW_SIP_CALL_MODE_CHANGED"
                                + '\n');
                triggerCallback = true;
                break;
            case 33:
                Log.d("EventTag",
                        "[PhoneManager] " + "PLCM_MFW_SIP_CALL_MODE_UPGRADE_REQ" + '\n');
                triggerCallback = true;
                break;

            // Certificate verification events are forwarded so a listener can act on them.
            case 35:
                Log.d("EventTag", "[PhoneManager] " + "PLCM_MFW_CERTIFICATE_VERIFY" + '\n');
                triggerCallback = true;
                break;

            // ICE status changes and unlisted types are not forwarded and end up freed.
            case 36:
                Log.d("EventTag", "[PhoneManager] " + "PLCM_MFW_ICE_STATUS_CHANGED" + '\n');
                break;
            default:
                break;
        }

        // The wrapped event is not freed here. The else branch frees every event that no case
        // forwarded, using the core that produced it.
        if (triggerCallback) {
            MfwEventWrapper mfwEventWrapper = new MfwEventWrapper(event);
            eventQueue.enqueue(mfwEventWrapper);
            eventQueue.wakeUp();
        } else {
            PLCM_MFW_CoreHandle coreHandle = getCoreHandle();
            coreHandle.FreeEvent(event);
        }

    }

    /**
     * Copies the set under its lock, then calls listeners outside the lock. A listener can
     * therefore add or remove listeners during the callback without disturbing this loop.
     */
    public static void dispatchEvent(MfwEventWrapper event) {
        Set<OnMfwEventListener> snapshot;
        synchronized (listeners) {
            snapshot = new HashSet<OnMfwEventListener>(listeners);
        }
        Log.v("EventTag", "PhoneManager eventSize=" + snapshot.size());
        for (OnMfwEventListener listener : snapshot) {
            listener.onEvent2(event);
        }
    }

    /**
     * A HashSet ignores a second add of an equal listener, so each listener is called at most once
     * per event.
     */
    public static void addListener(OnMfwEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public static void removeListener(OnMfwEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    protected static void onCallStateChanged(String state,
            PLCM_MFW_CallHandle handle) {
    }

    /**
     * Returns null for every handle, which keeps the hold case from forwarding.
     */
    public static String getCallState(PLCM_MFW_CallHandle callhandle) {
        return null;
    }

    public static int getVideoDeviceIndex() {
        return videoDeviceIndex;
    }

    /**
     * Written together with the call handle on connect and reset to "" when the call is cleared.
     */
    public static void setPlaceId(String placeId) {
        PhoneManager.placeId = placeId;
    }

    public static PLCM_MFW_CallHandle getCallHandle() {
        return callHandle;
    }

    public static void setCallHandle(PLCM_MFW_CallHandle handle) {
        callHandle = handle;
    }

    public static void setVideoDeviceIndex(int index) {
        videoDeviceIndex = index;
    }

    /**
     * Clears both the current call handle and placeId only when handle equals the stored one. A
     * null handle or a different call leaves them unchanged.
     */
    public static void clearCallIfMatches(PLCM_MFW_CallHandle handle) {
        if (handle != null) {
            if (handle.equals(getCallHandle())) {
                setCallHandle(null);
                setPlaceId("");
            }
        }
    }
}
