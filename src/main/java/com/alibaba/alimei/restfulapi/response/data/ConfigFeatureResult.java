package com.alibaba.alimei.restfulapi.response.data;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Answer of the config feature call: each asked feature name with its JSON value.
 */
public class ConfigFeatureResult {

    public Map<String, JsonObject> configMap;
}
