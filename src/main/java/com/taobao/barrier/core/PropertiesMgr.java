/*
 * Wraps a Properties object for plain string lookups, and for boolean lookups that fall back to
 * built-in defaults for hurdle.magic_mirror and hurdle.verbose_log.
 */
package com.taobao.barrier.core;

import java.util.HashMap;
import java.util.Properties;

/**
 * 配置属性管理器，负责从属性对象中解析真正配置的配置项。
 * 
 */
class PropertiesMgr {
	
	private Properties mProperties;
	private ConfigDefaultValues mDefaultValues;
	
	public PropertiesMgr(Properties props) {
		mProperties = props;
		mDefaultValues = new ConfigDefaultValues();
	}
	
	public String getStringProperty(String key) {
		return mProperties.getProperty(key);
	}
	
	public boolean getBooleanProperty(String key) {
		// Boolean.valueOf is true only for "true" in any case. A missing key with no default gives
		// valueOf(null), which is false, and a missing hurdle.magic_mirror gives its default
		// "false".
		return (Boolean.valueOf((mDefaultValues.defaultDefined(key)) ? mProperties.getProperty(key, mDefaultValues.getDefaultValue(key)) : mProperties.getProperty(key)));
	}
	
	static class ConfigDefaultValues {
		
		private HashMap<String, String> mDefaults = null;
		
		public ConfigDefaultValues() {
			mDefaults = new HashMap<String, String>();
			mDefaults.put("hurdle.magic_mirror", "false");
			mDefaults.put("hurdle.verbose_log", "false");
		}
		
		public String getDefaultValue(String key) {
			return mDefaults.get(key);
		}
		
		public boolean defaultDefined(String key) {
			return mDefaults.containsKey(key);
		}
	}
}
