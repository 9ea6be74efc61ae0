/* Stand-in for the Nebula H5 container (not served by any registry): only the members the app calls. */
package com.alipay.mobile.h5container.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** The set of actions a plugin answers. */
public class H5EventFilter {
    private final Set<String> actions = new LinkedHashSet<String>();

    public void addAction(String action) {
        if (action != null) {
            actions.add(action);
        }
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }

    public Set<String> getActions() {
        return Collections.unmodifiableSet(actions);
    }
}
