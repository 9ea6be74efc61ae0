/*
 * Loads the JSON asset pad.json into a name blacklist, default mode and animal values, and a map
 * of per-activity settings keyed by name. load never throws. A missing, empty or malformed file
 * gives null defMode, false defAnimal and empty collections, or keeps whatever was parsed before
 * the error. getActivity then answers lookups and falls back to the defaults.
 */
package app.activity2;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityConfigs {

    public final Set<String> blackList = new HashSet<>();

    public String defMode;

    public boolean defAnimal;

    public final Map<String, ActivityConfig> activities = new HashMap<>();

    /**
     * Copies the asset stream into memory in 1024-byte chunks and decodes it with the platform
     * default charset. It returns null if opening or reading throws, and closes the stream in
     * every case.
     */
    private static String readConfigJson(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("pad.json");
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                stream.write(buffer, 0, len);
            }
            return new String(stream.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return null;
    }

    @NonNull
    public static ActivityConfigs load(Context context) {
        ActivityConfigs configs = new ActivityConfigs();
        try {
            String json = readConfigJson(context);
            if (TextUtils.isEmpty(json)) {
                return configs;
            }
            JSONObject object = new JSONObject(json);
            JSONArray blackList = object.optJSONArray("blackList");
            if (blackList != null) {
                for (int i = 0; i < blackList.length(); i++) {
                    String name = blackList.getString(i);
                    configs.blackList.add(name);
                }
            }
            configs.defMode = object.optString("defMode");
            // A missing key yields an empty string, which parses to false; only the text true, in
            // any letter case, gives true.
            configs.defAnimal = Boolean.parseBoolean(object.optString("defAnimal"));
            JSONArray activities = object.optJSONArray("activities");
            if (activities != null) {
                for (int i = 0; i < activities.length(); i++) {
                    JSONObject node = activities.getJSONObject(i);
                    String name = node.optString("name");
                    // Entries without a name are skipped because the name is the map key; a
                    // repeated name overwrites the earlier entry.
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    String animal = node.optString("animal");
                    ActivityConfig config = new ActivityConfig();
                    config.backStack = node.optString("backStack");
                    // mode falls back to defMode only when the key is absent, while animal falls
                    // back whenever its text is empty; both rely on the defaults being read above.
                    config.mode = node.optString("mode", configs.defMode);
                    config.animal = TextUtils.isEmpty(animal) ? configs.defAnimal : Boolean.parseBoolean(animal);
                    configs.activities.put(name, config);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return configs;
    }

    @NonNull
    public ActivityConfig getActivity(String name) {
        // A null or unknown name gets a new object built from the defaults with no backStack, so
        // the result is never null; found entries are the stored instances themselves.
        ActivityConfig config = name != null ? activities.get(name) : null;
        if (config == null) {
            config = new ActivityConfig();
            config.mode = defMode;
            config.animal = defAnimal;
            config.backStack = null;
        }
        return config;
    }
}
