/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.nebula.config;

import java.util.ArrayList;
import java.util.List;

/** One external plugin entry: its class, scope and the events ("a|b") it answers. */
public class H5PluginConfig {
    public String bundleName;
    public String className;
    public String scope;
    public boolean lazyInit;
    public List<String> eventList = new ArrayList<String>();

    public void setEvents(String events) {
        eventList = new ArrayList<String>();
        if (events == null) {
            return;
        }
        for (String e : events.split("\\|")) {
            String name = e.trim();
            if (!name.isEmpty()) {
                eventList.add(name);
            }
        }
    }

    public boolean configInvalid() {
        return className == null || className.isEmpty() || eventList.isEmpty();
    }
}
