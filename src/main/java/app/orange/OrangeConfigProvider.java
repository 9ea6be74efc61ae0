/*
 * Reads config from the Orange client and vets conditioned values before use. transformValue picks
 * the raw string by type, splits conditions from the value at the first pipe, runs the condition
 * JSON through per-key validators, and puts the extracted value in the pair slot matching the
 * type. Custom configs are fetched as one string keyed by namespace; others as the namespace map.
 * Updates run on a named task runner and apply only when the text changes.
 */
package app.orange;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.alibaba.alimei.lanucher.config.enumeration.OrangeConfigType;
import com.alibaba.alimei.sdk.threadpool.ThreadPriority;
import com.taobao.orange.OrangeConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import app.config.ConfigSource;
import app.task.TaskRunnerFactory;
import validation.BucketCounter;
import validation.ConfigValidator;

public class OrangeConfigProvider implements ConfigSource {
    /**
     * Condition keys that have a validator; keys absent here are accepted without checks.
     */
    private static final Map<String, ConfigValidator> validators = new HashMap<>();

    static {
        validators.put("did_hash", new BucketCounter());
    }

    @Override
    public Pair<String, String> transformValue(String type, String muiseValue, String cfgValue) {
        String content;
        if (OrangeConfigType.CUSTOM.getValue().equals(type)) {
            content = cfgValue;
        } else {
            content = muiseValue;
        }

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // Expected format: "<json conditions>|<value>"
        String[] values = content.split("\\|", 2);
        // Limit 2 keeps later pipes in the value: "{}|a|b" gives value "a|b"; text with no pipe is
        // rejected.
        if (values.length < 2) {
            return null;
        }

        if (!isJsonValid(values[0])) {
            return null;
        }

        String value = values[1];

        if (OrangeConfigType.CUSTOM.getValue().equals(type)) {
            // Custom type replaces the second element, the config value; otherwise the first, the
            // muise value, is replaced.
            return new Pair<>(muiseValue, value);
        }
        return new Pair<>(value, cfgValue);
    }

    @Override
    public Map<String, String> fetchConfigs(String type, String ns) {
        if (OrangeConfigType.CUSTOM.getValue().equals(type)) {
            Map<String, String> ret = new HashMap<String, String>();
            String value = OrangeConfig.getInstance().getCustomConfig(ns, "");
            ret.put(ns, value);
            return ret;
        } else {
            return OrangeConfig.getInstance().getConfigs(ns);
        }
    }

    protected boolean isJsonValid(String strJsonObj) {
        try {
            JSONObject jsonObj = new JSONObject(strJsonObj);
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                ConfigValidator validator = validators.get(key);
                if (validator != null) {
                    // Any one failing validator rejects the whole condition; parse errors also
                    // count as invalid through the catch.
                    if (!validator.validate(jsonObj.getString(key))) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void runInMailThread(Runnable r) {
        TaskRunnerFactory.create("mailConfig", ThreadPriority.NORMAL).execute(r);
    }

    @NonNull
    @Override
    public String getKeyPrefix() {
        return "";
    }

    @NonNull
    @Override
    public TaskExecutor getExecutor() {
        return r -> runInMailThread(r);
    }

    @Override
    public boolean shouldUpdate(String oldValue, String newValue) {
        // TextUtils.equals treats two nulls as equal, so null to null is not an update.
        return !TextUtils.equals(oldValue, newValue);
    }
}
