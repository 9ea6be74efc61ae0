/*
 * Lets a user pick one of three server environments (indices 0, 1 and 2 from the three buttons),
 * edit its hosts and test account, save them to the private preferences file, apply them to
 * Settings and then end the process. Each index's defaults are hard-coded values overridden by a
 * class-path properties resource, with saved preferences laid over them. onCreate loads these into
 * the per-screen currentEnv, while the static applyEnvironment rebuilds the shared static
 * defaultEnv and pushes it into Settings. The screen also writes a scanned entry into the config
 * cache and reads config values and versions through reflection. It parses pasted properties text
 * through UtdidHashConfigFetcher and starts an update check that raises the static
 * isCheckingVersion flag for two seconds.
 */
package com.alibaba.alimei.lanucher.activity;

import utdid.UtdidHashConfigFetcher;

import app.dialog.BaseDialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.LruCache;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.account.util.DialogFactory;

import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigType;
import com.alibaba.alimei.maininterface.library.AliMailMainInterface;
import com.alibaba.alimei.restfulapi.support.Settings;
import com.alibaba.alimei.ui.library.AliMailSDK;
import com.alibaba.android.dingtalk.app.ContainerDelegateActivity;
import com.alibaba.cloudmail.R;
import com.ta.utdid2.device.UTUtdid;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.exit.ExitTaskManager;
import app.util4.IoUtils;
import app.util4.ProcessUtils;

import org.json.JSONObject;

import app.config.ConfigProxyCache;
import app.config.ConfigFacade;
import app.config.ConfigPrefsStore;
import app.config.MailConfigManager;

/**
 * 环境切换界面
 *
 */
public class EnvironmentSettingActivity extends ContainerDelegateActivity implements View.OnClickListener {

    /**
     * Button text colours: black for the unselected buttons and the red resource for the selected
     * one. Both are read in onCreate before refreshUi uses them.
     */
    private int colorNormal;
    private int colorHighlight;

    /**
     * Static, so it is shared by every instance and by the static applyEnvironment, which
     * overwrites its fields on each call. saveSettings and executeSwitch also write into it.
     */
    private static final EnvironmentValue defaultEnv = new EnvironmentValue();
    private SharedPreferences prefs;
    /**
     * Selected environment index: 0 from btnOnline, 1 from btnRelease, 2 from btnTest. It is the
     * value saved under "env_type".
     */
    private int envType = 0;

    private Button btnOnline;
    private Button btnRelease;
    private Button btnTest;

    private LinearLayout checkItemLayout;
    private CheckBox alilangCheck;
    private EditText etPrivateLocation;

    private EditText etServerApi;
    private EditText etServerFile;
    private EditText etServerAuth;
    private EditText etServerPush;
    private EditText etAccsApi;
    private EditText etAccsAuth;

    private EditText etAccountName;
    private EditText etAccountPassword;

    private View loadingView;
    /**
     * Working copy shown in the edit fields. It is filled in onCreate and reset by setEnvDefaults
     * whenever a different environment button is chosen.
     */
    private EnvironmentValue currentEnv = new EnvironmentValue();

    private TextView tvConfigVersion;
    private EditText etConfigVersion;

    private EditText etConfigModule;
    private EditText etConfigKey;
    private TextView tvConfigResult;
    private EditText etParseConfig;
    private TextView tvParseResult;

