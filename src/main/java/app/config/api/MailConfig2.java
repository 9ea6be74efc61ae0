/*
 * Collects configuration items grouped by module name, together with a source, a refresher and an
 * optional logger, and hands them out through getters. Instances come only from Builder: callers
 * chain addItems and the with* setters in any order, then call build, which checks the required
 * parts. Every method first asks AndroidInstantRuntime whether a replacement is registered for its
 * id and, if so, returns what ipc$dispatch produces instead of running its own body.
 */
package app.config.api;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.ConfigLogger;
import app.config.ConfigRefresher;
import app.config.ConfigSource;

public class MailConfig2 {
	/**
	 * Hook consulted at the top of each method; when the runtime reports no support for a method's
	 * id, that method runs its own body.
	 */
	private static transient IpChange $ipChange;
	private Map<String, List<ConfigItem>> modules;
	private ConfigSource fetcher;
	private ConfigRefresher caller;
	private ConfigLogger listener;
	/**
	 * Private so that only Builder.build can create instances and fill the fields.
	 */
	private MailConfig2(){}

	public ConfigSource getFetcher() {
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-955947190")) {
			return (ConfigSource)ipChange.ipc$dispatch("-955947190", new Object[]{this});
		} else {
			return this.fetcher;
		}
	}

	public ConfigRefresher getCaller() {
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "1997793136")) {
			return (ConfigRefresher)ipChange.ipc$dispatch("1997793136", new Object[]{this});
		} else {
			return this.caller;
		}
	}

	public ConfigLogger getListener() {
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-828022064")) {
			return (ConfigLogger)ipChange.ipc$dispatch("-828022064", new Object[]{this});
		} else {
			return this.listener;
		}
	}

	public Map<String, List<ConfigItem>> getModules() {
		IpChange ipChange = $ipChange;
		if (AndroidInstantRuntime.support(ipChange, "-1004596074")) {
			return (Map)ipChange.ipc$dispatch("-1004596074", new Object[]{this});
		} else {
			return this.modules;
		}
	}

	public static class Builder {
		private static transient IpChange $ipChange;
		/**
		 * Maps each module name to its items in insertion order; a module's list keeps growing
		 * across repeated addItems calls for that module.
		 */
		private final Map<String, List<ConfigItem>> modules = new HashMap<String, List<ConfigItem>>();
		private ConfigSource fetcher;
		private ConfigRefresher caller;
		private ConfigLogger listener;

		public Builder addItems(String module, String key, String[] values) {
			IpChange ipChange = $ipChange;
			if (AndroidInstantRuntime.support(ipChange, "1136222621")) {
				return (Builder)ipChange.ipc$dispatch("1136222621", new Object[]{this, module, key, values});
			} else {
				List<ConfigItem> list;
				// Creates the module's list on first use, so later calls for the same module
				// append to it.
				if ((list = this.modules.get(module)) == null) {
					this.modules.put(module, list = new ArrayList<ConfigItem>());
				}

				// Each value yields its own item sharing the key: values {"a","b"} under key "k"
				// add two items, k=a and k=b.
				if (values != null && values.length != 0) {
					int length = values.length;

					for(int index = 0; index < length; ++index) {
						String value = values[index];
						ConfigItem item = new ConfigItem();
						item.key = key;
						item.value = value;
						list.add(item);
					}
				} else {
					// A null or empty values array still records the key once, with value left
					// null.
					ConfigItem item;
					(item = new ConfigItem()).key = key;
					list.add(item);
				}

				return this;
			}
		}

		public MailConfig2 build() {
			IpChange ipChange = $ipChange;
			if (AndroidInstantRuntime.support(ipChange, "-884784193")) {
				return (MailConfig2)ipChange.ipc$dispatch("-884784193", new Object[]{this});
			} else if (this.caller == null) {
				// Checks run caller, then fetcher, then modules, so only the first missing part is
				// reported; the listener may stay null.
				throw new RuntimeException("[MailConfig] config init caller could not be null!");
			} else if (this.fetcher == null) {
				throw new RuntimeException("[MailConfig] config data fetcher could not be null!");
			} else if (this.modules.isEmpty()) {
				throw new RuntimeException("[MailConfig] config modules could not be empty!");
			} else {
				MailConfig2 config;
				( config = new MailConfig2()).caller = this.caller;
				config.fetcher = this.fetcher;
				// The builder's map is assigned, not copied, so items added to this builder
				// afterwards also show up in the built config's getModules.
				config.modules = this.modules;
				config.listener = this.listener;
				return config;
			}
		}

		public Builder withFetcher(ConfigSource confSource) {
			IpChange ipChange = $ipChange;
			if (AndroidInstantRuntime.support(ipChange, "1570229946")) {
				return (Builder)ipChange.ipc$dispatch("1570229946", new Object[]{this, confSource});
			} else {
				this.fetcher = confSource;
				return this;
			}
		}

		public Builder withCaller(ConfigRefresher caller) {
			IpChange ipChange = $ipChange;
			if (AndroidInstantRuntime.support(ipChange, "566432350")) {
				return (Builder)ipChange.ipc$dispatch("566432350", new Object[]{this, caller});
			} else {
				this.caller = caller;
				return this;
			}
		}

		public Builder withListener(ConfigLogger listener) {
			IpChange ipChange = $ipChange;
			if (AndroidInstantRuntime.support(ipChange, "921989108")) {
				return (Builder)ipChange.ipc$dispatch("921989108", new Object[]{this, listener});
			} else {
				this.listener = listener;
				return this;
			}
		}
	}
}
