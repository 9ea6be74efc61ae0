/*
 * Contract for refreshing a config group from its item list, with a listener that receives
 * updates.
 */
package app.config;

import java.util.List;

import app.config.api.ConfigItem;

public interface ConfigRefresher {

    void refresh(String configGroup, List<ConfigItem> itemList, ConfigUpdateListener listener);
}