    /**
     * Sets the public static flag before asking the main interface to check for an update. A new
     * Timer clears the flag 2000 ms later on the timer's own thread, so isCheckingVersion reads
     * true for about two seconds after each tap.
     */
    private void checkVersion() {
        try {
            isCheckingVersion = true;
            // 检查新版本
            AliMailMainInterface.getInterfaceImpl().checkVersionUpdate(this, true);
            // 2S后设置isCheckingVersion=false
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isCheckingVersion = false;
                }
            }, 2000);
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles results of request code 1 from startScan. It acts only on a successful result whose
     * non-empty "extra.code.data" text starts with the prefix in url. Any other text is ignored
     * without feedback.
     */
    private void handleScanResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String scanResult = data.getStringExtra("extra.code.data");
        if (TextUtils.isEmpty(scanResult)) {
            return;
        }

        String url = "alimei://orange/config?";
        if (scanResult.startsWith(url)) {
            // replace removes every occurrence of the prefix and leaves the JSON part. For
            // example, the prefix followed by {"module":"m","key":"k","value":"v"} becomes that
            // JSON object alone, which leads to saveOrangeConfig("m", "k", "v").
            scanResult = scanResult.replace(url, "");
            if (TextUtils.isEmpty(scanResult)) {
                return;
            }

            try {
                // getString throws when module, key or value is absent, and saveOrangeConfig
                // throws on any reflection or cache failure. In either case the exception is
                // printed and no toast is shown.
                JSONObject jsonObject = new JSONObject(scanResult);
                String module = jsonObject.getString("module");
                String key = jsonObject.getString("key");
                String value = jsonObject.getString("value");
                saveOrangeConfig(module, key, value);
                Toast.makeText(this, String.format("module:%s key:%s value:%s", module, key, value), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every caller brackets refreshUi and updateLoading between a false call and a true call.
     */
    private void setButtonsEnabled(boolean enable) {
        btnOnline.setEnabled(enable);
        btnOnline.setClickable(enable);
        btnRelease.setEnabled(enable);
        btnRelease.setClickable(enable);
        btnTest.setEnabled(enable);
        btnTest.setClickable(enable);
    }

    /**
     * Rebuilds the static defaultEnv from the saved preferences and pushes its hosts, app key and
     * app name into Settings. A missing "env_type" (read as -1) becomes index 0 with defaults only
     * and no preference overlay. A saved index gets its defaults first, then the saved hosts and
     * account.
     */
    public static void applyEnvironment(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE);
        EnvironmentValue values = defaultEnv;
        int envType = prefs.getInt("env_type", -1);

        if (envType == -1) {
            envType = 0;
            setEnvDefaults(values, envType);
        } else {
            setEnvDefaults(values, envType);
            loadEnvFromPrefs(values, prefs);
        }

        Settings.setPropertyValue("HOST_URL_API", values.hostUrlApi);
        Settings.setPropertyValue("HOST_URL_AUTH", values.hostUrlAuth);
        Settings.setPropertyValue("HOST_URL_FILE", values.hostUrlFile);
        Settings.setPropertyValue("HOST_URL_PREVIEW", values.hostUrlPreview);
        Settings.setPropertyValue("HOST_URL_PUSH", values.hostUrlPush);
        Settings.setPropertyValue("APP_KEY", values.appKey);
        Settings.setPropertyValue("APP_NAME", values.appName);

        // Indices 0, 1 and 2 are copied unchanged; any other saved index leaves env at -1 when it
        // is passed to switchEnvironment.
        int env = -1;
        switch (envType) {
            case 0:
                env = 0;
                break;
            case 1:
                env = 1;
                break;
            case 2:
                env = 2;
                break;
        }
        Settings.switchEnvironment(env);

        // The private location is set only when non-empty, so a blank saved value leaves whatever
        // Settings already held for that key.
        if (!TextUtils.isEmpty(values.hostPrivateLocation)) {
            Settings.setPropertyValue("HOST_PRIVATE_URL_LOCATION", values.hostPrivateLocation);
        }
    }

    /**
     * Writes one key into a module's cached JSON through reflection. It reads MailConfigManager's
     * private field e as a ConfigProxyCache, then that cache's private fields d (an LruCache) and
     * c (a ConfigPrefsStore) and its private method i. Everything it throws propagates to the
     * caller.
     */
    private void saveOrangeConfig(String module, String key, String value) throws Exception {
        Field e = MailConfigManager.class.getDeclaredField("e");
        e.setAccessible(true);
        ConfigProxyCache cache = (ConfigProxyCache) e.get(MailConfigManager.getInstance());

        Field d = ConfigProxyCache.class.getDeclaredField("d");
        d.setAccessible(true);
        LruCache mCacheProxy = (LruCache) d.get(cache);
        // The result is discarded; this call runs before the LruCache lookup of module below.
        cache.getStringOrDefault(module, key, value);

        Field c = ConfigProxyCache.class.getDeclaredField("c");
        c.setAccessible(true);
        ConfigPrefsStore mStore = (ConfigPrefsStore) c.get(cache);

        Method i = ConfigProxyCache.class.getDeclaredMethod("i", String.class);
        i.setAccessible(true);
        String moduleVersion = (String) i.invoke(cache, module);

        // If the LruCache holds no entry for module, get returns null and json.put throws, so
        // nothing is stored.
        JSONObject json = (JSONObject) mCacheProxy.get(module);
        json.put(key, value);
        // After the entry is removed, the next lookup of module in this LruCache misses. The
        // updated JSON is stored under the string that i returned for the module.
        mCacheProxy.remove(module);
        mStore.putString(moduleVersion, json.toString());
    }

    /**
     * Reads a raw store value through reflection. The typed key is passed through the cache's
     * private method m, and the returned string is looked up in the ConfigPrefsStore held in
     * private field c. Exceptions go to queryConfigVersion, which only prints them.
     */
    private String queryConfigValue(String key) throws Exception {
        Field e = MailConfigManager.class.getDeclaredField("e");
        e.setAccessible(true);
        ConfigProxyCache cache = (ConfigProxyCache) e.get(MailConfigManager.getInstance());

        Method m = ConfigProxyCache.class.getDeclaredMethod("m", String.class);
        m.setAccessible(true);
        String realKey = (String) m.invoke(cache, key);

        Field c = ConfigProxyCache.class.getDeclaredField("c");
        c.setAccessible(true);
        ConfigPrefsStore mStore = (ConfigPrefsStore) c.get(cache);

        return mStore.getString(realKey);
    }

    /**
     * Unlike applyEnvironment and onCreate, this defaults a missing "env_type" straight to 0, so
     * an app with nothing saved counts as index 0.
     */
    public static int getEnvType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE);
        return prefs.getInt("env_type", 0);
    }

    /**
     * Syncs the buttons and fields with envType and currentEnv. checkItemLayout is hidden in every
     * branch, and only index 0 sets the checkbox from isAlilangChecked. The private location field
     * is shown only in the default branch, which covers index 2 and any other value.
     */
    private void refreshUi() {
        switch (envType) {
            case 0:
                checkItemLayout.setVisibility(View.GONE);
                alilangCheck.setChecked(currentEnv.isAlilangChecked);
                updateButton(btnOnline, R.string.alm_environment_online, true);
                updateButton(btnRelease, R.string.alm_environment_release, false);
                updateButton(btnTest, R.string.alm_environment_test, false);
                etPrivateLocation.setVisibility(View.GONE);
                break;
            case 1:
                updateButton(btnOnline, R.string.alm_environment_online, false);
                updateButton(btnRelease, R.string.alm_environment_release, true);
                updateButton(btnTest, R.string.alm_environment_test, false);
                checkItemLayout.setVisibility(View.GONE);
                etPrivateLocation.setVisibility(View.GONE);
                break;
            default:
                updateButton(btnOnline, R.string.alm_environment_online, false);
                updateButton(btnRelease, R.string.alm_environment_release, false);
                updateButton(btnTest, R.string.alm_environment_test, true);
                checkItemLayout.setVisibility(View.GONE);
                etPrivateLocation.setVisibility(View.VISIBLE);
                // 直接读取配置，不用输入，快捷
                if (TextUtils.isEmpty(currentEnv.hostPrivateLocation)) {
                    // Falls back to HOST_PRIVATE_URL_LOCATION from the test properties resource
                    // and keeps the current value when that key is absent.
                    Properties properties = loadProperties("alm_restfulapi_test.properties");
                    currentEnv.hostPrivateLocation = properties.getProperty("HOST_PRIVATE_URL_LOCATION", currentEnv.hostPrivateLocation);
                }

                // The text is set only when a location is known; otherwise the field keeps its
                // existing text.
                if (!TextUtils.isEmpty(currentEnv.hostPrivateLocation)) {
                    etPrivateLocation.setText(currentEnv.hostPrivateLocation);
                }

                break;
        }

        // Each setText on a watched field fires the TextWatcher added in initViews, so
        // updateLoading runs repeatedly during a refresh.
        etServerApi.setText(currentEnv.hostUrlApi);
        etServerFile.setText(currentEnv.hostUrlFile);
        etServerAuth.setText(currentEnv.hostUrlAuth);
        etServerPush.setText(currentEnv.hostUrlPush);

        etAccsApi.setText(currentEnv.hostUrlAccsApi);
        etAccsAuth.setText(currentEnv.hostUrlAccsAuth);
        etAccountName.setText(currentEnv.currentAccount);
        etAccountPassword.setText(currentEnv.currentPwd);
    }

    /**
     * Binds the views and listeners. It must run before refreshUi or updateLoading, which read
     * these fields.
     */
    private void initViews() {
        btnOnline = (Button) findViewById(R.id.button1);
        btnRelease = (Button) findViewById(R.id.button2);
        btnTest = (Button) findViewById(R.id.button3);

        View.OnClickListener choiceListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any view other than the three buttons gives -1, but the listener is attached
                // only to those three.
                int type = -1;
                if (view == btnOnline)
                    type = 0;
                else if (view == btnRelease)
                    type = 1;
                else if (view == btnTest)
                    type = 2;

                // Choosing the already-selected environment does nothing. Otherwise setEnvDefaults
                // overwrites currentEnv, replacing any hosts and account loaded from preferences
                // with the new index's defaults. Nothing is saved until executeSwitch.
                if (type != envType) {
                    setButtonsEnabled(false);
                    envType = type;
                    setEnvDefaults(currentEnv, envType);
                    refreshUi();
                    updateLoading();
                    setButtonsEnabled(true);
                }
            }
        };

        btnOnline.setOnClickListener(choiceListener);
        btnRelease.setOnClickListener(choiceListener);
        btnTest.setOnClickListener(choiceListener);

        checkItemLayout = (LinearLayout) findViewById(R.id.bg_item);
        alilangCheck = (CheckBox) findViewById(R.id.check_view);
        // A tap anywhere on the row toggles the checkbox.
        checkItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alilangCheck.setChecked(!alilangCheck.isChecked());
            }
        });
        etAccountName = (EditText) findViewById(R.id.account_name);
        etAccountPassword = (EditText) findViewById(R.id.account_password);
        etPrivateLocation = (EditText) findViewById(R.id.private_location_text);
        etServerPush = (EditText) findViewById(R.id.edit);
        etServerApi = (EditText) findViewById(R.id.edit_event);
        etServerFile = (EditText) findViewById(R.id.edit_text);
        etServerAuth = (EditText) findViewById(R.id.edit_view);

        etAccsApi = (EditText) findViewById(R.id.edit_accs_api_view);
        etAccsAuth = (EditText) findViewById(R.id.edit_accs_auth_view);
        loadingView = findViewById(R.id.loading);

        // Only afterTextChanged acts: any edit to a watched field re-evaluates whether loadingView
        // is shown. The account and password fields have no watcher.
        TextWatcher textListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoading();
            }
        };

        etPrivateLocation.addTextChangedListener(textListener);
        etServerPush.addTextChangedListener(textListener);
        etServerApi.addTextChangedListener(textListener);
        etServerFile.addTextChangedListener(textListener);
        etServerAuth.addTextChangedListener(textListener);
        etAccsApi.addTextChangedListener(textListener);
        etAccsAuth.addTextChangedListener(textListener);

        String utDid = UTUtdid.instance(this).getValue();
        TextView utdidView = (TextView) findViewById(R.id.tv_utdid);
        utdidView.setText(utDid);

        TextView ut_hash_view = (TextView) findViewById(R.id.tv_utdid_hash);
        // String.hashCode of the UTDID, shown as a decimal int that may be negative.
        ut_hash_view.setText(String.valueOf(utDid.hashCode()));

        tvConfigVersion = (TextView) findViewById(R.id.tv_config_version);
        etConfigVersion = (EditText) findViewById(R.id.et_config_version);

        etConfigModule = (EditText) findViewById(R.id.et_config_module);
        etConfigKey = (EditText) findViewById(R.id.et_config_key);
        tvConfigResult = (TextView) findViewById(R.id.tv_config_result);

        etParseConfig = (EditText) findViewById(R.id.et_parse_config);
        tvParseResult = (TextView) findViewById(R.id.tv_config_parse_result);
    }

    /**
     * Keys that were never written come back as null, while saved blanks come back as "".
     * isAlilangChecked defaults to false.
     */
    private static void loadEnvFromPrefs(EnvironmentValue values, SharedPreferences prefs) {
        // Only hostPrivateLocation to hostUrlPush, isAlilangChecked, currentAccount and currentPwd come
        // from prefs; hostUrlPreview, hostUrlAccsApi, hostUrlAccsAuth, appKey and appName keep the values
        // from setEnvDefaults.
        values.hostPrivateLocation = prefs.getString("env_private_location", null);
        values.hostUrlApi = prefs.getString("env_server_api", null);
        values.hostUrlFile = prefs.getString("env_server_file", null);
        values.hostUrlAuth = prefs.getString("env_server_auth", null);
        values.hostUrlPush = prefs.getString("env_server_push", null);
        values.isAlilangChecked = prefs.getBoolean("env_type_alilang", false);

        values.currentAccount = prefs.getString("env_key_account", null);
        values.currentPwd = prefs.getString("env_key_account_pwd", null);
    }

    /**
     * Picks the hard-coded set for envType: 0, 1, or the default branch for 2 and any other value.
     * For example, with envType 1 and a release resource that holds HOST_URL_API, that value
     * replaces the hard-coded API host. hostUrlFile keeps its hard-coded value unless the resource
     * also names it, and the ACCS hosts and account are never overridden.
     */
    private static void setEnvDefaults(EnvironmentValue values, int envType) {
        Properties properties;
        switch (envType) {
            case 0:
                properties = loadProperties("alm_restfulapi.properties");
                // Only the online type resets isAlilangChecked to false; the other types keep whatever
                // it already held.
                values.isAlilangChecked = false;
                values.hostPrivateLocation = null;
                values.hostUrlApi = "https://api.mail.example";
                values.hostUrlFile = "https://content.mail.example";
                values.hostUrlAuth = "https://auth.mail.example";
                values.hostUrlPush = "https://sub.mail.example";
                values.hostUrlPreview = "https://preview.mail.example";

                values.hostUrlAccsApi = "https://acs.m.taobao.com";
                values.hostUrlAccsAuth = "https://acs.m.taobao.com";
                values.currentAccount = "user@online.example";
                values.currentPwd = "<ONLINE_PASSWORD>";

                break;
            case 1:
                properties = loadProperties("alm_restfulapi_release.properties");

                values.hostPrivateLocation = null;
                values.hostUrlApi = "https://203.0.113.1";
                values.hostUrlFile = "https://203.0.113.2";
                values.hostUrlAuth = "https://203.0.113.3";
                values.hostUrlPush = "http://203.0.113.4";

                values.hostUrlPreview = "https://203.0.113.5";
                values.hostUrlAccsApi = "https://acs.wapa.taobao.com";
                values.hostUrlAccsAuth = "https://acs.wapa.taobao.com";
                values.currentAccount = "user@release.example";
                values.currentPwd = "<RELEASE_PASSWORD>";

                break;
            default:
                properties = loadProperties("alm_restfulapi_test.properties");
                values.hostUrlApi = "http://10.218.142.180:7001";
                values.hostUrlFile = "http://100.69.168.30:7001";
                values.hostUrlAuth = "http://10.218.130.194:7001";
                values.hostUrlPush = "http://10.101.168.197:8080";

                values.hostUrlPreview = "https://preview.mail.example";
                values.hostUrlAccsApi = "https://acs.waptest.taobao.com";
                values.hostUrlAccsAuth = "https://acs.waptest.taobao.com";
                values.hostPrivateLocation = "http://auth.test-mail.example:30088";
                values.currentAccount = "user@test.example";
                values.currentPwd = "<TEST_PASSWORD>";
                break;
        }

        // Values from the properties resource override the values set above. appKey and appName come only
        // from the resource and are null when it lacks the key.
        values.appKey = properties.getProperty("APP_KEY");
        values.appName = properties.getProperty("APP_NAME");

        values.hostPrivateLocation = properties.getProperty("HOST_PRIVATE_URL_LOCATION", values.hostPrivateLocation);
        values.hostUrlApi = properties.getProperty("HOST_URL_API", values.hostUrlApi);
        values.hostUrlFile = properties.getProperty("HOST_URL_FILE", values.hostUrlFile);
        values.hostUrlAuth = properties.getProperty("HOST_URL_AUTH", values.hostUrlAuth);
        values.hostUrlPush = properties.getProperty("HOST_URL_PUSH", values.hostUrlPush);
        values.hostUrlPreview = properties.getProperty("HOST_URL_PREVIEW", values.hostUrlPreview);
    }

    /**
     * One environment's hosts, test account and app identity. The private constructor means
     * instances are created only inside this activity, and the outer class reads and writes the
     * private fields directly.
     */
    public static class EnvironmentValue {
        private boolean isAlilangChecked = false;
        private String hostPrivateLocation = null;
        private String hostUrlApi = null;
        private String hostUrlFile = null;
        private String hostUrlAuth = null;
        private String hostUrlPush = null;
        private String hostUrlPreview = null;
        private String hostUrlAccsApi = null;
        private String hostUrlAccsAuth = null;
        private String currentAccount = null;
        private String currentPwd = null;
        private String appKey = null;
        private String appName = null;

        private EnvironmentValue() {
        }

        @Override
        public String toString() {
            return "EnvironmentValue [isAlilangChecked=" + isAlilangChecked + ", hostPrivateLocation=" + hostPrivateLocation + ", hostUrlApi=" + hostUrlApi
                    + ", hostUrlFile=" + hostUrlFile + ", hostUrlAuth=" + hostUrlAuth + ", hostUrlPush=" + hostUrlPush
                    + ", hostUrlPreview = " + hostUrlPreview
                    + ", hostUrlAccsApi = " + hostUrlAccsApi
                    + ", hostUrlAccsAuth = " + hostUrlAccsAuth
                    + ", mCurrentAccount=" + currentAccount + ", mCurrentPwd=" + currentPwd
                    + ", appKey=" + appKey + ", appName=" + appName + "]";

        }
    }

    /**
     * Loads a resource through this class's class loader. Returns null when the resource is absent
     * or reading throws IOException.
     */
    private static Properties loadProperties(String name) {
        try {
            Properties properties = new Properties();
            InputStream inputStream = EnvironmentSettingActivity.class.getClassLoader().getResourceAsStream(name);
            if (inputStream == null) {
                return null;
            }
            properties.load(inputStream);
            IoUtils.closeQuietly(inputStream);
            return properties;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the pasted text as properties lines (key=value). For each key it passes the value of
     * OrangeConfigType.STANDARD, the key and the value to transformValue, then lists the returned
     * pair with getUtdidHash(). For example, "a=1\nb=2" gives two result blocks, and blank input
     * gives an empty result.
     */
    private void parseConfig() {
        Properties properties = new Properties();

        String configStr = etParseConfig.getText().toString();

        // getBytes and InputStreamReader both use the platform default charset.
        ByteArrayInputStream stream = new ByteArrayInputStream(configStr.getBytes());
        try {
            properties.load(new InputStreamReader(stream));
            // stringPropertyNames has no defined iteration order, so the result blocks need not
            // follow the pasted order.
            final Set<String> stringPropertyNames = properties.stringPropertyNames();

            StringBuilder builder = new StringBuilder();

            UtdidHashConfigFetcher fetcher = new UtdidHashConfigFetcher();
            Iterator iterator = stringPropertyNames.iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = properties.getProperty(key);

                // The same fetcher is reused for every key, and getUtdidHash is read after each
                // transformValue call.
                Pair<String, String> hashValues = fetcher.transformValue(OrangeConfigType.STANDARD.getValue(), key, value);
                builder.append(String.format("灰度key = %s, 灰度value = %s, 灰度百分比 = %s\n\n",
                        hashValues.first, hashValues.second, fetcher.getUtdidHash()));
            }

            tvParseResult.setText(builder.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "IO异常", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "解析异常", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the selected index and the trimmed field texts to the preferences file; blank fields
     * are stored as "" rather than removed. The ACCS fields are not saved. The account and
     * password are also copied into the static defaultEnv. commit writes synchronously, and its
     * result is ignored.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("env_type", envType);

        String privateUrlLocation = getTrimmedText(etPrivateLocation);

        editor.putString("env_private_location", privateUrlLocation);
        editor.putString("env_server_api", getTrimmedText(etServerApi));
        editor.putString("env_server_file", getTrimmedText(etServerFile));
        editor.putString("env_server_auth", getTrimmedText(etServerAuth));
        editor.putString("env_server_push", getTrimmedText(etServerPush));
        editor.putBoolean("env_type_alilang", alilangCheck.isChecked());

        defaultEnv.currentAccount = getTrimmedText(etAccountName);
        defaultEnv.currentPwd = getTrimmedText(etAccountPassword);

        editor.putString("env_key_account", defaultEnv.currentAccount);
        editor.putString("env_key_account_pwd", defaultEnv.currentPwd);

        editor.commit();
    }

    /**
     * onActivityResult routes request code 1 to handleScanResult. The extras carry a return flag
     * and the code type "qr".
     */
    private void startScan() {
        Intent intent = new Intent(this, MailScanActivity.class);
        intent.putExtra("extra.return.data", true);
        intent.putExtra("extra.code.type", "qr");
        startActivityForResult(intent, 1);
    }

    /**
     * true marks the selected environment: its label gets a trailing asterisk and the highlight
     * colour.
     */
    private void updateButton(Button button, int resid, boolean flag) {
        if (flag) {
            button.setText(getString(resid) + "*");
            button.setTextColor(colorHighlight);
        } else {
            button.setText(resid);
            button.setTextColor(colorNormal);
        }
    }

    /**
     * loadingView is visible only when all four server fields (push, api, file and auth) are
     * non-blank after trimming. The private location and ACCS fields do not count.
     */
    private void updateLoading() {
        if (isFieldEmpty(etServerPush) || isFieldEmpty(etServerApi) || isFieldEmpty(etServerFile) || isFieldEmpty(etServerAuth)) {
            loadingView.setVisibility(View.INVISIBLE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void showCenterToast(String tip) {
        Toast toast = Toast.makeText(this, tip, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private BaseDialog2 switchDialog;

    /**
     * Finishes the screen, stops the push service and runs the exit tasks, then asks ProcessUtils
     * to kill the process after a delay.
     */
    private void exitApp() {
        finish();
        AliMailMainInterface.getInterfaceImpl().stopMailPushService(this);
        ExitTaskManager.getInstance().runExitTasks();
        ProcessUtils.killProcessDelayed(AliMailSDK.getContext());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, EnvironmentSettingActivity.class);
        // NEW_TASK lets callers start this screen from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 查询配置版本号
     */
    private void queryConfigVersion() {
        // The typed text is passed to queryConfigValue as the key. On failure only a stack trace
        // is printed and the old text stays.
        String moduleVersionKey = etConfigVersion.getText().toString();
        try {
            String configVersion = queryConfigValue(moduleVersionKey);
            tvConfigVersion.setText(configVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves, applies and exits in one synchronous pass on the calling thread, so the dialog is
     * shown and dismissed within this call. If the factory returns null, nothing is saved or
     * applied.
     */
    public void executeSwitch(View view) {
        switchDialog = DialogFactory.createDialog(EnvironmentSettingActivity.this, "环境切换", "正在执行环境切换", null, null, null);
        if (switchDialog == null) {
            return;
        }

        switchDialog.setCancelable(true);
        if (!switchDialog.isShowing()) {
            switchDialog.show();
        }

        saveSettings();
        // This reads the untrimmed text. applyEnvironment below then recomputes
        // hostPrivateLocation from the defaults and the just-saved trimmed preference.
        final String privateUrlLocation = etPrivateLocation.getText().toString();
        if (!TextUtils.isEmpty(privateUrlLocation)) {
            defaultEnv.hostPrivateLocation = privateUrlLocation;
        }

        // Must follow saveSettings, because applyEnvironment reads the preferences that were just
        // committed.
        applyEnvironment(this);
        switchDialog.dismiss();
        showCenterToast("环境切换成功");

        exitApp();
    }

    @Override
    public void onClick(View view) {
        // Routes the tool buttons; the environment buttons and the checkbox row have their own
        // listeners set in initViews.
        switch (view.getId()) {
            case R.id.bt_scan:
                startScan();
                break;
            case R.id.bt_get_config:
                fetchConfig();
                break;
            case R.id.bt_config_version:
                queryConfigVersion();
                break;
            case R.id.bt_parse_config:
                parseConfig();
                break;
            case R.id.bt_check_version:
                checkVersion();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_activity_environment_setting);

        colorNormal = getResources().getColor(android.R.color.black);
        colorHighlight = getResources().getColor(R.color.red);

        prefs = getSharedPreferences("alm_test_environment", Context.MODE_PRIVATE);
        // Uses the same rule as applyEnvironment, but fills this screen's currentEnv. A missing
        // index (-1) becomes 0 with defaults only, and a saved index gets its defaults followed by
        // the saved values.
        envType = prefs.getInt("env_type", -1);
        if (envType == -1) {
            envType = 0;
            setEnvDefaults(currentEnv, 0);
        } else {
            setEnvDefaults(currentEnv, envType);
            loadEnvFromPrefs(currentEnv, prefs);
        }

        initViews();

        // refreshUi's setText calls fire the watchers; updateLoading then runs once more to set
        // the final state.
        setButtonsEnabled(false);
        refreshUi();
        updateLoading();
        setButtonsEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still held and drops the reference.
        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }
    }


    private String getTrimmedText(EditText editText) {
        // Only leading and trailing whitespace is removed.
        return editText.getEditableText().toString().trim();
    }

    private void fetchConfig() {
        final String module = etConfigModule.getText().toString();
        final String key = etConfigKey.getText().toString();
        // An unknown module or key shows "".
        tvConfigResult.setText(ConfigFacade.getStringOrDefault(module, key, ""));
    }

    private boolean isFieldEmpty(EditText editText) {
        return getTrimmedText(editText).length() == 0;
    }

    public static boolean isOnlineEnv(Context context) {
        // Also true when nothing was saved, because getEnvType defaults to 0.
        return getEnvType(context) == 0;
    }

    public static boolean isReleaseEnv(Context context) {
        return 1 == getEnvType(context);
    }

    /**
     * Set by checkVersion and cleared by its timer thread about 2000 ms later.
     */
    public static boolean isCheckingVersion = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from startScan is handled; other results are ignored.
        if (requestCode == 1) {
            handleScanResult(resultCode, data);
        }
    }
}
