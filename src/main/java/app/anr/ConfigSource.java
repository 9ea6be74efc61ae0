/*
 * Abstract lookup of string and boolean settings by key, with caller-supplied defaults.
 */
package app.anr;

public abstract class ConfigSource {
    public abstract String getString(final String key, final String defaultValue);

    public abstract boolean getBoolean(final String key, final boolean defaultValue);
}
