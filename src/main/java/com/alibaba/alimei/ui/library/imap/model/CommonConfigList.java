/*
 * Holds a list of CommonConfig entries and returns that same list, uncopied.
 */
package com.alibaba.alimei.ui.library.imap.model;

import java.util.List;

public class CommonConfigList {

    List<CommonConfig> configs;

    public List<CommonConfig> getConfigs() {
        return configs;
    }
}
