/*
 * Lets callers read boolean feature flags by key, falling back to the given default.
 */
package app.account.api;

public interface FeatureSwitchProvider {
    boolean getConfigSwitch(String featureId, boolean defaultValue);

    boolean isFeatureOpen(String featureKey, boolean defaultValue);

    boolean getLemonBooleanValue(String namespace, String subKey, boolean defaultValue);
}
