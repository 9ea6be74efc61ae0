/*
 * Plain key and value pair; value may remain null.
 */
package app.config.api;

public class ConfigItem {
	public String key;
	public String value;
}
