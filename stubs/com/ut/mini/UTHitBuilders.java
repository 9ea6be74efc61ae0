/*
 * Stand-in for the UT analytics SDK (a vendor SDK with no public artifact): builds the property
 * map of one analytics hit (a control click or a custom event).
 */
package com.ut.mini;

import java.util.HashMap;
import java.util.Map;

public class UTHitBuilders {
    public static class UTHitBuilder {
        protected final Map<String, String> properties = new HashMap<>();

        public UTHitBuilder setProperties(Map<String, String> map) {
            if (map != null) {
                properties.putAll(map);
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(properties);
        }
    }

    public static class UTControlHitBuilder extends UTHitBuilder {
        public UTControlHitBuilder(String pageName, String controlName) {
            properties.put("_page", pageName);
            properties.put("_control", controlName);
        }
    }

    public static class UTCustomHitBuilder extends UTHitBuilder {
        public UTCustomHitBuilder(String eventLabel) {
            properties.put("_event", eventLabel);
        }

        public UTCustomHitBuilder setEventPage(String pageName) {
            properties.put("_page", pageName);
            return this;
        }
    }
}
