/*
 * Keeps one process-wide registry, created lazily with double-checked locking, that maps an
 * integer type to the list of view factories for that type.
 */
package ui.view;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ViewFactoryRegistry {

    /**
     * volatile lets the double-checked creation publish a fully built instance to other threads.
     */
    private static volatile ViewFactoryRegistry instance;

    private Map<Integer, List<ViewFactory>> listeners = new ConcurrentHashMap<Integer, List<ViewFactory>>();

    private ViewFactoryRegistry() {
    }

    public static ViewFactoryRegistry getInstance() {
        if (instance == null) {
            synchronized (ViewFactoryRegistry.class) {
                if (instance == null) {
                    instance = new ViewFactoryRegistry();
                }
            }
        }
        return instance;
    }

    public List<ViewFactory> getFactories(int type) {
        // Returns null for a type that has no entry.
        return listeners.get(type);
    }


}
